/*
 * Realm-stored backdrop image with a size, a map position and a level. The empty primary
 * constructor meets Realm's need for a no-argument constructor.
 */
package com.evrarel.jalnonor.network.entity

import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass
open class Backdrop(): RealmModel {
    /**
     * Calls this() first, so every field gets its default before being overwritten.
     */
    constructor(width: Int, height: Int, mapx: Int, mapy: Int, level: Float, imageUrl: String): this() {
        this.width = width
        this.height = height
        this.mapx = mapx
        this.mapy = mapy
        this.level = level
        this.imageUrl = imageUrl
    }

    var width: Int = 0
    var height: Int = 0
    var mapx: Int = 0
    var mapy: Int = 0
    var level: Float = 0.0f
    var imageUrl: String? = null
}
