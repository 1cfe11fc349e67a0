package lifecyclemodel

/**
 * The states of the app that the lifecycle provider posts.
 */
enum class LifecycleState {
    LAUNCHED,
    FOREGROUNDED,
    BACKGROUNDED,
    STOPPED,
}
