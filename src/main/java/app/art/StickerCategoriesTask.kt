/*
 * Keeps sticker categories in memory, in the database and behind a version string and a save time
 * in preferences. fetchRemote sends the stored version. readCache wraps the cached categories in a
 * VERSION_CACHE response and switches to local mode when the last save was within the session
 * interval. saveStickers writes a changed version, replaces the table when data is non-empty and
 * records the save time. Results go through setValue into updateCache, which maintains the
 * in-memory list.
 */
package app.art

import network.StickerCallback
import com.evrarel.jalnonor.network.entity.StickerCategory
import com.evrarel.jalnonor.network.entity.StickerGETResponse
import app.migration.DrawArtMigration
import common.appContext
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import app.util2.StorageHelper

class StickerCategoriesTask constructor(
    bindTransformer: ObservableTransformer<Any, Any>
) : CachedRequestTask(bindTransformer) {

    /**
     * Filled only by updateCache; getItems hands out this same mutable list.
     */
    private val items = mutableListOf<StickerCategory>()

    override fun setValue(v: Any?) {
        val value = v as StickerGETResponse
        updateCache(value)
    }

    override fun execute(startIt: StickerCallback?) {
        // Resetting to all mode each run undoes any local mode set by the previous readCache, so
        // freshness is checked again.
        setLoadMode(RequestTask.LOAD_MODE_ALL)
        super.execute(startIt)
    }

    override fun fetchRemote(): Observable<Any> {
        val appContext = appContext()
        val cacheVer = StorageHelper.getStringPref(appContext, KEY_SF_VERSION_STICKER_CATEGORY, null)
        return getCache().getMatterCategories(cacheVer).cast(Any::class.java)
    }

    fun updateCache(t: StickerGETResponse) {
        if (t.version == RequestTask.VERSION_CACHE) {
            items.clear()
            // Responses with this marker come only from readCache, whose data list is non-empty,
            // so the non-null assertion holds.
            items += t.data!!

        } else if (t.version != null && t.version == t.reqVersion) {
            // Version matches the requested one: the items stay as they are.
        } else {
            // Any other version, null included, replaces the items; a null data list clears them.
            items.clear()
            items += t.data ?: emptyList()
        }
    }

    fun getItems() = items

    override fun readCache(): StickerGETResponse? {
        val cacheItems =
            DrawArtMigration.getInstance().queryList(StickerCategory::class.java)

        val appContext = appContext()

        val lastLoadTime =
            StorageHelper.getLongPref(appContext, KEY_STICKER_CATEGORY_LAST_LOAD_TIME, 0L)
        val nowTime = System.currentTimeMillis()

        if (cacheItems.isEmpty()) {
            // Dropping the stored version when the table is empty makes the next fetchRemote send
            // a null version rather than one whose data is gone.
            StorageHelper.removePref(appContext, KEY_SF_VERSION_STICKER_CATEGORY)
            return null
        }
        // Example: a save 1 hour ago gives 3,600,000 ms, under 21,600,000, so the remote request
        // is skipped in this run.
        if (nowTime - lastLoadTime < RequestTask.CACHE_SESSION_INTERVAL) {
            setLoadMode(RequestTask.LOAD_MODE_LOCAL)
        }

        // The VERSION_CACHE marker lets updateCache tell this cached response from a remote one.
        return StickerGETResponse("", RequestTask.VERSION_CACHE, cacheItems)
    }

    override fun saveResult(t: Any) {
        saveStickers(t as StickerGETResponse)
    }

    protected fun saveStickers(t: StickerGETResponse) {
        val appContext = appContext()
        val cacheVer = StorageHelper.getStringPref(appContext, KEY_SF_VERSION_STICKER_CATEGORY, null)
        // Example: stored "3" with response "3" leaves the version and table alone. Response "4"
        // with data replaces the whole table and stores "4".
        if (cacheVer != t.version) {
            if (t.version == null) {
                StorageHelper.removePref(appContext, KEY_SF_VERSION_STICKER_CATEGORY)
            } else {
                StorageHelper.putPref(appContext, KEY_SF_VERSION_STICKER_CATEGORY, t.version!!)
            }

            if (t.data != null && !t.data!!.isEmpty()) {
                DrawArtMigration.getInstance().executeWithEmitter { realm, observableEmitter ->
                    realm.executeTransaction { rl ->
                        rl.where(StickerCategory::class.java).findAll()?.deleteAllFromRealm()
                        rl.insertOrUpdate(t.data!!)
                    }

                    observableEmitter.onComplete()
                }
            }
        }


        // This runs on every save, even when the version is unchanged, so each remote result
        // restarts the freshness window.
        StorageHelper.putPref(appContext, KEY_STICKER_CATEGORY_LAST_LOAD_TIME, System.currentTimeMillis())
    }

    companion object {
        const val KEY_SF_VERSION_STICKER_CATEGORY = "KEY_SF_VERSION_STICKER_CATEGORY"
        const val KEY_STICKER_CATEGORY_LAST_LOAD_TIME = "KEY_STICKER_CATEGORY_LAST_LOAD_TIME"
    }

}
