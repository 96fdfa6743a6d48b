// Stand-in for the app_links Flutter plugin: holds the latest link that it received.
package com.example.app_links

import io.flutter.plugin.common.MethodChannel

class AppLinksPlugin {
    var latestLink: String? = null

    companion object {
        fun a(result: MethodChannel.Result, plugin: AppLinksPlugin) {
            result.success(plugin.latestLink)
        }
    }
}
