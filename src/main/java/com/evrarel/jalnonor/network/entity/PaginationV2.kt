/*
 * Holds three optional string markers and a limit that defaults to zero.
 */
package com.evrarel.jalnonor.network.entity

data class PaginationV2(
    var startAfter: String? = null,
    var endBefore: String? = null,
    var nextAfter: String? = null,
    var limit: Int = 0
) {
}
