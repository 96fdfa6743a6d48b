/*
 * Runs one short action chosen by the integer kind, casting target and payload to the types that
 * kind expects. Branches cover delivering a loaded font, formatting an input field, merging cached
 * event lists, updating player or stream sources, logging analytics, scheduling or storing
 * indexing data, starting a codec, handing results to Flutter channels, finishing a job, releasing
 * a lock, and moving reconnect tasks into a pool. Each branch reads and writes state only on its
 * target, its payload or shared singletons such as EventCache, AppState and CrashGuard. Many
 * branches first ask CrashGuard whether the owning feature is disabled, and report any throwable
 * to it instead of letting it escape. Any kind other than 0 to 28 falls to the last branch, which
 * expects a ConnectionPool, and a target or payload of the wrong type throws ClassCastException
 * inside run().
 */
package app.dispatch

import input.InputFormatter
import collections.CollectionUtils
import collections.EventSerializer
import eventcache.EventCache
import media.PlayerController
import media.PlayerListener
import indexing.EventLogger
import indexing.IndexingController
import codec.CodecState
import billing.BillingHelper
import holder.PlayerHolder
import video.VideoRenderer
import appevents.AppEventsLogger
import appevents.CustomEventSender
import appevents.EventType
import seek.PlaceholderSource
import seek.SourceTimeline
import hashing.Hashing
import stream.StreamController
import stream.StreamListener
import tasks.FirebaseResult
import layout.LayoutInfo
import crashguard.CrashGuard
import windowlayout.LayoutListener
import links.UriHandler
import strictmode.StrictModeViolation
import android.app.job.JobParameters
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.media.MediaCodec
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Surface
import android.view.View
import android.widget.EditText
import com.arthenica.ffmpegkit.flutter.FFmpegKitFlutterMethodResultHandler
import com.example.app_links.AppLinksPlugin
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.firebase.crashlytics.internal.metadata.UserMetadata
import pip.PipController
import pip.SessionHolder
import locks.ReleasableLock
import playerevents.EventInfo
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry
import java.util.ArrayList
import java.util.HashSet
import java.util.Timer
import java.util.TimerTask
import reconnect.ConnectionPool
import reconnect.ConnectionState
import reconnect.Monitor
import reconnect.ReconnectTask
import playback.EventCallback
import playback.EventNotifier
import playback.PlayerImpl
import registry.PluginDelegate
import extractor.MediaTimeline
import extractor.PlaceholderMediaSource
import sdk.AppState
import sdk.SettingsProvider
import appanalytics.Analytics
import appanalytics.AppEvent

/**
 * The meaning of target and payload is fixed only by kind, so whoever builds an instance must pair
 * the three consistently; nothing here checks the pairing before casting.
 */
class DispatchTask(
    val target: Any?,
    val kind: Int,
    val payload: Any?,
) : Runnable {
    /**
     * Produces no value; every effect is a write to the cast objects or to shared state, and the
     * return statements in kind 7 leave run() entirely.
     */
    override fun run() {
        when (kind) {
            0 -> {
                (target as FontCallback).onFontLoaded(payload as Typeface)
            }

            1 -> {
                val view = target as View
                val watcher = payload as InputFormatter
                // When CrashGuard marks the formatter disabled, the branch does nothing; otherwise
                // any throwable from formatting is reported rather than thrown to the calling
                // thread.
                if (!CrashGuard.isDisabled(
                        InputFormatter::class.java
                    )
                ) {
                    try {
                        // Views that are not EditText are skipped without any report.
                        if (view is EditText) {
                            watcher.format(view)
                        }
                    } catch (t: Throwable) {
                        CrashGuard.report(t, InputFormatter::class.java)
                    }
                }
            }

            2 -> {
                val list = payload as List<Any?>
                val eventId = target as Int
                // Only ids that are in knownIds and not yet in seenIds reach the cache; any other
                // id leaves pendingEvents and batchCount untouched.
                if (!CollectionUtils.contains(
                        EventCache.seenIds, eventId
                    ) && CollectionUtils.contains(
                        EventCache.knownIds, eventId
                    )
                ) {
                    // With batchCount already 5, this call clears the pending list and resets the
                    // count, and its own list is dropped; the next qualifying call then starts a
                    // new run of up to five batches.
                    if (EventCache.batchCount >= 5) {
                        EventCache.pendingEvents().clear()
                        EventCache.batchCount = 0
                    } else {
                        // Inserting at index 0 puts the newest batch ahead of older ones while
                        // keeping that batch's own order.
                        EventCache.pendingEvents().addAll(0, list)
                        EventCache.batchCount++
                    }
                }
            }

            3 -> {
                val controller = target as PlayerController
                val timeline = payload as SourceTimeline
                // When a pending source exists, a placeholder built with the same sentinel
                // duration that the live test below compares against takes its place instead of
                // the timeline.
                controller.activeSource =
                    if (controller.pendingSource == null) timeline else PlaceholderSource(-9223372036854775807L)
                controller.contentPosition = timeline.durationUs()
                // For example, a duration of 5000000 gives isLive false and state 1; the sentinel
                // duration with isUnsetDurationAllowed false gives isLive true and state 7.
                controller.isLive = !controller.isUnsetDurationAllowed
                        && timeline.durationUs() == -9223372036854775807L
                controller.playbackState =
                    if (!controller.isLive) {
                        1
                    } else 7
                // Exactly one path runs: a prepared controller hears from its listener, while an
                // unprepared one recomputes its own state.
                if (controller.isPrepared) {
                    (controller.listener as PlayerListener).onUpdate(
                        timeline.isSeekable(),
                        controller.isLive,
                        controller.contentPosition
                    )
                } else {
                    controller.updateState()
                }
            }

            4 -> {
                val name = target as String
                val params = payload as Bundle
                if (!CrashGuard.isDisabled(
                        EventLogger::class.java
                    )
                ) {
                    try {
                        // A new Analytics object is built for every event, and the context comes
                        // from AppState at the moment run() is called.
                        val context = AppState.context()
                        val analytics = Analytics(context, null, null, null)
                        analytics.core.logEvent(name, params)
                    } catch (t: Throwable) {
                        CrashGuard.report(t, EventLogger::class.java)
                    }
                }
            }

            5 -> {
                val controller = target as IndexingController
                val job = payload as TimerTask
                if (!CrashGuard.isDisabled(
                        IndexingController::class.java
                    )
                ) {
                    try {
                        // The inner catch logs ordinary exceptions under the controller's tag, so
                        // only throwables that are not Exceptions reach CrashGuard.
                        try {
                            // Cancelling the old timer keeps a single repeating job per
                            // controller, and clearing previousDigest makes the next kind 6 call
                            // store content even if it matches the last digest.
                            controller.indexingTimer?.cancel()
                            controller.previousDigest = null
                            val timer = Timer()
                            // The job runs at once and then every 1000 ms on the new Timer's own
                            // thread.
                            timer.scheduleAtFixedRate(job, 0L, 1000L)
                            controller.indexingTimer = timer
                        } catch (e: Exception) {
                            Log.e(IndexingController.TAG, "Error scheduling indexing job", e)
                        }
                    } catch (t: Throwable) {
                        CrashGuard.report(t, IndexingController::class.java)
                    }
                }
            }

            6 -> {
                val content = target as String
                val controller = payload as IndexingController
                if (!CrashGuard.isDisabled(
                        IndexingController::class.java
                    )
                ) {
                    try {
                        // The digest is taken over the UTF-8 bytes of the content, so identical
                        // strings give identical digests.
                        val hash = Hashing.digest(
                            "MD5",
                            content.toByteArray(Charsets.UTF_8)
                        )
                        val settings = SettingsProvider.current()
                        // Storing is skipped only when a digest was produced and equals
                        // previousDigest; a null digest always leads to a store.
                        if (hash == null || hash != controller.previousDigest) {
                            val body = IndexingController.serialize(
                                content,
                                AppState.applicationId(), settings
                            )
                            controller.store(body, hash)
                        }
                    } catch (t: Throwable) {
                        CrashGuard.report(t, IndexingController::class.java)
                    }
                }
            }

            7 -> {
                val state = target as CodecState
                val codec = payload as MediaCodec?
                synchronized(state.lock) {
                    // A released state ignores the call entirely, with no change to pendingStarts.
                    if (state.isReleased) {
                        return
                    } else {
                        // Each call consumes one outstanding start, and only the call that brings
                        // the count to zero starts the codec: from 2 this call returns at 1, and
                        // from 1 it proceeds at 0.
                        state.pendingStarts--
                        if (state.pendingStarts > 0) {
                            return
                        } else if (state.pendingStarts < 0) {
                            // A count below zero means more calls than expected, which is recorded
                            // in startError instead of thrown.
                            synchronized(state.lock) { state.startError = IllegalStateException() }
                            return
                        } else {
                            // onReady runs before codec.start(), so it also runs when the codec is
                            // null.
                            state.onReady()
                            if (codec != null) {
                                // Start failures are kept in startError rather than thrown; an
                                // IllegalStateException is stored as is, and any other exception
                                // is wrapped in one.
                                try {
                                    codec.start()
                                } catch (e: IllegalStateException) {
                                    synchronized(state.lock) {
                                        state.startError = e
                                    }
                                } catch (e: Exception) {
                                    synchronized(state.lock) {
                                        state.startError =
                                            IllegalStateException(e)
                                    }
                                }
                            }
                        }
                    }
                }
            }

            8 -> {
                val helper = target as BillingHelper
                val action = payload as Runnable
                if (!CrashGuard.isDisabled(
                        BillingHelper::class.java
                    )
                ) {
                    try {
                        // fetchHistory receives a new ArrayList copied from cachedPurchases at
                        // this moment, not the cached collection itself.
                        helper.fetchHistory(
                            ArrayList<Any?>(helper.cachedPurchases),
                            action
                        )
                    } catch (t: Throwable) {
                        CrashGuard.report(t, BillingHelper::class.java)
                    }
                }
            }

            // The player must be a non-null PlayerImpl; a null player throws from the !! before
            // any message is sent.
            9 -> {
                val holder = target as PlayerHolder
                ((holder.player as PlayerImpl?)!!
                    .internal).handler.send(
                    25,
                    EventCallback(payload as EventInfo?)
                )
            }

            10 -> {
                val holder = target as PlayerHolder
                // A fresh event time is taken from the collector and passed both to sendEvent and
                // to the notifier, so the two carry the same time.
                val collector = ((holder.player as PlayerImpl?)!!.internal).collector
                val eventTime = collector.newEventTime()
                collector.sendEvent(
                    eventTime,
                    1030,
                    EventNotifier(eventTime, payload as Exception?, 10)
                )
            }

            11 -> {
                val holder = target as PlayerHolder
                // Same pattern as kind 10, with the payload read as a nullable String and a
                // different event id and notifier code.
                val collector = ((holder.player as PlayerImpl?)!!.internal).collector
                val eventTime = collector.newEventTime()
                collector.sendEvent(
                    eventTime,
                    1019,
                    EventNotifier(eventTime, payload as String?, 19)
                )
            }

            12 -> {
                val renderer = target as VideoRenderer
                // The old texture and surface are captured before being replaced so they can be
                // released once every listener has the new surface.
                val prevTexture = renderer.texture
                val prevSurface = renderer.surface
                val surfaceTexture = payload as SurfaceTexture?
                val surface = Surface(surfaceTexture)
                renderer.texture = surfaceTexture
                renderer.surface = surface
                // Every registered player is switched to the new surface before the old objects
                // are released.
                for (player in renderer.listeners) {
                    player.internal.setVideoSurface(surface)
                }
                prevTexture?.release()
                prevSurface?.release()
            }

            13 -> {
                val applicationId = target as String
                val event = payload as AppEvent
                if (!CrashGuard.isDisabled(
                        AppEventsLogger::class.java
                    )
                ) {
                    try {
                        // Serialising and sending have separate guards: a serialisation failure is
                        // reported for AppEventsLogger, and a send failure for CustomEventSender,
                        // which can also be disabled on its own.
                        val serialized =
                            EventSerializer.toList(event)
                        if (!CrashGuard.isDisabled(
                                CustomEventSender::class.java
                            )
                        ) {
                            try {
                                CustomEventSender.instance
                                    .send(
                                        EventType.CUSTOM_APP_EVENTS,
                                        applicationId,
                                        serialized
                                    )
                            } catch (t: Throwable) {
                                CrashGuard.report(t, CustomEventSender::class.java)
                            }
                        }
                    } catch (t: Throwable) {
                        CrashGuard.report(t, AppEventsLogger::class.java)
                    }
                }
            }

            14 -> {
                val controller = target as StreamController
                val timeline = payload as MediaTimeline?
                controller.activeSource =
                    if (controller.pendingSource == null) timeline else PlaceholderMediaSource(
                        -9223372036854775807L
                    )
                // activeSource is assigned before this line, so a null payload throws here after
                // the source has already changed.
                controller.contentPosition = timeline!!.durationUs()
                // Unlike kind 3, liveness here depends on lastPosition being -1 rather than on
                // isUnsetDurationAllowed.
                controller.isLive =
                    controller.lastPosition == -1L && timeline.durationUs() == -9223372036854775807L
                controller.playbackState =
                    if (!controller.isLive) {
                        1
                    } else 7
                (controller.listener as StreamListener).onUpdate(
                    timeline.isSeekable(),
                    controller.isLive,
                    controller.contentPosition
                )
                // Here the listener is always notified first, and updateState runs in addition
                // when the controller is unprepared.
                if (!controller.isPrepared) {
                    controller.updateState()
                }
            }

            15 -> {
                val listener = target as LayoutListener
                val newLayoutInfo = payload as LayoutInfo
                listener.layoutInfoConsumer.accept(newLayoutInfo)
            }

            16 -> {
                val handler = target as UriHandler
                // The pending flag is cleared before load starts, so load runs with pending
                // already false.
                handler.pending = false
                handler.load(payload as Uri)
            }

            17 -> {
                val violation = payload as StrictModeViolation
                // After logging, the violation is rethrown, so run() ends with that throwable on
                // the calling thread.
                Log.e(
                    "FragmentStrictMode",
                    "Policy violation with PENALTY_DEATH in " + target as String,
                    violation
                )
                throw violation
            }

            18 -> (target as SessionHolder).result.success(payload as Map<*, *>?)
            19 -> {
                val controller = target as PipController
                // While the activity stays in picture-in-picture mode, the controller's runnable
                // is posted again after 100 ms to check later; teardown happens only on the first
                // check that finds the mode off.
                if (controller.activity!!.isInPictureInPictureMode) {
                    controller.handler!!
                        .postDelayed(
                            controller.runnable!!,
                            100L
                        )
                } else {
                    val holder = payload as SessionHolder
                    holder.isActive = false
                    holder.mediaSession?.release()
                    holder.mediaSession = null
                    if (controller.handler != null) {
                        // Passing null removes every pending callback and message on the handler,
                        // including the re-posted check.
                        controller.handler!!.removeCallbacksAndMessages(null)
                        controller.handler = null
                    }
                    controller.runnable = null
                }
            }

            20 -> {
                FFmpegKitFlutterMethodResultHandler.b(
                    target as EventChannel.EventSink,
                    payload
                )
            }

            21 -> {
                FFmpegKitFlutterMethodResultHandler.a(
                    target as MethodChannel.Result,
                    payload
                )
            }

            22 -> {
                AppLinksPlugin.a(target as MethodChannel.Result, payload as AppLinksPlugin)
            }

            23 -> {
                UserMetadata.b(target as UserMetadata?, payload as MutableList<Any?>?)
            }

            24 -> {
                (target as JobInfoSchedulerService).jobFinished(
                    payload as JobParameters,
                    false
                )
            }

            25 -> {
                val entry = payload as Runnable
                val lock = target as ReleasableLock
                // The lock is released even when the entry throws, and the exception still leaves
                // run().
                try {
                    entry.run()
                } finally {
                    lock.release()
                }
            }

            26 -> {
                FlutterFirebaseCorePlugin.j(
                    payload as FirebaseResult,
                    target as String
                )
            }

            27 -> {
                FlutterFirebasePluginRegistry.b(
                    target as PluginDelegate,
                    payload as FirebaseResult
                )
            }

            28 -> {
                val task = target as ReconnectTask
                val newState = payload as ConnectionState
                // The new state's cleanup runs before it becomes the task's state, and onComplete
                // runs after, so both see their own side of the switch.
                newState.cleanup!!.run()
                task.state = newState
                task.onComplete!!.run()
            }

            else -> {
                val pool = target as ConnectionPool
                val task = payload as ReconnectTask
                synchronized(pool) {
                    // The snapshot is taken before the task is added, so it holds only tasks that
                    // were already active; a task already in active is notified twice.
                    val snapshot: MutableSet<ReconnectTask> = HashSet<ReconnectTask>(pool.active)
                    pool.waiting.remove(task)
                    pool.active.add(task)
                    // The keyed entry is dropped when the task has no state, no wrapper, or a
                    // Monitor that is not done; a null key skips the removal.
                    if ((task.state == null || task.state!!.wrapper == null
                                || !(task.state!!.wrapper!!.value as Monitor).isDone())
                    ) {
                        if ((task.state?.key() != null)
                        ) {
                            pool.keyed.remove(task.state?.key())
                        }
                    }
                    // The incoming task is notified first, then each task from the snapshot, all
                    // while holding the pool's monitor.
                    pool.notifyTask(task)
                    for (recheck in snapshot) {
                        pool.notifyTask(recheck)
                    }
                }
            }
        }
    }
}
