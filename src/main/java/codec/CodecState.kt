/*
 * Counts pending codec starts and records release and the last start error, with a lock object for
 * guarding them.
 */
package codec

class CodecState(var pendingStarts: Int) {
    val lock = Any()
    var isReleased = false
    var startError: RuntimeException? = null

    // Ready for a fresh start: an earlier error no longer stands.
    fun onReady() {
        startError = null
    }
}
