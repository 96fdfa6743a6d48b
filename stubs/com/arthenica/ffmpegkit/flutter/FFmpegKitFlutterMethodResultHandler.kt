// Stand-in for the FFmpegKit Flutter plugin's result handler: hands values to Flutter's channels.
package com.arthenica.ffmpegkit.flutter

import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

object FFmpegKitFlutterMethodResultHandler {
    fun a(result: MethodChannel.Result, value: Any?) {
        result.success(value)
    }

    fun b(sink: EventChannel.EventSink, value: Any?) {
        sink.success(value)
    }
}
