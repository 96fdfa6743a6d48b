/*
 * Records each custom-event send request in order; tests replace the shared instance to observe
 * sends or make them fail.
 */
package appevents

/** The class that kind 13 is guarded under. */
class AppEventsLogger

enum class EventType { CUSTOM_APP_EVENTS }

/** The sending end: keeps each request that it is handed, in order. */
open class CustomEventSender {
    val requests = ArrayList<Triple<EventType, String, List<String>>>()

    open fun send(type: EventType, applicationId: String, events: List<String>) {
        requests.add(Triple(type, applicationId, events))
    }

    companion object {
        /**
         * Mutable so a subclass can be installed; test setUp puts back a fresh sender each time.
         */
        var instance = CustomEventSender()
    }
}
