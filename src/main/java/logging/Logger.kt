package logging

import android.util.Log
import app.core.EventSettings

/**
 * The SDK's one logger. Every line goes to android.util.Log under [TAG]. The forms its callers use
 * (`Logger.debug.log`, `Logger.instance.warn`, `Logger.shared.warn`, `Logger.warn`) all reach the
 * same object.
 */
object Logger {
    private const val TAG = "Lorletro"

    @JvmField
    val instance: Logger = this

    @JvmField
    val shared: Logger = this

    @JvmField
    val debug: Level = Level(Log.DEBUG)

    /**
     * Holds the event module's settings; SdkInitializer sets them and the event module reads them.
     */
    @JvmField
    val events: Events = Events()

    class Level internal constructor(private val priority: Int) {
        fun log(message: String) {
            Log.println(priority, TAG, message)
        }
    }

    class Events internal constructor() {
        @Volatile
        var retention: EventSettings? = null
            private set

        fun setRetention(settings: EventSettings?) {
            retention = settings
        }
    }

    fun log(message: String) = debug(message)

    fun debug(message: String) = debug.log(message)

    fun info(message: String) {
        Log.i(TAG, message)
    }

    fun warn(message: String) {
        Log.w(TAG, message)
    }

    fun warning(message: String) = warn(message)

    fun error(throwable: Throwable) {
        Log.e(TAG, throwable.message, throwable)
    }
}

/**
 * A short hexadecimal identity of this object, for telling instances apart in log lines.
 */
fun Any.objectId(): String = Integer.toHexString(System.identityHashCode(this))
