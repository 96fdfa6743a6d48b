/*
 * Fans each event out to every listener in add order.
 */
package playeranalytics

import android.os.SystemClock
import playback.EventNotifier
import java.util.concurrent.CopyOnWriteArrayList

class AnalyticsCollector {
    /**
     * The copy-on-write list lets listeners be added while an event is being sent.
     */
    val listeners = CopyOnWriteArrayList<(Int, EventNotifier) -> Unit>()

    /**
     * Monotonic milliseconds since boot, unaffected by wall-clock changes.
     */
    fun newEventTime(): Long = SystemClock.elapsedRealtime()

    fun sendEvent(eventTime: Long, eventId: Int, notifier: EventNotifier) {
        for (listener in listeners) {
            listener(eventId, notifier)
        }
    }
}
