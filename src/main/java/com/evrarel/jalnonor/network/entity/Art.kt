/*
 * Realm-stored artwork record that also carries a DrawArt, which Realm does not store because of
 * @Ignore. refreshDrawArt must run before updateDrawArt or checkHasCache, since both read the
 * drawArt field and do nothing useful while it is null.
 */
package com.evrarel.jalnonor.network.entity

import android.text.format.DateFormat
import com.hwangjr.rxbus.RxBus
import com.evrarel.jalnonor.bean.DrawArt
import app.migration.DrawArtMigration
import network.myart.MyArtItem
import io.realm.RealmModel
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import java.util.Date

@RealmClass
open class Art(
    @PrimaryKey
    var id: String? = null,
    var title: String? = null,
    var imageUrl: String? = null,
    var tags: String? = null,
    var type: String? = null,
    var style: String? = null,
    var createTime: Long = 0,
    var newValidDate: String? = null,
    @Ignore
    var drawArt: DrawArt? = null
): RealmModel {

    // newValidDate holds a "start~end" date range in yyyy-MM-dd form
    fun isNewTag(): Boolean {
        if (newValidDate.isNullOrEmpty()) return false

        val newTime = newValidDate?.split('~') ?: return false
        if (newTime.size != 2) return false

        val today = DateFormat.format("yyyy-MM-dd", Date()).toString()
        // Both ends are inclusive, and zero-padded yyyy-MM-dd strings compare in the same order as
        // the dates they stand for.
        return today >= newTime[0] && today <= newTime[1]
    }

    fun refreshDrawArt() {
        // Finds the stored DrawArt whose uuid equals this art's id. When none exists, an unsaved
        // one with that uuid is made, so drawArt is never null afterward.
        drawArt = DrawArtMigration.instance.queryList(DrawArt::class.java) { it.equalTo("uuid", id) }.firstOrNull()
        if (drawArt == null) {
            drawArt = DrawArt().apply {
                uuid = this@Art.id
            }
        }
    }

    fun updateDrawArt() {
        drawArt?.apply {
            DrawArtMigration.instance.update(this)
        }
    }

    fun checkHasCache() {
        // The event is posted only when this Art is not stored yet but its drawing already has a
        // cache.
        val cached = DrawArtMigration.instance.queryList(Art::class.java) { query -> query.equalTo("id", id) }.firstOrNull()
        if (cached == null
            && drawArt?.hasDrawCache == true) {
            RxBus.get()
                .post("MY_ART_NEED_REFRESH", MyArtItem(MyArt(id, imageUrl, type, style, this, drawArt)))
        }
    }


}
