/*
 * Treats a tap as a duplicate when it comes within 600 ms of the last accepted one; repeating the
 * previous non-empty tag is never a duplicate and restarts the window.
 */
package app.util2

object ClickDebouncer {
    private var lastCallTime: Long = 0L
    private const val TAP_TIMEOUT = 600L
    private var lastTag: String = ""

    fun isDuplicateTap(tag: String = ""): Boolean {
        val now = System.currentTimeMillis()
        if (tag.isNotEmpty() && lastTag.isNotEmpty() && tag == lastTag) {
            lastCallTime = now
            return false
        }

        lastTag = tag
        if (now - lastCallTime < 0) lastCallTime = 0L
        val result = (now - lastCallTime) <= TAP_TIMEOUT
        if (!result) {
            lastCallTime = now
        }
        return result
    }
}
