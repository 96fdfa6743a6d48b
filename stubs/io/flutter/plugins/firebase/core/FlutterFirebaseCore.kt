// Stand-in for the Firebase core Flutter plugin: completes results from what it is handed.
package io.flutter.plugins.firebase.core

import registry.PluginDelegate
import tasks.FirebaseResult

object FlutterFirebaseCorePlugin {
    /** Completes the result for the named app. */
    fun j(result: FirebaseResult, appName: String) {
        result.complete(mapOf("name" to appName))
    }
}

object FlutterFirebasePluginRegistry {
    fun b(delegate: PluginDelegate, result: FirebaseResult) {
        result.complete(delegate.pluginConstants())
    }
}
