/*
 * Fetches the full street list under one global version key kept in preferences, which fetchRemote
 * sends to getStreets. readCache rebuilds a response from all Street rows sorted by index.
 * setValue fills the in-memory list. storeStreets numbers the streets and their arts, then
 * replaces every Street row when the version changed.
 */
package app.art

import util.ViewUtils
import com.evrarel.jalnonor.network.entity.Street
import com.evrarel.jalnonor.network.entity.StreetsGETResponse
import io.realm.Realm
import io.realm.RealmQuery
import io.realm.Sort
import app.migration.DrawArtMigration
import io.reactivex.Emitter
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import app.util2.StorageHelper

class StreetsFetcher(bindTransformer: ObservableTransformer<Any, Any>): CachedRequestTask(bindTransformer) {

    private val streets = mutableListOf<Street>()

    override fun fetchRemote(): Observable<Any> {
        val version = StorageHelper.getStringPref(ViewUtils.getApplication(this), KEY_SF_VERSION_STREET, null)
        return getCache().getStreets(version).cast(Any::class.java)
    }

    override fun setValue(t: Any?) {
        cacheStreets(t as StreetsGETResponse)
    }

    fun cacheStreets(t: StreetsGETResponse) {
        // Same rule as the sticker list: a response built from the cache always replaces the list,
        // while a server reply replaces it only when it has no version or its version differs from
        // reqVersion.
        if(t.version == "VERSION_CACHE") {
            streets.clear()
            streets.addAll(t.data!!)
        } else if (t.version == null || t.version != t.reqVersion) {
            streets.clear()
            streets.addAll(t.data ?: emptyList())
        }
    }

    fun getStreets() = streets as List<Street>

    override fun readCache(): StreetsGETResponse? {
        val streets = DrawArtMigration.getInstance().queryAll(Street::class.java, ::applySortQuery)
        streets.forEach {
            it.refreshDrawArts()
        }
        return if(streets.isEmpty()) {
            // An empty table drops the version key, so the next fetchRemote sends null.
            StorageHelper.removePref(ViewUtils.getApplication(this), KEY_SF_VERSION_STREET)
            null
        } else {
            // "VERSION_CACHE" marks a response rebuilt from the local database
            StreetsGETResponse("", "VERSION_CACHE", streets)
        }
    }

    override fun saveResult(t: Any) {
        storeStreets(t as StreetsGETResponse)
    }

    protected fun storeStreets(response: StreetsGETResponse) {
        val version = StorageHelper.getStringPref(ViewUtils.getApplication(this), KEY_SF_VERSION_STREET, null)

        val count = response.data?.count() ?: 0
        // Prepares every street before the version check, so this loop runs even when nothing is
        // written. Index i matches the ascending sort that readCache uses. With three streets they
        // get 0, 1 and 2, and only the first is unlocked. Each street's arts are numbered from 0
        // separately.
        for (i in 0.until(count)) {
            response.data!![i].refreshDrawArts()
            response.data!![i].checkHasCache()

            response.data!![i].arts?.forEachIndexed { index, street ->
                street.index = index
            }

            if(i == 0) response.data!![i].isUnlock = true

            response.data!![i].index = i
        }


        // Writes only on a version change. A null version removes the key. Empty data updates the
        // key but skips the database.
        if (version != response.version) {
            if (response.version == null)
                StorageHelper.removePref(ViewUtils.getApplication(this), KEY_SF_VERSION_STREET)
            else
                StorageHelper.putPref(ViewUtils.getApplication(this), KEY_SF_VERSION_STREET, response.version!!)

            if(response.data.isNullOrEmpty()) return
            DrawArtMigration.getInstance().runTransaction { realm, emitter ->
                writeStreets(response, realm, emitter)
            }
        } else {
            return
        }
    }

    private fun applySortQuery(query: RealmQuery<Street>) {
        query.sort("index", Sort.ASCENDING)
    }

    private fun writeStreets(response: StreetsGETResponse, realm: Realm, emitter: Emitter<*>) {
        realm.executeTransaction { r ->
            replaceStreetsInRealm(response, r)
        }

        // Signals completion only after the Realm transaction has returned.
        emitter.onComplete()
    }

    private fun replaceStreetsInRealm(response: StreetsGETResponse, realm: Realm) {
        // Deletes all Street rows, not a subset, before inserting the new list.
        realm.where(Street::class.java).findAll()?.deleteAllFromRealm()
        realm.insertOrUpdate(response.data!!)
    }

    companion object {
        private const val KEY_SF_VERSION_STREET = "KEY_SF_VERSION_STREET"
    }
}
