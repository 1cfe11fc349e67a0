package storage

import java.io.Closeable

/**
 * A store the collector reads from.
 */
interface Store : Closeable {
    suspend fun read(): Any?

    suspend fun readAll(): Any?

    suspend fun readPending(): Any?

    suspend fun readLatest(): Any?
}
