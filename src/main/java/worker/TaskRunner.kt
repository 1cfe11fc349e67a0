package worker

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * Runs coroutines on one thread named [name]. [cancel] stops the launched coroutines and leaves
 * the runner able to launch again; the thread ends when it has been idle for a while.
 */
class TaskRunner(name: String) {
    private val executor = ThreadPoolExecutor(0, 1, IDLE_SECONDS, TimeUnit.SECONDS, LinkedBlockingQueue()) {
        Thread(it, name).apply { isDaemon = true }
    }
    private val scope = CoroutineScope(SupervisorJob() + executor.asCoroutineDispatcher())

    fun launch(block: suspend CoroutineScope.() -> Unit): Job = scope.launch(block = block)

    fun cancel() {
        scope.coroutineContext.cancelChildren()
    }

    private companion object {
        const val IDLE_SECONDS = 30L
    }
}
