/*
 * Hashes a string's UTF-8 bytes with SHA-256 and returns 64 lowercase hex characters.
 */
package app.util2

import java.security.MessageDigest

object Sha256Hasher {

    private fun toHex(bs: ByteArray): String {
        val builder = StringBuilder()

        bs.forEach { b ->
            val h = Integer.toHexString(0xFF and b.toInt())
            if (h.length == 1) builder.append("0")
            builder.append(h)
        }

        return builder.toString()
    }

    fun sha256(src: String): String {
        var instance = MessageDigest.getInstance("SHA-256")
        val digest = instance.digest(src.toByteArray(Charsets.UTF_8))
        return toHex(digest)
    }

}
