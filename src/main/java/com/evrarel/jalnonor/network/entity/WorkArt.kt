/*
 * Realm-stored artwork record with type, style, image path and a size that defaults to 50; Realm
 * does not store drawArt. Most constructors fill type "normal" and style "full" when these are not
 * given. refreshDrawArt attaches the DrawArt whose uuid equals id, or a new DrawArt carrying that
 * id.
 */
package com.evrarel.jalnonor.network.entity

import app.migration.DrawArtMigration
import com.evrarel.jalnonor.bean.DrawArt
import io.realm.RealmModel
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class WorkArt: RealmModel {
    @PrimaryKey
    var id: String? = null

    var type: String? = null
    var imageUrl: String? = null
    var size: Int = 50
    var style: String? = null

    @Ignore
    var drawArt: DrawArt? = null

    /**
     * Realm needs this constructor; it leaves type, style and imageUrl null.
     */
    constructor(): super()
    constructor(id: String): super() {
        this.id = id
        this.type = "normal"
        this.style = "full"
    }

    constructor(id: String, size: Int, type: String = "normal") {
        this.id = id
        this.size = size
        this.type = type
        this.style = "full"
    }

    constructor(id: String, imageUrl: String) : super() {
        this.id = id
        this.type = "normal"
        this.style = "full"
        this.imageUrl = imageUrl
    }

    /**
     * The only constructor that sets drawArt; size stays 50 and imageUrl stays null.
     */
    constructor(id: String, type: String, style: String, drawArt: DrawArt) {
        this.id = id
        this.type = type
        this.style = style
        this.drawArt = drawArt
    }

    fun refreshDrawArt() {
        val realm = DrawArtMigration.realm
        val obj = realm.findAll(DrawArt::class.java) {
                    it.equalTo("uuid", id)
                }.firstOrNull()
        this.drawArt = obj ?: DrawArt().apply {
            uuid = id
        }
    }
}
