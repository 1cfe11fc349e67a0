/*
 * Fans each InferenceEventListener call out to the wrapped listeners that implement the matching
 * capability interface. Store operations reach CounterStore listeners, lifecycle timestamps reach
 * CounterWriter listeners, and tracked events reach EventRecorder listeners. Every method filters
 * the list anew in two passes, first collecting matches into a fresh list, then calling them in
 * list order. A listener implementing several interfaces receives every call meant for each of
 * them, and a call with no matching listener does nothing. An exception from one listener stops
 * the calls to the listeners after it.
 */
package ai.lorletro.event;

import ai.lorletro.core.handlers.CounterStore;
import ai.lorletro.core.handlers.CounterWriter;
import ai.lorletro.core.handlers.EventRecorder;
import ai.lorletro.core.handlers.InferenceListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import model.TrackedEvent;

public final class CompositeInferenceListener implements InferenceEventListener {

    /**
     * Held as the list reference passed in, so later changes to that list show up in the next
     * call's filtering; a null list fails on the first call.
     */
    private final List<? extends InferenceListener> listeners;

    @Override
    public void reset() {
        // Only CounterStore listeners are reset; writers and recorders are left untouched.
        Iterable source = this.listeners;
        Collection matches = (Collection) new ArrayList();
        Iterator iterator = source.iterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            // instanceof is false for null, so null elements are skipped instead of failing.
            if (element instanceof CounterStore) {
                matches.add(element);
            }
        }
        // Calls happen only after filtering ends, so a listener that alters the list during its
        // call does not disturb the filtering iterator.
        Iterator matchIterator = ((List) matches).iterator();
        while (matchIterator.hasNext()) {
            Object next = matchIterator.next();
            CounterStore store = (CounterStore) next;
            store.reset();
        }
    }

    @Override
    public void onBackground(long timestamp) {
        // Passes the same timestamp to each CounterWriter in list order.
        Iterable source = this.listeners;
        Collection matches = (Collection) new ArrayList();
        Iterator iterator = source.iterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            if (element instanceof CounterWriter) {
                matches.add(element);
            }
        }
        Iterator matchIterator = ((List) matches).iterator();
        while (matchIterator.hasNext()) {
            Object next = matchIterator.next();
            CounterWriter writer = (CounterWriter) next;
            writer.onBackground(timestamp);
        }
    }

    /**
     * Reaches only CounterWriter listeners, each given the same timestamp.
     */
    @Override
    public void onForeground(long timestamp) {
        Iterable source = this.listeners;
        Collection matches = (Collection) new ArrayList();
        Iterator iterator = source.iterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            if (element instanceof CounterWriter) {
                matches.add(element);
            }
        }
        // Each writer sees the timestamp after the writers before it in the list have run.
        Iterator matchIterator = ((List) matches).iterator();
        while (matchIterator.hasNext()) {
            Object next = matchIterator.next();
            CounterWriter writer = (CounterWriter) next;
            writer.onForeground(timestamp);
        }
    }

    @Override
    public void contains(String key) {
        // Forwards the key to each CounterStore; the method returns nothing, so no store's answer
        // reaches the caller.
        Iterable source = this.listeners;
        Collection matches = (Collection) new ArrayList();
        Iterator iterator = source.iterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            if (element instanceof CounterStore) {
                matches.add(element);
            }
        }
        Iterator matchIterator = ((List) matches).iterator();
        while (matchIterator.hasNext()) {
            Object next = matchIterator.next();
            CounterStore store = (CounterStore) next;
            store.contains(key);
        }
    }

    @Override
    public void remove(String key) {
        // Removes the key from every CounterStore, not just the first that holds it.
        Iterable source = this.listeners;
        Collection matches = (Collection) new ArrayList();
        Iterator iterator = source.iterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            if (element instanceof CounterStore) {
                matches.add(element);
            }
        }
        Iterator matchIterator = ((List) matches).iterator();
        while (matchIterator.hasNext()) {
            Object next = matchIterator.next();
            CounterStore store = (CounterStore) next;
            store.remove(key);
        }
    }

    @Override
    public void put(String key, Object value) {
        // The same value object is handed to each store.
        Iterable source = this.listeners;
        Collection matches = (Collection) new ArrayList();
        Iterator iterator = source.iterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            if (element instanceof CounterStore) {
                matches.add(element);
            }
        }
        Iterator matchIterator = ((List) matches).iterator();
        while (matchIterator.hasNext()) {
            Object next = matchIterator.next();
            CounterStore store = (CounterStore) next;
            store.put(key, value);
        }
    }

    @Override
    public void putString(String key, String value) {
        // Like put, but uses the store's String-typed entry point.
        Iterable source = this.listeners;
        Collection matches = (Collection) new ArrayList();
        Iterator iterator = source.iterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            if (element instanceof CounterStore) {
                matches.add(element);
            }
        }
        Iterator matchIterator = ((List) matches).iterator();
        while (matchIterator.hasNext()) {
            Object next = matchIterator.next();
            CounterStore store = (CounterStore) next;
            store.putString(key, value);
        }
    }

    @Override
    public void putWithTag(String tag, String key, Object value) {
        // The arguments go to each store unchanged and in the same order: tag, key, value.
        Iterable source = this.listeners;
        Collection matches = (Collection) new ArrayList();
        Iterator iterator = source.iterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            if (element instanceof CounterStore) {
                matches.add(element);
            }
        }
        Iterator matchIterator = ((List) matches).iterator();
        while (matchIterator.hasNext()) {
            Object next = matchIterator.next();
            CounterStore store = (CounterStore) next;
            store.putWithTag(tag, key, value);
        }
    }

    @Override
    public void recordEvent(TrackedEvent logEvent) {
        // Only EventRecorder listeners see the event, each receiving the same TrackedEvent
        // instance.
        Iterable source = this.listeners;
        Collection matches = (Collection) new ArrayList();
        Iterator iterator = source.iterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            if (element instanceof EventRecorder) {
                matches.add(element);
            }
        }
        Iterator matchIterator = ((List) matches).iterator();
        while (matchIterator.hasNext()) {
            Object next = matchIterator.next();
            EventRecorder recorder = (EventRecorder) next;
            recorder.recordEvent(logEvent);
        }
    }

    /**
     * Listener order here fixes the order of every forwarded call.
     */
    public CompositeInferenceListener(List<? extends InferenceListener> listeners) {
        this.listeners = listeners;
    }

    @Override
    public void onSessionStart(long timestamp) {
        // Reaches only CounterWriter listeners, each given the same session start timestamp.
        Iterable source = this.listeners;
        Collection matches = (Collection) new ArrayList();
        Iterator iterator = source.iterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            if (element instanceof CounterWriter) {
                matches.add(element);
            }
        }
        Iterator matchIterator = ((List) matches).iterator();
        while (matchIterator.hasNext()) {
            Object next = matchIterator.next();
            CounterWriter writer = (CounterWriter) next;
            writer.onSessionStart(timestamp);
        }
    }
}
