/*
 * Process-wide app Context; context() and applicationId() throw
 * UninitializedPropertyAccessException until init has run.
 */
package sdk

import android.content.Context

object AppState {
    private lateinit var appContext: Context

    // Called once by the app before any kind that reads the context runs.
    fun init(context: Context) {
        appContext = context.applicationContext
    }

    fun context(): Context = appContext

    fun applicationId(): String = appContext.packageName
}
