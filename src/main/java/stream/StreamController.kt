/*
 * Same shape as PlayerController, typed with the extractor aliases; kind 14 fills it from a
 * MediaTimeline and tells the listener.
 */
package stream

import extractor.MediaTimeline
import media.PlayerListener

typealias StreamListener = PlayerListener

class StreamController(var listener: StreamListener?) {
    var activeSource: MediaTimeline? = null
    var pendingSource: MediaTimeline? = null
    var contentPosition = 0L
    var isLive = false
    // -1 while there is no last position.
    var lastPosition = -1L
    var playbackState = 0
    var isPrepared = false

    // Preparation finishes once a source is active.
    fun updateState() {
        if (activeSource != null) {
            isPrepared = true
        }
    }
}
