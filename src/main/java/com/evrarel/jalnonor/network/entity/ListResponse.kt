/*
 * Wraps one page of items together with its Pagination cursor.
 */
package com.evrarel.jalnonor.network.entity

data class ListResponse<E>(
    var pagination: Pagination?,
    var data: List<E>?
)
