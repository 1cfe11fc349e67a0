package model

/**
 * The kinds of event the pipeline sends; each is stored and sent under its category.
 */
enum class EventType(private val category: String) {
    /** The user's own events; their name is in the [TrackedEvent]. */
    UNDEFINED("undefined"),
    ORGANIC_INSTALL("organic_install"),
    ORGANIC_OPEN("organic_open"),
    FOREGROUND_WITH_SESSION_EXPIRED("foreground_with_session_expired");

    fun category(): String = category

    companion object {
        /**
         * The type stored under [category], or null when none is.
         */
        operator fun get(category: String): EventType? = entries.firstOrNull { it.category == category }
    }
}
