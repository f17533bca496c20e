/*
 * Same shape as StickerGETResponse, but its data list holds StickerArt records.
 */
package com.evrarel.jalnonor.network.entity

data class StickersGETResponse (var reqVersion: String? = null,
                                var version: String? = null,
                                var data: List<StickerArt>? = null) {
}
