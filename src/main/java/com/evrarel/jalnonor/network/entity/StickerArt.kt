/*
 * Realm-stored sticker record keyed by id, whose constructor parameters are all stored. Realm
 * ignores width, height and isStickerClick, so each loaded instance starts at 0, 0 and true.
 */
package com.evrarel.jalnonor.network.entity

import io.realm.RealmModel
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

/**
 * Every parameter has a default, so Kotlin also emits the no-argument constructor Realm needs.
 */
@RealmClass
open class StickerArt(
        @PrimaryKey
        var id: String? = null,
        var category: String? = null,
        var title: String? = null,
        var type: String? = null,
        var imageUrl: String? = null,
        var tags: String? = null,
        var style: String? = null,
        var newValidDate: String? = null,
        var size: Int = 0
): RealmModel {

    @Ignore
    var width: Int = 0
    @Ignore
    var height: Int = 0
    @Ignore
    var isStickerClick = true
}
