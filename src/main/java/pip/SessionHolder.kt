/*
 * Picture-in-picture holders: SessionHolder keeps the channel result, an active flag and a media
 * session; PipController keeps the activity plus the Handler and Runnable that kind 19 uses.
 */
package pip

import android.app.Activity
import android.media.session.MediaSession
import android.os.Handler
import io.flutter.plugin.common.MethodChannel

class SessionHolder(val result: MethodChannel.Result) {
    var isActive = false
    var mediaSession: MediaSession? = null
}

class PipController(var activity: Activity?) {
    var handler: Handler? = null
    var runnable: Runnable? = null
}
