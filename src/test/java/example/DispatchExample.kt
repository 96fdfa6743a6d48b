/*
 * Shows DispatchTask as a Runnable posted to a Handler: four kinds are queued on the main Looper,
 * run in post order when the Looper is idled, and their effects are printed.
 */
package example

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.dispatch.DispatchTask
import appanalytics.Analytics
import eventcache.EventCache
import indexing.IndexingController
import locks.ReleasableLock
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdk.AppState

@RunWith(RobolectricTestRunner::class)
class DispatchExample {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        AppState.init(app)
        // 7 is made known so the kind 2 batch below is queued.
        EventCache.knownIds.add(7)
        val indexing = IndexingController()
        val lock = ReleasableLock()
        // Taken first because kind 25 releases it after its action.
        lock.acquire()
        val handler = Handler(Looper.getMainLooper())
        handler.post(DispatchTask(7, 2, listOf("launch")))
        handler.post(DispatchTask("open", 4, Bundle()))
        handler.post(DispatchTask("home page", 6, indexing))
        handler.post(DispatchTask(lock, 25, Runnable {}))
        // Posting only queued the tasks; idle() runs them here, in post order.
        shadowOf(Looper.getMainLooper()).idle()
        println("kind 2: pending events ${EventCache.pendingEvents()}")
        println("kind 4: logged ${Analytics(app, null, null, null).core.logged.map { it.first }}")
        println("kind 6: stored ${indexing.stored}")
        println("kind 25: lock permits ${lock.availablePermits()}")
    }
}
