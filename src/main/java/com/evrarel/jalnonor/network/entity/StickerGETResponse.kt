/*
 * Holds two version strings and an optional list of StickerCategory records.
 */
package com.evrarel.jalnonor.network.entity

data class StickerGETResponse(
    var reqVersion: String? = null,
    var version: String? = null,
    var data: List<StickerCategory>? = null) {
}
