/*
 * Opens a Uri with an ACTION_VIEW intent; pending is a flag that kind 16 clears.
 */
package links

import android.content.Context
import android.content.Intent
import android.net.Uri

class UriHandler(private val context: Context) {
    var pending = false

    fun load(uri: Uri) {
        // NEW_TASK lets a context that is not an Activity, such as the Application, start it.
        context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
