// Stand-in for Crashlytics' user metadata: keeps the entries that it is given.
package com.google.firebase.crashlytics.internal.metadata

class UserMetadata {
    var entries: List<Any?>? = null

    companion object {
        fun b(metadata: UserMetadata?, list: MutableList<Any?>?) {
            metadata!!.entries = list
        }
    }
}
