/*
 * Robolectric tests for the dispatch kinds that run under CrashGuard. Each test builds a
 * DispatchTask from a target, a kind number and an argument, runs it on the test thread, and
 * checks the effect. setUp clears crash reports and puts back fresh shared sender and billing
 * singletons, so a disabled class or an installed fake cannot leak from one test into the next.
 * The last two tests show that a throw inside a guarded kind is caught and recorded against a
 * class, and that the record then blocks later runs.
 */
package app.dispatch

import android.os.Bundle
import android.widget.EditText
import appanalytics.Analytics
import appanalytics.AppEvent
import appevents.AppEventsLogger
import appevents.CustomEventSender
import appevents.EventType
import billing.BillingHelper
import billing.BillingService
import crashguard.CrashGuard
import indexing.IndexingController
import input.InputFormatter
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sdk.AppState
import java.util.TimerTask
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GuardedKindsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Without this, a class disabled by an earlier test would make its kind do nothing here.
        CrashGuard.reports.clear()
        // Kind 6 reads the application id and settings through AppState, whose lateinit context
        // must be set first.
        AppState.init(app)
        CustomEventSender.instance = CustomEventSender()
        BillingService.instance = BillingService()
    }

    /**
     * A TimerTask that does nothing, for tests that only need kind 5's other effects.
     */
    private fun noop() = object : TimerTask() {
        override fun run() {}
    }

    @Test
    fun kind1FormatsField() {
        val field = EditText(app)
        // Leading and trailing blanks go and the inner run of space, newline and spaces becomes
        // one space, giving "a b".
        field.setText("  a \n  b ")
        DispatchTask(field, 1, InputFormatter()).run()
        assertEquals("a b", field.text.toString())
    }

    @Test
    fun kind4LogsEvent() {
        val params = Bundle()
        DispatchTask("open", 4, params).run()
        // A fresh Analytics shows the event because every instance shares one core; last() is used
        // because earlier tests in the process may have logged too.
        assertEquals("open" to params, Analytics(app, null, null, null).core.logged.last())
    }

    @Test
    fun kind5SchedulesJobAndClearsDigest() {
        val controller = IndexingController()
        // Seeded so the test can see kind 5 clear it.
        controller.previousDigest = "old"
        val ran = CountDownLatch(1)
        DispatchTask(controller, 5, object : TimerTask() {
            override fun run() = ran.countDown()
        }).run()
        // Waits for the Timer thread to run the task; the five-second limit fails the test instead
        // of hanging it.
        assertTrue(ran.await(5, TimeUnit.SECONDS))
        // Cancelling ends the Timer's thread so it does not outlive the test.
        controller.indexingTimer!!.cancel()
        assertNull(controller.previousDigest)
    }

    @Test
    fun kind6StoresContentWithAppAndSettings() {
        // commit() writes synchronously, so kind 6 sees lang=en when it reads the settings.
        app.getSharedPreferences("settings", 0).edit().putString("lang", "en").commit()
        val controller = IndexingController()
        DispatchTask("page", 6, controller).run()
        val body = JSONObject(controller.stored.single())
        assertEquals("page", body.getString("content"))
        assertEquals(app.packageName, body.getString("applicationId"))
        assertEquals("en", body.getJSONObject("settings").getString("lang"))
        assertEquals("71860c77c6745379b0d44304d66b6a13", controller.previousDigest)
    }

    @Test
    fun kind6StoresUnchangedContentOnceUntilKind5ClearsDigest() {
        val controller = IndexingController()
        DispatchTask("page", 6, controller).run()
        // Same content again with the digest unchanged: nothing new is stored, so the size stays
        // 1.
        DispatchTask("page", 6, controller).run()
        assertEquals(1, controller.stored.size)
        // Kind 5 clears previousDigest, so the same content counts as new and is stored a second
        // time.
        DispatchTask(controller, 5, noop()).run()
        controller.indexingTimer!!.cancel()
        DispatchTask("page", 6, controller).run()
        assertEquals(2, controller.stored.size)
    }

    @Test
    fun kind8KeepsHistoryThenRunsAction() {
        val helper = BillingHelper()
        helper.cachedPurchases.add("gold")
        var ran = false
        // The default service answers with an empty list; the action still runs after the history
        // is stored.
        DispatchTask(helper, 8, Runnable { ran = true }).run()
        assertTrue(ran)
        assertEquals(emptyList<Any?>(), helper.history)
        // A fake that echoes its input shows that kind 8 passes cachedPurchases to the service, so
        // history becomes ["gold"].
        BillingService.instance = object : BillingService() {
            override fun purchaseHistory(purchases: List<Any?>) = purchases
        }
        DispatchTask(helper, 8, Runnable {}).run()
        assertEquals(listOf("gold"), helper.history)
    }

    @Test
    fun kind13SendsSerializedEvent() {
        // For kind 13 the target is the application id and the argument is the event to serialize.
        DispatchTask("app.id", 13, AppEvent("buy", mapOf("qty" to 2))).run()
        val (type, applicationId, events) = CustomEventSender.instance.requests.single()
        assertEquals(EventType.CUSTOM_APP_EVENTS, type)
        assertEquals("app.id", applicationId)
        // events holds one JSON text per event; qty 2 comes back as a JSON number.
        val event = JSONObject(events.single())
        assertEquals("buy", event.getString("name"))
        assertEquals(2, event.getJSONObject("params").getInt("qty"))
    }

    @Test
    fun throwingGuardedKindIsReportedAndDisabled() {
        val error = IllegalStateException()
        // The throw is caught inside run() and recorded against BillingHelper's class instead of
        // propagating.
        DispatchTask(BillingHelper(), 8, Runnable { throw error }).run()
        assertSame(error, CrashGuard.reports[BillingHelper::class.java])
        var ran = false
        // A new BillingHelper still finds its class disabled, so the action never runs.
        DispatchTask(BillingHelper(), 8, Runnable { ran = true }).run()
        assertFalse(ran)
    }

    @Test
    fun kind13SendFailureIsReportedAgainstSender() {
        // A sender that always throws shows which class the failure is charged to.
        CustomEventSender.instance = object : CustomEventSender() {
            override fun send(type: EventType, applicationId: String, events: List<String>) =
                throw IllegalStateException()
        }
        DispatchTask("app.id", 13, AppEvent("buy", emptyMap())).run()
        // The record is against CustomEventSender itself, not the anonymous subclass actually
        // installed.
        assertTrue(CrashGuard.isDisabled(CustomEventSender::class.java))
        // AppEventsLogger stays enabled; only the sender's class is charged.
        assertFalse(CrashGuard.isDisabled(AppEventsLogger::class.java))
    }
}
