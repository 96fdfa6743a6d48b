/*
 * Process-wide id sets, batch counter and pending queue used by kind 2; pendingEvents returns the
 * live list, so callers edit the cache itself.
 */
package eventcache

object EventCache {
    val seenIds = HashSet<Int>()
    val knownIds = HashSet<Int>()
    var batchCount = 0
    private val pending = ArrayList<Any?>()

    fun pendingEvents(): MutableList<Any?> = pending
}
