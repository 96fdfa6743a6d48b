/*
 * Hashes bytes with a MessageDigest algorithm named at run time.
 */
package hashing

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Hashing {
    /** The digest as lowercase hex, or null when the platform lacks the algorithm. */
    fun digest(algorithm: String, bytes: ByteArray): String? =
        try {
            // %02x prints each signed Byte as two digits: byte -1 gives ff, byte 10 gives 0a.
            MessageDigest.getInstance(algorithm).digest(bytes).joinToString("") { "%02x".format(it) }
        } catch (e: NoSuchAlgorithmException) {
            null
        }
}
