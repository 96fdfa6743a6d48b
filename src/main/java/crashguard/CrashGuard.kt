/*
 * One Throwable per class in a concurrent map, so reports from any thread land together; a class
 * stays disabled until its entry is removed.
 */
package crashguard

import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps the last Throwable reported against each class; a class with a report is disabled.
 */
object CrashGuard {
    val reports = ConcurrentHashMap<Class<*>, Throwable>()

    fun isDisabled(cls: Class<*>): Boolean = reports.containsKey(cls)

    fun report(t: Throwable, cls: Class<*>) {
        reports[cls] = t
    }
}
