#!/usr/bin/env bash
# Starts the stand-in event and inference servers from stubs/ on this machine, runs the example app
# under Robolectric against them, prints what the SDK did, and stops the servers.
set -euo pipefail
cd "$(dirname "$0")/.."
EVENT_PORT=${EVENT_PORT:-18080}
INFERENCE_PORT=${INFERENCE_PORT:-18081}
mkdir -p target
java stubs/EventServer.java "$EVENT_PORT" > target/example-events.log 2>&1 &
events_pid=$!
java stubs/InferenceServer.java "$INFERENCE_PORT" > target/example-inference.log 2>&1 &
inference_pid=$!
trap 'kill $events_pid $inference_pid 2>/dev/null' EXIT
sleep 2
mvn -q -B -ntp test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false \
    -Dexample.events="http://127.0.0.1:$EVENT_PORT/events" \
    -Dlorletro.inference.url="http://127.0.0.1:$INFERENCE_PORT" 2>&1 | grep -v "Robolectric\] WARN"
