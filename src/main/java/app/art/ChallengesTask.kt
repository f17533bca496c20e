/*
 * Keeps the challenge list in memory and in the database, using a version string stored in
 * preferences. fetchRemote sends the stored version. saveChallenges stores the returned version
 * and replaces every cached challenge only when the version changed and data is non-empty.
 * setValue does not keep the raw response; updateCache decides from the version whether to replace
 * the in-memory items.
 */
package app.art

import com.evrarel.jalnonor.network.entity.Challenge
import com.evrarel.jalnonor.network.entity.V2ChallengesGETResponse
import app.migration.DrawArtMigration
import common.appContext
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.realm.Sort
import app.util2.StorageHelper

class ChallengesTask constructor(
    bindTransformer: ObservableTransformer<Any, Any>
) : CachedRequestTask(bindTransformer) {

    /**
     * Filled only by updateCache; getItems hands out this same mutable list.
     */
    private val items = mutableListOf<Challenge>()

    override fun setValue(v: Any?) {
        val value = v as V2ChallengesGETResponse
        updateCache(value)
    }

    override fun fetchRemote(): Observable<Any> {
        val appContext = appContext()
        val version = StorageHelper.getStringPref(appContext, KEY_SF_VERSION_CHALLENGE, null)
        return getCache().getV2Challenges(version).cast(Any::class.java)
    }

    fun updateCache(t: V2ChallengesGETResponse) {
        // Responses with this marker come only from readCache, whose data list is never null, so
        // the non-null assertion holds.
        if (t.version == RequestTask.VERSION_CACHE) {
            items.clear()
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

    override fun readCache(): V2ChallengesGETResponse? {
        val cacheItems =
            DrawArtMigration.getInstance().query(Challenge::class.java) {
                it.sort("index", Sort.DESCENDING)
            }

        cacheItems.forEach {
            it.refreshDrawArts()
        }

        val appContext = appContext()

        if (cacheItems.isEmpty()) {
            // Dropping the stored version when the table is empty makes the next fetchRemote send
            // a null version rather than one whose data is gone.
            StorageHelper.removePref(appContext, KEY_SF_VERSION_CHALLENGE)
            return null
        }

        // The VERSION_CACHE marker lets updateCache tell a cached response from a remote one.
        return V2ChallengesGETResponse(null, RequestTask.VERSION_CACHE, cacheItems)
    }

    override fun saveResult(t: Any) {
        saveChallenges(t as V2ChallengesGETResponse)
    }

    protected fun saveChallenges(t: V2ChallengesGETResponse) {
        val appContext = appContext()
        val cacheVer = StorageHelper.getStringPref(appContext, KEY_SF_VERSION_CHALLENGE, null)

        // Refreshing runs before the version check, so it happens even when nothing is written.
        t.data?.forEach {
            it.refreshDrawArts()
            it.checkHasCache()
        }

        // Example: stored "5" with response "5" writes nothing. Response "6" with two challenges
        // sets the preference to "6" and replaces the table with those two. Response "6" with
        // empty data updates only the preference.
        if (cacheVer != t.version) {
            if (t.version == null) {
                StorageHelper.removePref(appContext, KEY_SF_VERSION_CHALLENGE)
            } else {
                StorageHelper.putPref(appContext, KEY_SF_VERSION_CHALLENGE, t.version!!)
            }

            if (t.data == null || t.data!!.isEmpty()) return

            DrawArtMigration.getInstance().executeWithEmitter { realm, observableEmitter ->
                realm.executeTransaction { rl ->
                    rl.where(Challenge::class.java).findAll()?.deleteAllFromRealm()
                    rl.insertOrUpdate(t.data!!)
                }

                observableEmitter.onComplete()
            }
        }

    }

    companion object {
        const val KEY_SF_VERSION_CHALLENGE = "KEY_SF_VERSION_CHALLENGE"
    }

}
