/*
 * Realm-stored description of one street artwork: its size, map position, level, type, image path
 * and optional skins. The ratio and drawArt fields are kept only in memory. drawArt is matched to
 * this entry through its uuid, which equals id. The image path is turned into an asset path
 * through StreetAssets.
 */
package com.evrarel.jalnonor.network.entity

import app.migration.DrawArtMigration
import app.util2.StreetAssets
import com.evrarel.jalnonor.bean.DrawArt
import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class StreetArt: RealmModel {
    @PrimaryKey
    var id: String? = null

    var index: Int = 0
    var width: Int = 0
    var height: Int = 0
    var mapx: Int = 0
    var mapy: Int = 0

    var level: Float = 0f
    var type: String? = null
    var imageUrl: String? = null

    var skins: RealmList<SkinImage>? = null

    /**
     * Realm does not store this field, so it starts at 1 on each new instance.
     */
    @Ignore
    var ratio: Float = 1f

    /**
     * Realm does not store this field; either a constructor or refreshDrawArt fills it.
     */
    @Ignore
    var drawArt: DrawArt? = null

    /**
     * Sets every stored field except index, which stays 0, and also sets the in-memory drawArt.
     */
    constructor(id: String, width: Int, height: Int,
                     mapx: Int, mapy: Int, level: Float,
                     type: String, imageUrl: String,
                     skins: RealmList<SkinImage>? = null,
                     drawArt: DrawArt?) {
        this.id = id
        this.width = width
        this.height = height
        this.mapx = mapx
        this.mapy = mapy
        this.level = level
        this.type = type
        this.imageUrl = imageUrl
        this.skins = skins
        this.drawArt = drawArt
    }

    constructor(id: String, width: Int, height: Int,
                     mapx: Int, mapy: Int, level: Float,
                     type: String, imageUrl: String,
                     drawArt: DrawArt?) {
        this.id = id
        this.width = width
        this.height = height
        this.mapx = mapx
        this.mapy = mapy
        this.level = level
        this.type = type
        this.imageUrl = imageUrl
        this.skins = skins
        this.drawArt = drawArt
    }

    /**
     * Realm needs this no-argument constructor to create instances.
     */
    constructor()


    /**
     * Takes the first DrawArt whose uuid equals id from the DrawArtMigration realm. If none is
     * found, it attaches a new DrawArt carrying that id, so drawArt is non-null afterwards.
     */
    fun refreshDrawArt() {
        val realm = DrawArtMigration.realm
        val obj = realm.findAll(DrawArt::class.java) {
                    it.equalTo("uuid", id)
                }.firstOrNull()
        this.drawArt = obj ?: DrawArt().apply {
            uuid = id
        }
    }

    /**
     * A null imageUrl reaches StreetAssets as an empty string.
     */
    fun getImageUrlByAssets(): String {
        return StreetAssets.buildAssetPath(imageUrl ?: "")
    }

}
