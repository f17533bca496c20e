/*
 * Immutable holder pairing a version string with its message text.
 */
package com.evrarel.jalnonor.bean

data class ForceVersion(
    val version: String,
    val message: String
)
