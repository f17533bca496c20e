/*
 * Response body holding a nullable list of Street entries and version strings.
 */
package com.evrarel.jalnonor.network.entity

data class StreetsGETResponse (
        var reqVersion: String? = null,
        var version: String? = null,
        var data: List<Street>? = null
)
