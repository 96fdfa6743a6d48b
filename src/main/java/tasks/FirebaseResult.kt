/*
 * Only complete changes the fields; calling it again overwrites the value.
 */
package tasks

/** A completion holder: its value, and whether it is complete. */
class FirebaseResult {
    var value: Any? = null
        private set
    var isComplete = false
        private set

    fun complete(value: Any?) {
        this.value = value
        isComplete = true
    }
}
