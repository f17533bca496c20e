/*
 * Fetches the sticker list for one category and keeps a per-category version string in
 * preferences, which fetchRemote passes to getMatters. readCache rebuilds a response from the
 * database rows tagged with this category. setValue fills the in-memory list. storeStickers
 * updates the stored version and, when that version changed, replaces the category's rows.
 */
package app.art

import util.ViewUtils
import com.evrarel.jalnonor.network.entity.StickerArt
import com.evrarel.jalnonor.network.entity.StickersGETResponse
import io.realm.Realm
import io.realm.RealmQuery
import io.realm.Sort
import app.migration.DrawArtMigration
import network.StickerCallback
import io.reactivex.Emitter
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import app.util2.StorageHelper

class StickersFetcher(bindTransformer: ObservableTransformer<Any, Any>, category: String): CachedRequestTask(bindTransformer) {

    private val category = category
    /**
     * Holds the in-memory result returned by getStickers; only cacheStickers changes it.
     */
    private val stickers = mutableListOf<StickerArt>()

    override fun execute(callback: StickerCallback?) {
        setLoadMode(3)
        super.execute(callback)
    }

    override fun fetchRemote(): Observable<Any> {
        val version = StorageHelper.getStringPref(ViewUtils.getApplication(this), KEY_SF_VERSION_STICKER + category, null)
        return getCache().getMatters(version, category).cast(Any::class.java)
    }


    override fun setValue(t: Any?) {
        cacheStickers(t as StickersGETResponse)
    }

    fun cacheStickers(t: StickersGETResponse) {
        // A response built from the cache always replaces the list. A server response replaces it
        // only when it has no version or its version differs from reqVersion. Example: version "5"
        // with reqVersion "5" leaves the current list untouched.
        if(t.version == "VERSION_CACHE") {
            stickers.clear()
            stickers.addAll(t.data!!)
        } else if(t.version == null || t.version != t.reqVersion) {
            stickers.clear()
            stickers.addAll(t.data ?: emptyList())
        }
    }

    fun getStickers() = stickers as List<StickerArt>

    override fun readCache(): StickersGETResponse? {
        val stickers = DrawArtMigration.getInstance().queryAll(StickerArt::class.java) {
            applyCategoryQuery(it)
        }

        return if(stickers.isEmpty()) {
            // When the category has no rows, the stored version is dropped, so the next
            // fetchRemote sends null.
            StorageHelper.removePref(ViewUtils.getApplication(this), KEY_SF_VERSION_STICKER + this.category)
            null
        } else {
            // "VERSION_CACHE" marks a response rebuilt from the local database
            StickersGETResponse("", "VERSION_CACHE", stickers)
        }
    }

    override fun saveResult(t: Any) {
        storeStickers(t as StickersGETResponse)
    }

    protected fun storeStickers(response: StickersGETResponse) {
        val version = StorageHelper.getStringPref(ViewUtils.getApplication(this), KEY_SF_VERSION_STICKER + this.category, null)

        // Tags each sticker with this category so that readCache's category query finds it later.
        response.data?.forEach {
            it.category = category
        }

        // When the version matches the stored one, nothing is written. A null version removes the
        // key. Empty data still updates the preference but skips the database.
        if (version != response.version) {
            if (response.version == null) {
                StorageHelper.removePref(ViewUtils.getApplication(this), KEY_SF_VERSION_STICKER + this.category)
            } else {
                StorageHelper.putPref(ViewUtils.getApplication(this), KEY_SF_VERSION_STICKER + this.category, response.version!!)
            }

            if (response.data.isNullOrEmpty()) return

            DrawArtMigration.getInstance().runTransaction { realm, emitter ->
                writeStickers(response, realm, emitter)
            }
        } else {
            return
        }
    }

    private fun applyCategoryQuery(query: RealmQuery<StickerArt>) {
        query.equalTo("category", category)
        query.sort("size", Sort.ASCENDING)
    }

    private fun writeStickers(response: StickersGETResponse, realm: Realm, emitter: Emitter<*>) {
        realm.executeTransaction { r ->
            replaceStickersInRealm(response, r)
        }

        emitter.onComplete()
    }

    private fun replaceStickersInRealm(response: StickersGETResponse, realm: Realm) {
        val newStickers = realm.where(StickerArt::class.java)
            .equalTo("category", category)
            .findAll()
        // Deletes this category's old rows before inserting, so stickers missing from the new
        // response disappear; other categories keep their rows.
        newStickers?.deleteAllFromRealm()
        realm.insertOrUpdate(response.data!!)
    }

    companion object {
        private const val KEY_SF_VERSION_STICKER = "KEY_SF_VERSION_STICKER_"
    }
}
