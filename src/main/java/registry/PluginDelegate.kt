/*
 * Supplies plugin constants; kind 27 completes a FirebaseResult with them.
 */
package registry

/** Implemented by the caller; the registry completes a result with its answer. */
interface PluginDelegate {
    fun pluginConstants(): Any?
}
