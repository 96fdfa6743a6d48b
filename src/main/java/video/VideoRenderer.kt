/*
 * Holds the SurfaceTexture, its Surface and the players that kind 12 points at each new Surface.
 */
package video

import android.graphics.SurfaceTexture
import android.view.Surface
import playback.PlayerImpl
import java.util.concurrent.CopyOnWriteArrayList

class VideoRenderer {
    var texture: SurfaceTexture? = null
    var surface: Surface? = null
    val listeners = CopyOnWriteArrayList<PlayerImpl>()
}
