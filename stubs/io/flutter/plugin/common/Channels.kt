// Stand-in for Flutter's platform channels: only the answer interfaces that this library calls.
package io.flutter.plugin.common

/**
 * Only success is declared here, while Flutter's Result also declares error and notImplemented,
 * and its EventSink also declares error and endOfStream.
 */
class MethodChannel {
    interface Result {
        fun success(result: Any?)
    }
}

class EventChannel {
    interface EventSink {
        fun success(event: Any?)
    }
}
