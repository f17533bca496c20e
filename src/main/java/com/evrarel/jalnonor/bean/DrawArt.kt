/*
 * Persists one artwork's per-user state in Realm, keyed by uuid, and converts its colour data
 * between object lists and flat byte arrays. The companion writes ColorPath and ColorPool lists as
 * concatenated bytes and reads them back as fixed-width records: 12 bytes for current paths, 8 for
 * older paths and 16 for pools. Those bytes are stored apart from the art, in DrawArtPath and
 * DrawArtPool records with the same uuid, through drawPath/drawPool and
 * uploadDrawPath/uploadDrawPool. Saving runs on the io scheduler and, in update, posts a
 * "draw-changed" event on the main thread once the save completes. Equality and hashing depend on
 * uuid alone.
 */
package com.evrarel.jalnonor.bean

import android.text.TextUtils
import app.migration.DrawArtMigration
import event.AdvertAction
import app.util2.AppStorage
import com.hwangjr.rxbus.RxBus
import model.ColorPath
import model.ColorPool
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.realm.RealmModel
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import java.io.File
import org.json.JSONArray

@RealmClass
open class DrawArt: RealmModel {
    companion object {
        const val KEY_UUID = "uuid"
        const val KEY_DRAW_COMPLETED = "drawCompleted"
        const val KEY_UPDATE_TIME = "updateDate"

        /**
         * Appends each path's bytes in list order, so the result is only as readable as the
         * per-path widths the readers below expect; an empty list gives null, not an empty array.
         */
        fun convertPathsToByteArray(paths: List<ColorPath>): ByteArray? {
            return if (paths.isNotEmpty()) {
                val trailList = mutableListOf<Byte>()
                for (it in paths) {
                    trailList.addAll(it.bytes)
                }
                trailList.toByteArray()
            } else null
        }

        /**
         * Same concatenation for pools, which getColorPoolsFromByteArray reads back as 16-byte
         * records; empty input gives null.
         */
        fun convertPoolsToByteArray(paths: List<ColorPool>): ByteArray? {
            return if (paths.isNotEmpty()) {
                val trailList = mutableListOf<Byte>()
                for (it in paths) {
                    trailList.addAll(it.bytes)
                }
                trailList.toByteArray()
            } else null
        }

        /**
         * Builds the same byte sequence as convertPathsToByteArray but returns the list itself,
         * skipping the copy into an array.
         */
        fun convertPathsToByteList(paths: List<ColorPath>): List<Byte>? {
            return if (paths.isNotEmpty()) {
                val trailList = mutableListOf<Byte>()
                for (it in paths) {
                    trailList.addAll(it.bytes)
                }
                trailList
            } else null
        }

        /**
         * Slices the array into consecutive 12-byte records, so the length must be a multiple of
         * 12: 24 bytes give paths from offsets 0 and 12, while an empty or one-byte array gives an
         * empty list.
         */
        fun getColorPathsFromByteArray(byteArray: ByteArray): ArrayList<ColorPath> {
            val colorPathList = arrayListOf<ColorPath>()
            val count = 12
            var index = 0
            while (index < byteArray.size - 1) {
                val list = arrayListOf(
                    byteArray[index],
                    byteArray[index+1],
                    byteArray[index+2],
                    byteArray[index+3],
                    byteArray[index+4],
                    byteArray[index+5],
                    byteArray[index+6],
                    byteArray[index+7],
                    byteArray[index+8],
                    byteArray[index+9],
                    byteArray[index+10],
                    byteArray[index+11])
                index += count
                // This reader passes true as the second ColorPath argument, while the 8-byte
                // reader passes false.
                colorPathList.add(ColorPath(list, true))
            }
            return colorPathList
        }

        /**
         * Reads 8-byte records the same way, for example 16 bytes giving paths from offsets 0 and
         * 8.
         */
        fun getColorPathsFromByteArrayOld(byteArray: ByteArray): ArrayList<ColorPath> {
            val colorPathList = arrayListOf<ColorPath>()
            val count = 8
            var index = 0
            while (index < byteArray.size - 1) {
                val list = arrayListOf(
                    byteArray[index],
                    byteArray[index+1],
                    byteArray[index+2],
                    byteArray[index+3],
                    byteArray[index+4],
                    byteArray[index+5],
                    byteArray[index+6],
                    byteArray[index+7])
                index += count
                colorPathList.add(ColorPath(list, false))
            }
            return colorPathList
        }

        /**
         * Expects a JSON array of objects, each handed to ColorPath(JSONObject); an empty string
         * gives an empty list.
         */
        fun getColorPathsFromTrailStr(content: String): ArrayList<ColorPath> {
            val list = arrayListOf<ColorPath>()
            try {
                if (!TextUtils.isEmpty(content)) {
                    val jsonArray = JSONArray(content)
                    val count = jsonArray.length()
                    for (i in 0 until count) {
                        val jsonObject = jsonArray.getJSONObject(i)
                        list.add(ColorPath(jsonObject))
                    }
                }
            }catch (ee: Exception) {
                ee.printStackTrace()
            }
            return list
        }

        /**
         * Reads 16-byte pool records, for example 32 bytes giving pools from offsets 0 and 16.
         */
        fun getColorPoolsFromByteArray(byteArray: ByteArray): ArrayList<ColorPool> {
            val colorPoolList = arrayListOf<ColorPool>()
            val count = 16
            var index = 0
            while (index < byteArray.size - 1) {
                val list = arrayListOf(
                    byteArray[index],
                    byteArray[index+1],
                    byteArray[index+2],
                    byteArray[index+3],
                    byteArray[index+4],
                    byteArray[index+5],
                    byteArray[index+6],
                    byteArray[index+7],
                    byteArray[index+8],
                    byteArray[index+9],
                    byteArray[index+10],
                    byteArray[index+11],
                    byteArray[index+12],
                    byteArray[index+13],
                    byteArray[index+14],
                    byteArray[index+15])
                index += count
                colorPoolList.add(ColorPool(list))
            }
            return colorPoolList
        }
    }

    /**
     * Also the key used by every query here and by the separate path and pool records, and the
     * file name for both cache files below.
     */
    @PrimaryKey
    var uuid: String? = null
    var unlocked: Boolean = false
    var drawCompleted: Boolean = false
    var drawUpdateDate: Long = 0L
    var usedTime: Int = 0
    var firstDrawCompletedTime: Long = 0
    var hasShared: Boolean = false
    var shareRewardBrush: Int = 0
    var shareRewardBucket: Int = 0
    var shareUrl: String? = null
    var expireDate: Long = 0L
    var isOpenReward: Boolean = false
    var lastSaveTime: Long = 0
    var isFavorite: Boolean = false
    var favoriteUpdateDate: Long = 0L
    var isChangePath: Boolean = false
    var totalUnit: Long = 100L
    var rightUnit: Long = 0L

    /**
     * Both file properties use uuid!!, so reading them while uuid is null throws
     * NullPointerException.
     */
    val cacheFile: File
        get() = File(AppStorage.cacheRoot, uuid!!)

    val drawCacheFile: File
        get() = File(AppStorage.userDrawDir, uuid!!)

    /**
     * Copies only when both objects share a uuid, and then only the same eleven fields that
     * refresh reloads; favorite, save-time, path-change and unit fields stay unchanged.
     */
    fun copyRight(right: DrawArt) {
        if (this == right) {
            this.unlocked = right.unlocked
            this.drawCompleted = right.drawCompleted
            this.drawUpdateDate = right.drawUpdateDate
            this.usedTime = right.usedTime
            this.firstDrawCompletedTime = right.firstDrawCompletedTime
            this.hasShared = right.hasShared
            this.shareRewardBrush = right.shareRewardBrush
            this.shareRewardBucket = right.shareRewardBucket
            this.shareUrl = right.shareUrl
            this.expireDate = right.expireDate
            this.isOpenReward = right.isOpenReward
        }
    }

    /**
     * Loads the first stored DrawArt with this uuid and copies its eleven progress and share
     * fields into this instance; if none is stored, it returns without calling the callback.
     */
    fun refresh(findCallback: ((DrawArt) -> Unit)? = null) {
        val art = DrawArtMigration.getInstance().query(DrawArt::class.java) {
            it.equalTo(KEY_UUID, uuid)
        }.firstOrNull() ?: return

        this.unlocked = art.unlocked
        this.drawCompleted = art.drawCompleted
        this.drawUpdateDate = art.drawUpdateDate
        this.usedTime = art.usedTime
        this.firstDrawCompletedTime = art.firstDrawCompletedTime
        this.hasShared = art.hasShared
        this.shareRewardBrush = art.shareRewardBrush
        this.shareRewardBucket = art.shareRewardBucket
        this.shareUrl = art.shareUrl
        this.expireDate = art.expireDate
        this.isOpenReward = art.isOpenReward
        // The callback receives the stored object, not this instance.
        findCallback?.invoke(art)
    }

    /**
     * Each read runs a new query, so the value is never cached and reflects the latest saved
     * DrawArtPath.
     */
    val drawPath: ByteArray?
        get() {
            val drawPath = DrawArtMigration.getInstance().query(DrawArtPath::class.java) { it.equalTo(KEY_UUID, uuid) }.firstOrNull()
            return drawPath?.drawPath
        }

    val drawPool: ByteArray?
        get() {
            val drawPool = DrawArtMigration.getInstance().query(DrawArtPool::class.java) { it.equalTo(KEY_UUID, uuid) }.firstOrNull()
            return drawPool?.drawPool
        }

    // The stored value is only kept for the setter; reads always check the cache file on disk.
    @Ignore
    var hasDrawCache: Boolean = false
        get() = drawCacheFile.exists()

    /**
     * The observable emits nothing and only completes after the save, so the notify handler runs
     * on the main thread only if the save did not throw; errors go to the empty handler and post
     * no event.
     */
    fun update(): Disposable {
        return Observable.create<Unit> {
            DrawArtMigration.getInstance().save(this)
            it.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, {},{
                    notifyDrawChanged()
                })
    }

    /**
     * Same background save as update, but no event is posted, so listeners on "draw-changed" are
     * not told.
     */
    fun updateNoNotify(): Disposable {
        return Observable.create<Unit> {
            DrawArtMigration.getInstance().save(this)
            it.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, {},{
                })
    }

    fun notifyDrawChanged() {
        RxBus.get().post("draw-changed", DrawChangedEvent(this))
    }

    /**
     * Listeners receive "draw-changed" first and then "draw-favorite", both carrying this
     * instance.
     */
    fun notifyDrawFavorite() {
        notifyDrawChanged()
        RxBus.get().post("draw-favorite", DrawFavoriteEvent(this))
    }

    /**
     * Writes a new DrawArtPath tied to this art's uuid; a null array is accepted here, unlike
     * uploadDrawPool.
     */
    fun uploadDrawPath(byteArray: ByteArray?) {
        DrawArtMigration.getInstance().save(DrawArtPath().apply {
            uuid = this@DrawArt.uuid
            drawPath = byteArray
        })
    }

    fun uploadDrawPool(byteArray: ByteArray) {
        DrawArtMigration.getInstance().save(DrawArtPool().apply {
            uuid = this@DrawArt.uuid
            drawPool = byteArray
        })
    }

    /**
     * Any DrawArt with the same uuid counts as equal whatever its other fields are, and since
     * Kotlin's equals on a nullable receiver treats null as equal to null, two arts without a uuid
     * are also equal.
     */
    override fun equals(other: Any?): Boolean {
        val art = other as? DrawArt
        return art != null && art.uuid.equals(uuid)
    }

    /**
     * Hashes uuid alone (0 when null), times 31, which keeps it consistent with equals.
     */
    override fun hashCode(): Int {
        var result = uuid?.hashCode() ?: 0
        result *= 31
        return result
    }

    /**
     * Both event types only carry the art that changed and are typed as AdvertAction.
     */
    class DrawChangedEvent(val art: DrawArt): AdvertAction
    class DrawFavoriteEvent(val art: DrawArt): AdvertAction

}
