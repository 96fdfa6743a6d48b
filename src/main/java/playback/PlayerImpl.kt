/*
 * PlayerImpl owns a PlayerInternal, which holds the player's Handler, an analytics collector and
 * the current video Surface. Kind 9 posts through that Handler, kinds 10 and 11 send
 * EventNotifiers through the collector, and kind 12 sets the Surface.
 */
package playback

import android.os.Handler
import android.os.Looper
import android.view.Surface
import playeranalytics.AnalyticsCollector
import playerevents.EventInfo

class PlayerImpl(looper: Looper) {
    val internal = PlayerInternal(looper)
}

class PlayerInternal(looper: Looper) {
    val handler = PlayerHandler(looper)
    val collector = AnalyticsCollector()
    var videoOutput: Surface? = null

    fun setVideoSurface(surface: Surface) {
        videoOutput = surface
    }
}

/** The player's Handler, on the Looper that the player is made with. */
class PlayerHandler(looper: Looper) : Handler(looper) {
    /**
     * obtainMessage takes a pooled Message; it is queued on the Looper the player was built with,
     * not run at once.
     */
    fun send(what: Int, obj: Any?) {
        sendMessage(obtainMessage(what, obj))
    }
}

class EventCallback(val info: EventInfo?)

class EventNotifier(val eventTime: Long, val value: Any?, val type: Int)
