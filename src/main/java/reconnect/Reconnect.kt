/*
 * Reconnect bookkeeping: a ConnectionState holds a key, a cleanup Runnable and a Wrapper whose
 * value is read as a Monitor future; ConnectionPool keeps waiting and active tasks plus a keyed
 * map.
 */
package reconnect

import java.util.concurrent.CompletableFuture

class Monitor : CompletableFuture<Any?>()

class Wrapper(val value: Any?)

class ConnectionState(private val key: Any?, var cleanup: Runnable?, var wrapper: Wrapper?) {
    fun key(): Any? = key
}

class ReconnectTask(var state: ConnectionState?, var onComplete: Runnable?)

class ConnectionPool {
    val active = HashSet<ReconnectTask>()
    val waiting = HashSet<ReconnectTask>()
    val keyed = HashMap<Any?, Any?>()

    // A task whose monitor is done leaves active, and its onComplete runs.
    fun notifyTask(task: ReconnectTask) {
        // A null state, wrapper or value leaves the task alone; a non-null value that is not a
        // Monitor makes the cast throw ClassCastException.
        val monitor = task.state?.wrapper?.value as Monitor?
        if (monitor != null && monitor.isDone) {
            active.remove(task)
            task.onComplete?.run()
        }
    }
}
