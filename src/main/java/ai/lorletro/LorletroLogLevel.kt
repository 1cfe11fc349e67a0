package ai.lorletro

/**
 * How much the SDK writes to the log. [value] is the name the install event reports.
 */
enum class LorletroLogLevel(internal val value: String) {
    VERBOSE("verbose"),
    DEBUG("debug"),
    INFO("info"),
    WARN("warn"),
    ERROR("error"),
    NONE("none"),
}
