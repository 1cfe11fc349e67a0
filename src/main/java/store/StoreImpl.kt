/*
 * Stores queued events as rows of one SQLite table, reached through a StoreDataSource built on
 * first use from the injected Context and the app key from CoreDeps, so no database is opened
 * before the first call. Rows are inserted with id, type, time, body, session id and extra text.
 * They are read back oldest first as StoredEvents, deleted by id, counted, and sized by the summed
 * length of their bodies.
 */
package store

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import app.core.CoreDeps
import app.core.StoreFactory
import app.core.StoredEvent
import datasource.StoreDataSource
import di.Injector

/**
 * The event queue, in the table of [StoreDataSource]'s database.
 */
class StoreImpl : StoreFactory {
    private val context: Context by Injector.inject(Context::class.java)
    private val deps: CoreDeps by Injector.inject(CoreDeps::class.java)
    private val dataSource by lazy { StoreDataSource(context, deps.appKey()) }

    /**
     * rowid breaks ties between equal timestamps, so events saved in the same millisecond come
     * back in a fixed order.
     */
    override fun pendingEvents(): List<StoredEvent> =
        dataSource.readableDatabase.query(
            StoreDataSource.TABLE, arrayOf("id", "type", "timestamp", "body"),
            null, null, null, null, "timestamp ASC, rowid ASC"
        ).use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor else null }
                .map { StoredEvent(it.getString(0), it.getString(1), it.getLong(2), it.getString(3)) }
                .toList()
        }

    override fun save(id: String, type: String, timestamp: Long, body: String, sessionId: String?, extra: String?) {
        val values = ContentValues().apply {
            put("id", id)
            put("type", type)
            put("timestamp", timestamp)
            put("body", body)
            put("session_id", sessionId)
            put("extra", extra)
        }
        // insertOrThrow raises SQLException when the row cannot be inserted, where insert would
        // return -1.
        dataSource.writableDatabase.insertOrThrow(StoreDataSource.TABLE, null, values)
    }

    override fun remove(id: String) {
        dataSource.writableDatabase.delete(StoreDataSource.TABLE, "id=?", arrayOf(id))
    }

    override fun count(): Long = DatabaseUtils.queryNumEntries(dataSource.readableDatabase, StoreDataSource.TABLE)

    /**
     * IFNULL turns the null SUM of an empty table into 0.
     */
    override fun totalSize(): Long =
        DatabaseUtils.longForQuery(dataSource.readableDatabase, "SELECT IFNULL(SUM(LENGTH(body)), 0) FROM event", null)
}
