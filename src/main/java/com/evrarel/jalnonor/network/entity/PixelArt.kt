/*
 * Realm-stored art record keyed by id, holding type, style and image URL, plus an in-memory
 * DrawArt. The one- and two-argument constructors set type to "normal" and style to "full".
 * refreshDrawArt fills drawArt by matching its uuid to this id.
 */
package com.evrarel.jalnonor.network.entity

import app.migration.DrawArtMigration
import com.evrarel.jalnonor.bean.DrawArt
import io.realm.RealmModel
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class PixelArt: RealmModel {

    @PrimaryKey
    var id: String? = null
    var type: String? = null
    var imageUrl: String? = null
    var style: String? = null
    /**
     * Realm ignores this field, so it stays null after loading until refreshDrawArt or the
     * four-argument constructor sets it.
     */
    @Ignore
    var drawArt: DrawArt? = null

    /**
     * Realm needs this no-argument constructor to build instances.
     */
    constructor()
    constructor(id: String) {
        this.id = id
        this.type = "normal"
        this.style = "full"
    }

    constructor(id: String, imageUrl: String) {
        this.id = id
        this.type = "normal"
        this.style = "full"
        this.imageUrl = imageUrl
    }

    constructor(id: String, type: String, style: String, drawArt: DrawArt) {
        this.id = id
        this.type = type
        this.style = style
        this.drawArt = drawArt
    }

    // Loads the stored DrawArt whose uuid matches this id, or creates a new one
    fun refreshDrawArt() {
        var art = DrawArtMigration.get().query<DrawArt>(DrawArt::class.java) {
            it.equalTo("uuid", id)
        }.firstOrNull()
        // Nothing here saves the new DrawArt, so a later refresh without saving builds another
        // one.
        if (art == null) art = DrawArt().apply { uuid = id }
        drawArt = art
    }
}
