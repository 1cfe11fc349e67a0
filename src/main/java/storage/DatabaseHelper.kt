/*
 * Opens SQLite databases kept under the app's no-backup files directory, in a subfolder named by
 * the identifier, and exposes close through Closeable. The file path is resolved inside the
 * superclass constructor call.
 */
package storage

import android.content.Context
import android.database.sqlite.SQLiteOpenHelper
import java.io.Closeable
import java.io.File

abstract class DatabaseHelper(context: Context, identifier: String, path: String, name: String, version: Int) : SQLiteOpenHelper(context, resolvePath(context, identifier, path, name), null, version), Closeable {
    override fun close() {
        super<SQLiteOpenHelper>.close()
    }

    companion object {
        fun resolvePath(
            context: Context,
            identifier: String,
            path: String,
            name: String
        ): String {
            val dir = File(context.noBackupFilesDir, identifier)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            val file = File(dir, buildFileName(identifier, path, name))
            return file.absolutePath
        }

        /**
         * The identifier only picks the folder, not the file name: path "cfg" and name "main" give
         * "cfg.main.db".
         */
        fun buildFileName(identifier: String, path: String, name: String): String {
            return path + "." + name + ".db"
        }
    }
}
