/*
 * Realm-stored image record keyed by id, with width, height, image URL, level and mapx/mapy
 * values. The seven-argument constructor sets every field, while the empty one lets Realm build
 * instances.
 */
package com.evrarel.jalnonor.network.entity

import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class SkinImage: RealmModel {

    @PrimaryKey
    var id: String? = null
    var width: Int = 0
    var height: Int = 0
    var imageUrl: String? = null
    var level: Float = 0f
    var mapx: Int = 0
    var mapy: Int = 0

    constructor()
    constructor(
        id: String, width: Int, height: Int,
        mapx: Int, mapy: Int, level: Float, imageUrl: String
    ) {
        this.id = id
        this.width = width
        this.height = height
        this.mapx = mapx
        this.mapy = mapy
        this.level = level
        this.imageUrl = imageUrl
    }
}
