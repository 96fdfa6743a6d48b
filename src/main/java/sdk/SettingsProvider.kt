/*
 * Snapshot of every entry in the settings SharedPreferences; needs AppState.init first.
 */
package sdk

import android.content.Context

object SettingsProvider {
    fun current(): Map<String, *> =
        AppState.context().getSharedPreferences("settings", Context.MODE_PRIVATE).all
}
