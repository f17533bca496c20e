/*
 * Returns the MD5 of a string's UTF-8 bytes as 32 lowercase hex digits.
 */
package app.util2

import java.math.BigInteger
import java.security.MessageDigest

object Md5Hasher {

    fun md5(input: String): String {
        var instance = MessageDigest.getInstance("MD5")
        val digest = instance.digest(input.toByteArray(Charsets.UTF_8))
        val bigInt = BigInteger(1,digest).toString(16)
        // BigInteger drops leading zero digits, so padding restores the fixed 32-character width.
        return bigInt.padStart(32,'0')
    }

}
