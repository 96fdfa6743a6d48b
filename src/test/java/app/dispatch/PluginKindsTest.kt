/*
 * Robolectric tests for the plugin and channel kinds: answering a Flutter event sink or method
 * result, reading a plugin's latest link, setting metadata entries, finishing a scheduled job, and
 * completing a FirebaseResult. Each test runs one DispatchTask and checks what reached answers or
 * the target.
 */
package app.dispatch

import android.app.job.JobParameters
import com.example.app_links.AppLinksPlugin
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.firebase.crashlytics.internal.metadata.UserMetadata
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import registry.PluginDelegate
import tasks.FirebaseResult

@RunWith(RobolectricTestRunner::class)
class PluginKindsTest {
    private val answers = ArrayList<Any?>()
    private val result = object : MethodChannel.Result {
        override fun success(result: Any?) {
            answers.add(result)
        }
    }

    @Test
    fun kind20SendsValueToSink() {
        val sink = object : EventChannel.EventSink {
            override fun success(event: Any?) {
                answers.add(event)
            }
        }
        // Kind 20 passes the argument straight to the sink's success.
        DispatchTask(sink, 20, "progress").run()
        assertEquals(listOf("progress"), answers)
    }

    @Test
    fun kind21AnswersResult() {
        // Kind 21 answers the result with the argument itself.
        DispatchTask(result, 21, 7).run()
        assertEquals(listOf(7), answers)
    }

    @Test
    fun kind22AnswersLatestLink() {
        val plugin = AppLinksPlugin()
        plugin.latestLink = "app://open"
        // Kind 22 answers with the plugin's latestLink.
        DispatchTask(result, 22, plugin).run()
        assertEquals(listOf("app://open"), answers)
    }

    @Test
    fun kind23SetsMetadataEntries() {
        val metadata = UserMetadata()
        // Kind 23 sets the entries from the given list.
        DispatchTask(metadata, 23, mutableListOf<Any?>("key")).run()
        assertEquals(listOf("key"), metadata.entries)
    }

    @Test
    fun kind24FinishesJob() {
        val service = Robolectric.buildService(JobInfoSchedulerService::class.java).get()
        // JobParameters has no public constructor, so ReflectionHelpers builds one.
        DispatchTask(service, 24, ReflectionHelpers.callConstructor(JobParameters::class.java)).run()
        // The shadow records that the service called jobFinished.
        assertTrue(shadowOf(service).isJobFinished)
    }

    @Test
    fun kind26CompletesResultForApp() {
        val firebaseResult = FirebaseResult()
        // Kind 26 completes with a map whose name is the target string.
        DispatchTask("main", 26, firebaseResult).run()
        assertTrue(firebaseResult.isComplete)
        assertEquals(mapOf("name" to "main"), firebaseResult.value)
    }

    @Test
    fun kind27CompletesResultWithDelegateAnswer() {
        val firebaseResult = FirebaseResult()
        val delegate = object : PluginDelegate {
            override fun pluginConstants(): Any? = "constants"
        }
        // Kind 27 completes the result with whatever pluginConstants returns.
        DispatchTask(delegate, 27, firebaseResult).run()
        assertEquals("constants", firebaseResult.value)
    }
}
