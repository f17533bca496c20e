package com.evrarel.jalnonor.network.entity

/**
 * Unlike ListResponse this class is open and can be subclassed. It pages with PaginationV2.
 * Covariant, so any page is a ListResponseV2<Any> for the pagers.
 */
open class ListResponseV2<out E>(
    var pagination: PaginationV2?,
    var data: List<@UnsafeVariance E>?
)
