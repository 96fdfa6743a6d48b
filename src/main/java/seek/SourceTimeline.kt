/*
 * Duration and seekability of a source; a PlaceholderSource is never seekable.
 */
package seek

open class SourceTimeline(private val durationUs: Long, private val seekable: Boolean) {
    fun durationUs(): Long = durationUs

    fun isSeekable(): Boolean = seekable
}

class PlaceholderSource(durationUs: Long) : SourceTimeline(durationUs, false)
