package datasource

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import storage.DatabaseHelper

/**
 * The database that holds the event queue of the app of [appKey], in one table.
 */
class StoreDataSource(context: Context, appKey: String) :
    DatabaseHelper(context, IDENTIFIER, appKey, "event-store", VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(CREATE_TABLE_SQL)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /**
     * Deletes every queued event.
     */
    fun clear() {
        writableDatabase.delete(TABLE, null, null)
    }

    companion object {
        const val VERSION = 1
        const val TABLE = "event"
        private const val CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS event (id TEXT PRIMARY KEY,type TEXT,timestamp INTEGER,body TEXT,session_id TEXT,extra TEXT)"
    }
}
