package com.renlarix.sdk.exception

/** What a guarded step does with a caught throwable. */
enum class ExceptionHandlingStrategy {
    LogAndIgnore,
    Ignore,
}
