/*
 * A Realm-stored street holds its size, backgrounds, unlock and share state and unit counts, plus
 * lists of arts and backdrops. Its drawing data lives apart, as a DrawArtPath keyed by the street
 * id: drawPath reads it and uploadDrawPath writes it. Color paths are packed into flat byte arrays
 * and split back out in 12-byte records, or 8-byte records in the old format. refresh and
 * checkHasCache copy saved fields from a stored Street with the same id onto this instance.
 */
package com.evrarel.jalnonor.network.entity

import com.hwangjr.rxbus.RxBus
import com.evrarel.jalnonor.bean.DrawArtPath
import model.ColorPath
import event.AdvertAction
import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import app.migration.DrawArtMigration
import network.myart.MyArtItem

@RealmClass
open class Street : RealmModel {

    @PrimaryKey
    var id: String? = null

    var width: Int = 256
    var height: Int = 144
    var isSub: Boolean = false
    var bgUrl: String? = null
    var bgColor: String? = null
    var exploreBgUrl: String? = null
    var exploreCoverUrl: String? = null

    var isUnlock: Boolean = false
    /**
     * rightUnit counts completed units out of totalUnit; progress and progressStr are both derived
     * from this ratio.
     */
    var totalUnit: Long = 100
    var rightUnit: Long = 0
    var index: Int = 0
    var isOpenReward: Boolean = false
    var isChangePath: Boolean = false
    var lastSaveTime: Long = 0

    var hasShared: Boolean = false
    var shareRewardBrush: Int = 0
    var shareRewardBucket: Int = 0
    var shareUrl: String? = null
    var expireDate: Long = 0

    var arts: RealmList<StreetArt>? = null

    var backdrops: RealmList<Backdrop>? = null

    var pgColor: String? = null

    val drawPath: ByteArray?
        get() {
            // Finds the first DrawArtPath whose uuid equals this street's id, so the result is
            // null when nothing has been saved.
            val path = DrawArtMigration.migration().findAll(DrawArtPath::class.java) {
                it.equalTo("uuid", id)
            }.firstOrNull()

            return path?.drawPath
        }

    val progress: Int
        get() {
            // Clamps so nonzero work never shows 0 and unfinished work never shows 100: 1 of 1000
            // gives 0.1 and becomes 1, while 99999 of 100000 gives 99.999 and becomes 99.
            var p = rightUnit.toFloat() / totalUnit  * 100
            if (p < 1f && rightUnit != 0L) {
                p = 1f
            } else if (p > 99.99f && rightUnit != totalUnit) {
                p = 99f
            }

            return p.toInt()
        }

    val progressStr: String
        get() {
            // Same clamping at two decimals: 1 of 100000 gives 0.001 and becomes 0.01, shown as
            // "0.01", while 50 of 100 is whole and shown as "50".
            var p = rightUnit.toFloat() / totalUnit  * 100
            if (p < 0.01f && rightUnit != 0L) {
                p = 0.01f
            }

            if (p > 99.99f && rightUnit != totalUnit) {
                p = 99.99f
            }

            return if (p.toInt().toFloat() == p) {
                String.format("%.0f", p)
            } else {
                String.format("%.2f", p)
            }
        }

    constructor()

    constructor(id: String, width: Int, height: Int, isSub: Boolean, bgUrl: String, bgColor: String, exploreBgUrl: String, exploreCoverUrl: String, backdrops: RealmList<Backdrop>, pgColor: String, arts: RealmList<StreetArt>) {

        this.id = id
        this.width = width
        this.height = height
        this.isSub = isSub
        this.bgUrl = bgUrl
        this.bgColor = bgColor
        this.exploreBgUrl = exploreBgUrl
        this.exploreCoverUrl = exploreCoverUrl
        this.backdrops = backdrops
        this.pgColor = pgColor
        this.arts = arts
    }

    fun convertPathsToByteArray(paths: List<ColorPath>): ByteArray? {
        // Empty input yields null rather than an empty array.
        if (paths.isEmpty()) return null

        // Concatenates every path's bytes in list order, so the decoders below can split them back
        // at fixed record widths.
        val byteList = paths.flatMapTo(ArrayList<Byte>(), { it.bytes })
        return byteList.toByteArray()
    }

    fun getColorPathsFromByteArray(byteArray: ByteArray): ArrayList<ColorPath> {
        val paths = ArrayList<ColorPath>()
        var i = 0
        // Expects a length that is a multiple of 12; 24 bytes give records at 0 and 12, two paths.
        while (i < byteArray.size-1) {
            val byteList = mutableListOf(byteArray[i], byteArray[i+1], byteArray[i+2], byteArray[i+3], byteArray[i+4], byteArray[i+5], byteArray[i+6], byteArray[i+7], byteArray[i+8], byteArray[i+9], byteArray[i+10], byteArray[i+11])
            paths.add(ColorPath(byteList, true))
            i += 12
        }
        return paths
    }

    fun getColorPathsFromByteArrayOld(byteArray: ByteArray): ArrayList<ColorPath> {
        val paths = ArrayList<ColorPath>()
        var i = 0
        while (i < byteArray.size-1) {
            // Older layout with 8-byte records, built with the flag false; 16 bytes give two
            // paths.
            val byteList = mutableListOf(byteArray[i], byteArray[i+1], byteArray[i+2], byteArray[i+3], byteArray[i+4], byteArray[i+5], byteArray[i+6], byteArray[i+7])
            paths.add(ColorPath(byteList, false))
            i += 8
        }
        return paths
    }

    // region refresh

    fun refresh() {
        // Copies only the unit counts and leaves this instance unchanged when no stored street
        // matches.
        val street = DrawArtMigration.migration().findAll(Street::class.java) { it.equalTo("id", id) }.firstOrNull()
        street?.let {
            this.totalUnit = it.totalUnit
            this.rightUnit = it.rightUnit
        }
    }

    fun refreshDrawArts() {
        arts?.forEach { it.refreshDrawArt() }
    }

    fun checkHasCache() {
        val street = DrawArtMigration.migration().findAll(Street::class.java) { _query -> _query.equalTo("id", id) }.firstOrNull()

        // With no stored copy, each art whose drawArt has a draw cache is announced on
        // "MY_ART_NEED_REFRESH". Otherwise unlock, progress, share and expiry fields are taken
        // from the stored copy.
        if (street == null) {
            arts?.forEach { streetArt ->
                streetArt.drawArt?.let {
                    if (it.hasDrawCache) {
                        RxBus.get().post("MY_ART_NEED_REFRESH", MyArtItem(MyArt( streetArt.id,  streetArt.imageUrl,  streetArt.type,"normal", streetArt, streetArt.drawArt)))
                    }
                }
            }

        } else {
            this.isUnlock = street.isUnlock
            this.totalUnit = street.totalUnit
            this.rightUnit = street.rightUnit
            this.hasShared = street.hasShared
            this.shareRewardBrush = street.shareRewardBrush
            this.shareRewardBucket = street.shareRewardBucket
            this.shareUrl = street.shareUrl
            this.expireDate = street.expireDate
        }
    }

    // endregion

    fun uploadDrawPath(byteArray: ByteArray?) {
        val migration = DrawArtMigration.migration()
        // Wraps the bytes in a new DrawArtPath keyed by this id, the same key drawPath queries.
        val path = DrawArtPath()
        path.uuid = id
        path.drawPath = byteArray
        migration.save(path)
    }

    class StreetUnitChangedEvent(val street: Street?) : AdvertAction
}
