package reporting

import java.io.Closeable

/**
 * What the collector reports through.
 */
interface Reporter : Closeable {
    suspend fun report(): Any?

    suspend fun reportAll(): Any?

    suspend fun reportPending(): Any?
}
