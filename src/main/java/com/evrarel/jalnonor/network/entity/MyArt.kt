/*
 * Persists an artwork record in Realm and attaches its drawing data on demand. Fields marked
 * @Ignore are kept only in memory. updateDrawArt saves nothing unless drawArt was set, either
 * through the constructor or by refreshDrawArt.
 */
package com.evrarel.jalnonor.network.entity

import com.evrarel.jalnonor.bean.DrawArt
import app.migration.DrawArtMigration
import io.realm.RealmModel
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

/**
 * 我的作品
 */
@RealmClass
open class MyArt(
    @PrimaryKey var id: String? = null,
    var imageUrl: String? = null,
    var type: String? = null,
    var style: String? = null,
    @Ignore var entity: Any? = null,
    @Ignore var drawArt: DrawArt? = null,
) : RealmModel {

    @Ignore
    var height: Int = 0

    @Ignore
    var width: Int = 0

    @Ignore
    var isStickerClick: Boolean = true

    /**
     * 刷新绘图数据
     */
    fun refreshDrawArt() {
        // Looks up the DrawArt whose uuid equals this id, and the first match wins.
        var item = DrawArtMigration.getInstance()
            .query(DrawArt::class.java) { it.equalTo("uuid", id) }
            .firstOrNull()

        // No drawing is saved yet, so a fresh one is started and tied to this artwork's id.
        if (item == null) {
            item = DrawArt()
            item.uuid = id
        }

        drawArt = item
    }

    /**
     * 更新绘图数据
     */
    fun updateDrawArt() {
        // Does nothing while drawArt is null.
        drawArt?.let {
            DrawArtMigration.getInstance().save(it)
        }
    }
}
