/*
 * Every Analytics ignores its constructor arguments and returns the same process-wide
 * AnalyticsCore, which records each logged event name and Bundle in call order.
 */
package appanalytics

import android.content.Context
import android.os.Bundle

/** Every Analytics shares one core, so events logged through any of them land together. */
class Analytics(context: Context, apiKey: String?, userId: String?, options: Bundle?) {
    val core: AnalyticsCore get() = shared

    private companion object {
        val shared = AnalyticsCore()
    }
}

class AnalyticsCore {
    val logged = ArrayList<Pair<String, Bundle>>()

    fun logEvent(name: String, params: Bundle) {
        logged.add(name to params)
    }
}

/**
 * Event name and parameter map; EventSerializer turns it into JSON text.
 */
class AppEvent(val name: String, val params: Map<String, Any?>)
