/*
 * Cursor paging state: start and next cursors, page size, and a fromCache flag.
 */
package com.evrarel.jalnonor.network.entity

data class Pagination(
    var startAfter: String? = null,
    var nextAfter: String? = null,
    var limit: Int = 0,
    var fromCache: Boolean = false,
)
