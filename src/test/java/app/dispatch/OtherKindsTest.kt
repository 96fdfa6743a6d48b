/*
 * Robolectric tests for the dispatch kinds outside the crash guard: callbacks, the event queue,
 * codec start counting, layout and link handling, strict-mode reporting, picture-in-picture
 * checks, lock release and reconnect bookkeeping. Each test runs a DispatchTask directly and
 * asserts on shared state or on calls, which collects callback arguments in order. setUp resets
 * the process-wide EventCache and marks id 1 as known, which the kind 2 tests rely on. Exceptions
 * matter: kinds 17 and 25 let their exceptions reach the caller, and kind 7 records its error
 * without throwing.
 */
package app.dispatch

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.Intent
import android.graphics.Typeface
import android.media.MediaCodec
import android.media.session.MediaSession
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import codec.CodecState
import eventcache.EventCache
import io.flutter.plugin.common.MethodChannel
import layout.LayoutInfo
import links.UriHandler
import locks.ReleasableLock
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import pip.PipController
import pip.SessionHolder
import reconnect.ConnectionPool
import reconnect.ConnectionState
import reconnect.Monitor
import reconnect.ReconnectTask
import reconnect.Wrapper
import strictmode.StrictModeViolation
import windowlayout.LayoutListener

@RunWith(RobolectricTestRunner::class)
class OtherKindsTest {
    /**
     * JUnit builds a new instance for each test, so this list starts empty every time.
     */
    private val calls = ArrayList<Any?>()

    @Before
    fun setUp() {
        // EventCache outlives each test; without this reset, ids, queued items and the batch count
        // would carry over.
        EventCache.seenIds.clear()
        EventCache.knownIds.clear()
        // Id 1 is known and unseen, so kind 2 accepts batches for it.
        EventCache.knownIds.add(1)
        EventCache.pendingEvents().clear()
        EventCache.batchCount = 0
    }

    @Test
    fun kind0HandsFontToCallback() {
        val callback = object : FontCallback {
            override fun onFontLoaded(typeface: Typeface) {
                calls.add(typeface)
            }
        }
        DispatchTask(callback, 0, Typeface.SERIF).run()
        assertEquals(listOf(Typeface.SERIF), calls)
    }

    @Test
    fun kind2QueuesNewestBatchFirst() {
        // Id 1 stays unseen after an accepted batch: the second batch for the same id is queued
        // too.
        DispatchTask(1, 2, listOf("a")).run()
        DispatchTask(1, 2, listOf("b")).run()
        // A later batch goes ahead of earlier ones, giving b then a, and batchCount counts each
        // accepted batch.
        assertEquals(listOf("b", "a"), EventCache.pendingEvents())
        assertEquals(2, EventCache.batchCount)
    }

    @Test
    fun kind2SkipsUnknownOrSeenIdsAndSixthBatchEmptiesQueue() {
        // Id 3 is known but already seen and id 2 is unknown; both batches below are skipped.
        EventCache.knownIds.add(3)
        EventCache.seenIds.add(3)
        DispatchTask(2, 2, listOf("x")).run()
        DispatchTask(3, 2, listOf("x")).run()
        assertTrue(EventCache.pendingEvents().isEmpty())
        // Six accepted batches for id 1: afterwards the queue is empty and the count is back to 0,
        // so the sixth batch flushes everything.
        repeat(6) { DispatchTask(1, 2, listOf(it)).run() }
        assertTrue(EventCache.pendingEvents().isEmpty())
        assertEquals(0, EventCache.batchCount)
    }

    @Test
    fun kind7StartsCodecWhenCountReachesZero() {
        val state = CodecState(1)
        state.startError = IllegalStateException()
        // The count goes from 1 to 0, which starts the codec and clears the earlier startError.
        DispatchTask(state, 7, MediaCodec.createByCodecName("x")).run()
        assertEquals(0, state.pendingStarts)
        assertNull(state.startError)
    }

    @Test
    fun kind7AboveBelowZeroAndReleased() {
        val state = CodecState(2)
        // From 2, one run only decrements the count to 1.
        DispatchTask(state, 7, null).run()
        assertEquals(1, state.pendingStarts)
        // From 0 the count drops below zero; the run stores an IllegalStateException in startError
        // instead of throwing it.
        state.pendingStarts = 0
        DispatchTask(state, 7, null).run()
        assertTrue(state.startError is IllegalStateException)
        // Once released, the run leaves the count at -1 and throws nothing.
        state.isReleased = true
        DispatchTask(state, 7, null).run()
        assertEquals(-1, state.pendingStarts)
    }

    @Test
    fun kind15HandsLayoutToConsumer() {
        val info = LayoutInfo(800, 600)
        // The lambda becomes the Consumer<LayoutInfo> by SAM conversion.
        DispatchTask(LayoutListener { calls.add(it) }, 15, info).run()
        assertEquals(listOf(info), calls)
    }

    @Test
    fun kind16OpensLinkAndClearsPending() {
        val app = RuntimeEnvironment.getApplication()
        val handler = UriHandler(app)
        // Set first so the test can see kind 16 clear it.
        handler.pending = true
        val uri = Uri.parse("https://example.com/a")
        DispatchTask(handler, 16, uri).run()
        assertFalse(handler.pending)
        // Robolectric records started activities instead of launching them; this reads back the
        // intent kind 16 sent.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(uri, intent.data)
    }

    @Test
    fun kind17LogsAndThrowsViolation() {
        val violation = StrictModeViolation("reuse")
        // The same violation object comes back out of run(), not wrapped in another exception.
        assertSame(violation, assertThrows(StrictModeViolation::class.java) {
            DispatchTask("MainFragment", 17, violation).run()
        })
        // Exactly one error-level entry under FragmentStrictMode is expected before the throw.
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("FragmentStrictMode").single().type)
    }

    /**
     * Collects each success answer into calls.
     */
    private val result = object : MethodChannel.Result {
        override fun success(result: Any?) {
            calls.add(result)
        }
    }

    @Test
    fun kind18AnswersSessionResult() {
        DispatchTask(SessionHolder(result), 18, mapOf("ok" to true)).run()
        assertEquals(listOf(mapOf("ok" to true)), calls)
    }

    @Test
    fun kind19RechecksInPictureInPictureAndTearsDownAfter() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val holder = SessionHolder(result)
        holder.isActive = true
        // A real session, so the teardown can be seen to drop it.
        holder.mediaSession = MediaSession(activity, "pip")
        val controller = PipController(activity)
        val handler = Handler(Looper.getMainLooper())
        // The task is its own runnable: controller.runnable points at it, so kind 19 can post
        // itself again on the handler.
        val check = DispatchTask(controller, 19, holder)
        controller.handler = handler
        controller.runnable = check
        // While the activity is in picture-in-picture, the first check keeps polling.
        activity.enterPictureInPictureMode(PictureInPictureParams.Builder().build())
        check.run()
        // The check posted itself again instead of tearing down.
        assertTrue(handler.hasCallbacks(check))
        // A fresh activity that has not been set up is not in picture-in-picture, so the next
        // check tears down.
        controller.activity = Robolectric.buildActivity(Activity::class.java).get()
        check.run()
        // Teardown marks the holder inactive, removes the queued recheck, and drops the session,
        // handler and runnable.
        assertFalse(holder.isActive || handler.hasCallbacks(check))
        assertNull(holder.mediaSession ?: controller.handler ?: controller.runnable)
    }

    @Test
    fun kind25ReleasesLockAfterEntryEvenWhenItThrows() {
        val lock = ReleasableLock()
        // Held before dispatch; kind 25 runs the action and then releases.
        lock.acquire()
        // The permit is still held while the action runs, so it sees 0 available.
        DispatchTask(lock, 25, Runnable { calls.add(lock.availablePermits()) }).run()
        assertEquals(listOf(0), calls)
        lock.acquire()
        assertThrows(IllegalStateException::class.java) {
            // The action's exception reaches the caller, unlike the guarded kinds, yet the lock is
            // still released.
            DispatchTask(lock, 25, Runnable { throw IllegalStateException() }).run()
        }
        assertEquals(1, lock.availablePermits())
    }

    @Test
    fun kind28CleansUpInstallsStateThenCompletes() {
        // The task starts with no state; kind 28 runs the new state's cleanup, installs the state,
        // then runs onComplete.
        val task = ReconnectTask(null, Runnable { calls.add("complete") })
        val state = ConnectionState("k", Runnable { calls.add("cleanup") }, null)
        DispatchTask(task, 28, state).run()
        assertSame(state, task.state)
        assertEquals(listOf("cleanup", "complete"), calls)
    }

    /**
     * Builds a task whose state has the given key and a Wrapper around monitor, and whose
     * onComplete records the key.
     */
    private fun task(key: String, monitor: Monitor) =
        ReconnectTask(ConnectionState(key, null, Wrapper(monitor)), Runnable { calls.add(key) })

    @Test
    fun kind29MovesTaskToActiveAndNotifiesIt() {
        val pool = ConnectionPool()
        // A completed Monitor, so isDone is true.
        val done = Monitor()
        done.complete(null)
        val earlier = task("earlier", done)
        // An active task with a finished monitor: moving another task in notifies the active ones,
        // so this one completes and leaves.
        pool.active.add(earlier)
        val moved = task("moved", Monitor())
        pool.waiting.add(moved)
        DispatchTask(pool, 29, moved).run()
        assertEquals(setOf(moved), pool.active)
        assertTrue(pool.waiting.isEmpty())
        // Only "earlier" completed; moved's monitor is still open, so it stays active.
        assertEquals(listOf("earlier"), calls)
    }

    @Test
    fun kind29KeepsKeyedEntryOnlyWhenMonitorIsDone() {
        val pool = ConnectionPool()
        val done = Monitor()
        done.complete(null)
        // Both keys start present; only the key whose task has a finished monitor is expected to
        // survive.
        pool.keyed["done"] = 1
        pool.keyed["open"] = 2
        DispatchTask(pool, 29, task("done", done)).run()
        DispatchTask(pool, 29, task("open", Monitor())).run()
        assertEquals(mapOf<Any?, Any?>("done" to 1), pool.keyed)
    }
}
