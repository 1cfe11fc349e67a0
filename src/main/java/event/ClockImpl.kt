package event

import android.content.Context
import android.os.SystemClock
import app.core.CoreDeps
import datasource.PreferencesDataSource
import di.Injector
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong

/**
 * Synced times run from the wall time at boot, taken once, so a later change of the device's
 * clock does not move them. The device UUID is made on first use and kept in the module's
 * preferences.
 */
class ClockImpl : Clock {
    private val context: Context by Injector.inject(Context::class.java)
    private val deps: CoreDeps by Injector.inject(CoreDeps::class.java)
    private val preferences by lazy { PreferencesDataSource(context, deps.appKey()) }

    private val bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime()
    private val sequence = AtomicLong()

    @Volatile
    private var time = 0L

    override fun sync(elapsedTime: Long) {
        time = bootTime + elapsedTime
    }

    /**
     * The time of the last sync; 0 before the first.
     */
    override fun now(): Long = time

    /**
     * Ids made by one clock follow its calls; the current time keeps them apart from earlier runs.
     */
    override fun nextId(): String = UUID(System.currentTimeMillis(), sequence.incrementAndGet()).toString()

    @Synchronized
    override fun deviceId(): String =
        preferences.getString(DEVICE_UUID) ?: UUID.randomUUID().toString().also { preferences.putString(DEVICE_UUID, it) }

    companion object {
        private const val DEVICE_UUID = "deviceUUID"
    }
}
