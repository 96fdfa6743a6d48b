/*
 * Player state that kind 3 fills from a SourceTimeline, reporting seekability, liveness and
 * duration to the listener; updateState marks preparation done once a source is active.
 */
package media

import seek.SourceTimeline

interface PlayerListener {
    fun onUpdate(isSeekable: Boolean, isLive: Boolean, durationUs: Long)
}

class PlayerController(var listener: PlayerListener?) {
    var activeSource: SourceTimeline? = null
    var pendingSource: SourceTimeline? = null
    var contentPosition = 0L
    var isLive = false
    var isUnsetDurationAllowed = false
    var playbackState = 0
    var isPrepared = false

    // Preparation finishes once a source is active.
    fun updateState() {
        if (activeSource != null) {
            isPrepared = true
        }
    }
}
