package com.evrarel.jalnonor.network.entity

/**
 * Unlike ListResponse this class is open and can be subclassed. It pages with PaginationV2.
 */
open class ListResponseV2<E>(
    var pagination: PaginationV2?,
    var data: List<E>?
)
