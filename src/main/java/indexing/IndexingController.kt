/*
 * Holds indexing state: a Timer, the digest of the last stored body, and every stored body in
 * order.
 */
package indexing

import org.json.JSONObject
import java.util.Timer

/** The class that kind 4 is guarded under. */
class EventLogger

class IndexingController {
    var indexingTimer: Timer? = null
    var previousDigest: String? = null
    val stored = ArrayList<String>()

    // The stored digest lets the next run skip unchanged content.
    fun store(body: String, digest: String?) {
        stored.add(body)
        previousDigest = digest
    }

    companion object {
        const val TAG = "IndexingController"

        /**
         * Settings pass through JSONObject(Map), so a stored lang=en appears as settings.lang "en"
         * in the body.
         */
        fun serialize(content: String, applicationId: String, settings: Map<String, *>): String =
            JSONObject()
                .put("content", content)
                .put("applicationId", applicationId)
                .put("settings", JSONObject(settings))
                .toString()
    }
}
