/*
 * Robolectric tests for the player dispatch kinds: timeline updates on the two controllers, events
 * posted to the player's Handler or sent through its analytics collector, and Surface switching in
 * the video renderer. The listener records each update as [isSeekable, isLive, durationUs], and
 * the main Looper keeps posted messages queued until it is idled, so queued work can be checked
 * without running it.
 */
package app.dispatch

import android.graphics.SurfaceTexture
import android.os.Looper
import extractor.MediaTimeline
import holder.PlayerHolder
import media.PlayerController
import media.PlayerListener
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import playback.EventNotifier
import playback.PlayerImpl
import playerevents.EventInfo
import seek.PlaceholderSource
import seek.SourceTimeline
import stream.StreamController
import video.VideoRenderer

@RunWith(RobolectricTestRunner::class)
class PlayerKindsTest {
    private val updates = ArrayList<List<Any>>()
    private val listener = object : PlayerListener {
        override fun onUpdate(isSeekable: Boolean, isLive: Boolean, durationUs: Long) {
            updates.add(listOf(isSeekable, isLive, durationUs))
        }
    }
    /**
     * Both player and other sit on the main Looper, so their posted messages stay queued during
     * the test.
     */
    private val player = PlayerImpl(Looper.getMainLooper())
    private val events = ArrayList<Pair<Int, EventNotifier>>()

    @Test
    fun kind3UpdatesPreparedController() {
        val controller = PlayerController(listener)
        // Already prepared, so kind 3 reports to the listener at once.
        controller.isPrepared = true
        val timeline = SourceTimeline(5000L, true)
        DispatchTask(controller, 3, timeline).run()
        assertSame(timeline, controller.activeSource)
        assertEquals(1, controller.playbackState)
        // A seekable 5000 µs timeline that is not live gives state 1 and one update [true, false,
        // 5000].
        assertEquals(listOf(listOf(true, false, 5000L)), updates)
    }

    @Test
    fun kind3BeforePreparationWithPendingSource() {
        val controller = PlayerController(listener)
        // Unprepared, with a pending source.
        controller.pendingSource = SourceTimeline(1L, true)
        // For this duration the test expects a PlaceholderSource to become active, isLive true,
        // state 7, preparation done, and no listener update.
        DispatchTask(controller, 3, SourceTimeline(-9223372036854775807L, true)).run()
        assertTrue(controller.activeSource is PlaceholderSource)
        assertTrue(controller.isLive)
        assertEquals(7, controller.playbackState)
        assertTrue(controller.isPrepared)
        assertTrue(updates.isEmpty())
    }

    @Test
    fun kind9PostsEventToPlayerHandler() {
        val info = EventInfo("seek")
        DispatchTask(PlayerHolder(player), 9, info).run()
        // Kind 9 posts message 25 and does not run it, so hasMessages still finds it.
        assertTrue(player.internal.handler.hasMessages(25))
    }

    @Test
    fun kind10SendsErrorToCollectorListeners() {
        player.internal.collector.listeners.add { id, notifier -> events.add(id to notifier) }
        val error = Exception()
        DispatchTask(PlayerHolder(player), 10, error).run()
        val (id, notifier) = events.single()
        // Kind 10 sends id 1030 with notifier type 10 and the error as value.
        assertEquals(1030, id)
        assertEquals(10, notifier.type)
        assertSame(error, notifier.value)
    }

    @Test
    fun kind11SendsNameToCollectorListeners() {
        player.internal.collector.listeners.add { id, notifier -> events.add(id to notifier) }
        DispatchTask(PlayerHolder(player), 11, "decoder").run()
        val (id, notifier) = events.single()
        // Kind 11 sends id 1019 with notifier type 19 and the name as value.
        assertEquals(1019, id)
        assertEquals(19, notifier.type)
        assertEquals("decoder", notifier.value)
    }

    @Test
    fun kind12SwitchesPlayersThenReleasesOldSurface() {
        val renderer = VideoRenderer()
        val other = PlayerImpl(Looper.getMainLooper())
        renderer.listeners.addAll(listOf(player, other))
        DispatchTask(renderer, 12, SurfaceTexture(1)).run()
        // The first texture gives the renderer a Surface; it is kept to check release later.
        val oldSurface = renderer.surface!!
        DispatchTask(renderer, 12, SurfaceTexture(2)).run()
        assertSame(renderer.surface, player.internal.videoOutput)
        assertSame(renderer.surface, other.internal.videoOutput)
        // The second texture moves both players to the new Surface and releases the old one, so it
        // is no longer valid.
        assertFalse(oldSurface.isValid)
    }

    @Test
    fun kind14UpdatesListenerAndPrepares() {
        val controller = StreamController(listener)
        // An unseekable timeline with this duration: expected live, state 7, prepared, and one
        // update carrying the duration unchanged.
        DispatchTask(controller, 14, MediaTimeline(-9223372036854775807L, false)).run()
        assertTrue(controller.isLive)
        assertEquals(7, controller.playbackState)
        assertTrue(controller.isPrepared)
        assertEquals(listOf(listOf(false, true, -9223372036854775807L)), updates)
    }

    @Test
    fun kind14NullTimelineThrowsAfterSourceIsReplaced() {
        val controller = StreamController(listener)
        controller.activeSource = MediaTimeline(1L, true)
        // A null timeline throws NullPointerException only after activeSource has been set to
        // null, so a caller that catches it finds the old source already gone.
        assertThrows(NullPointerException::class.java) { DispatchTask(controller, 14, null).run() }
        assertNull(controller.activeSource)
    }
}
