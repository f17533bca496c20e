/*
 * Holds paging cursors and a mode; isStartAfterEmpty treats a null or empty startAfter as empty.
 */
package app.art

data class RequestPagination(
    var startAfter: String? = null,
    var endBefore: String? = null,
    var mode: Int = 1
) {
    fun isStartAfterEmpty(): Boolean {
        val v = startAfter
        if (v == null) return true
        return v.isEmpty()
    }
}
