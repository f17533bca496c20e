/*
 * Plain data holder pairing a version string with a message; both nullable.
 */
package com.evrarel.jalnonor.network.entity

data class ForceVersion(
    val version: String? = null,
    val message: String? = null
)
