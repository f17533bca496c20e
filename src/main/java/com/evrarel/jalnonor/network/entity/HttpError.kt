/*
 * Holds an HTTP status code and an optional error message.
 */
package com.evrarel.jalnonor.network.entity

data class HttpError(
    var httpCode: Int = 0,
    var message: String? = null
)
