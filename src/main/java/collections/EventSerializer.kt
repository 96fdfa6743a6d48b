/*
 * Turns an AppEvent into a one-element list holding its name and params as one JSON text.
 */
package collections

import appanalytics.AppEvent
import org.json.JSONObject

object EventSerializer {
    /** The event as the list the sender takes: its JSON text. */
    fun toList(event: AppEvent): List<String> =
        listOf(JSONObject().put("name", event.name).put("params", JSONObject(event.params)).toString())
}
