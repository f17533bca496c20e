/*
 * Realm entry for one daily artwork, paired with an in-memory DrawArt as ChallengeArt is, that
 * announces cached drawings on the RxBus. checkHasCache loads the DrawArt itself when missing, so
 * no prior refreshDrawArt call is needed.
 */
package com.evrarel.jalnonor.network.entity

import com.hwangjr.rxbus.RxBus
import app.migration.DrawArtMigration
import network.myart.MyArtItem
import android.text.format.DateFormat
import com.evrarel.jalnonor.bean.DrawArt
import io.realm.RealmModel
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import java.util.Date

@RealmClass
open class DayArt(
    @PrimaryKey
    var id: String? = null,
    var title: String? = null,
    var imageUrl: String? = null,
    var style: String? = null,

    @Ignore
    var drawArt: DrawArt? = null
) : RealmModel {
    fun checkHasCache() {

        if (drawArt == null) {
            refreshDrawArt()
        }

        // Stops when an Art row with this id is stored or there is no draw cache; otherwise the
        // posted MyArt is typed "advanced" for today's art and "subscription" otherwise.
        val exists = DrawArtMigration.realm.query(Art::class.java) { query ->
            query.equalTo("id", id)
        }.firstOrNull()
        if (exists != null) return
        val item = drawArt ?: return
        if (!item.hasDrawCache) return

        val art = MyArt(id, imageUrl, if (isToday) "advanced" else "subscription", style, this, drawArt)
        RxBus.get().post("MY_ART_NEED_REFRESH", MyArtItem(art))
    }

    val isToday: Boolean
        get() {
            val now = Date()
            val date20190201 = Date(1548993600000L)
            val todayDateString = DateFormat.format("yyyy-MM-dd", now).toString()
            // Before this moment the first daily art counts as today's
            val todyDateString = if (now.before(date20190201)) "2019-02-01" else todayDateString
            return id == todyDateString
        }

    fun refreshDrawArt() {
        drawArt = DrawArtMigration.realm.query(DrawArt::class.java) { it.equalTo("uuid", id) }.firstOrNull() ?: DrawArt().apply {
            uuid = this@DayArt.id
        }
    }

    fun updateDrawArt() {
        val dart = drawArt ?: return
        DrawArtMigration.realm.save(dart)
    }
}
