/*
 * Realm entry for one challenge artwork whose drawing state is a DrawArt kept only in memory;
 * refreshDrawArt loads it and updateDrawArt writes it back.
 */
package com.evrarel.jalnonor.network.entity

import app.migration.DrawArtMigration
import com.evrarel.jalnonor.bean.DrawArt
import io.realm.RealmModel
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class ChallengeArt(
    @PrimaryKey
    var id: String? = null,
    var imageUrl: String? = null,
    var type: String? = null,
    var style: String? = null,
    @Ignore
    var drawArt: DrawArt? = null
) : RealmModel {

    fun refreshDrawArt() {
        // Takes the DrawArt whose uuid equals this id, else a new one carrying this id that is not
        // saved here.
        drawArt = DrawArtMigration.realm.query(DrawArt::class.java) { it.equalTo("uuid", id) }.firstOrNull() ?: DrawArt().apply {
            uuid = this@ChallengeArt.id
        }
    }

    fun updateDrawArt() {
        val dart = drawArt ?: return
        DrawArtMigration.realm.save(dart)
    }
}
