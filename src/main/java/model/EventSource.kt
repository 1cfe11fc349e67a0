package model

/**
 * Who made an event: the app's user through `trackEvent`, or the SDK itself (the lifecycle's
 * install, open and session events).
 */
enum class EventSource {
    USER,
    SDK,
}
