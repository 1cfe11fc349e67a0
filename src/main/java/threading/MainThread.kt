package threading

import android.os.Handler
import android.os.Looper

/**
 * Runs [block] on the main thread's looper.
 */
fun runOnMain(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}
