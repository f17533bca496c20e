/*
 * Realm-backed challenge holding ChallengeArt entries, with helpers that count completed and
 * non-secret entries, announce cached drawings on the RxBus and test a date range. Each entry's
 * drawArt is not stored by Realm, so refreshDrawArts must run before checkHasCache or the counts,
 * or every entry looks undrawn.
 */
package com.evrarel.jalnonor.network.entity

import com.hwangjr.rxbus.RxBus
import app.migration.DrawArtMigration
import network.myart.MyArtItem
import android.text.format.DateFormat
import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import java.util.Date

@RealmClass
open class Challenge(
    @PrimaryKey
    var id: String? = null,
    var title: String? = null,
    var index: Int = 0,
    var bgColors: RealmList<String>? = null,
    var shadowColor: String? = null,
    var coverImageUrl: String? = null,
    var newValidDate: String? = null,
    var arts: RealmList<ChallengeArt>? = null
) : RealmModel {

    /**
     * Posts a MY_ART_NEED_REFRESH event for each entry whose DrawArt has a draw cache, but only
     * while no Challenge with this id is stored; null arts posts nothing.
     */
    fun checkHasCache() {
        val exists = DrawArtMigration.realm.query(Challenge::class.java) { query ->
            query.equalTo("id", id)
        }.firstOrNull()
        if (exists != null) return

        for (cArt in arts ?: return) {
            val item = cArt.drawArt ?: continue
            if (!item.hasDrawCache) continue

            val art = MyArt(
                cArt.id,
                cArt.imageUrl,
                cArt.type,
                cArt.style,
                cArt,
                cArt.drawArt
            )
            RxBus.get().post("MY_ART_NEED_REFRESH", MyArtItem(art))
        }
    }

    fun refreshDrawArts() {
        for (cArt in arts ?: return) {
            cArt.refreshDrawArt()
        }
    }

    /**
     * Like getCompleteCount but skips "secret" entries: one completed secret and one completed
     * normal entry give 1 here and 2 there.
     */
    fun getCompleteCountOnlyArt(): Int {
        var result = 0
        for (cArt in arts ?: return result) {
            val item = cArt.drawArt ?: continue
            if (item.drawCompleted && "secret" != cArt.type) ++result
        }

        return result
    }

    /**
     * Counts non-secret entries whether or not their DrawArt is loaded.
     */
    val countOnlyArt: Int
        get() {
            var result = 0
            for (cArt in arts ?: return result) {
                if ("secret" != cArt.type) ++result
            }

            return result
        }

    fun getCompleteCount(): Int {
        var result = 0

        for (cArt in arts ?: return result) {
            val item = cArt.drawArt ?: continue
            if (item.drawCompleted) ++result
        }

        return result
    }

    /**
     * New Tag: yyyy-MM-dd~yyyy-MM-dd
     */
    fun isNewTag(): Boolean {
        val tag = newValidDate ?: return false
        if (tag.isEmpty()) return false
        val tags = tag.split('~')
        if (tags.size != 2) return false
        val now = DateFormat.format("yyyy-MM-dd", Date()).toString()
        // String comparison works because zero-padded yyyy-MM-dd sorts in date order; both bounds
        // are inclusive, and a value without exactly one '~' returns false above.
        val checkAfter = now >= tags[0]
        val checkBefore = now <= tags[1]
        return checkAfter && checkBefore
    }
}
