/*
 * Loads the category list from the local database and then the remote service. A remote result
 * replaces every cached category and records the save time in preferences. readCache compares that
 * time with the session interval. When the cache is fresh it switches the task to local mode, and
 * because the remote source is built only after the local one completes, the remote request is
 * skipped in that same run.
 */
package app.art

import network.StickerCallback
import com.evrarel.jalnonor.network.entity.Category
import app.migration.DrawArtMigration
import common.appContext
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import app.util2.StorageHelper

class CategoriesTask constructor(
    bindTransformer: ObservableTransformer<Any, Any>
) : CachedRequestTask(bindTransformer) {

    override fun execute(startIt: StickerCallback?) {
        // Resetting to all mode each run undoes any local mode set by the previous readCache, so
        // freshness is checked again.
        setLoadMode(RequestTask.LOAD_MODE_ALL)
        super.execute(startIt)
    }

    override fun fetchRemote(): Observable<Any> {
        return getCache().getCategories().cast(Any::class.java)
    }

    override fun readCache(): List<Category>? {
        val cacheItems =
            DrawArtMigration.getInstance().queryList(Category::class.java)

        val lastLoadTime =
            StorageHelper.getLongPref(appContext(), KEY_CATEGORY_LAST_LOAD_TIME, 0L)
        val nowTime = System.currentTimeMillis()

        if (cacheItems.isEmpty()) return null
        // Example: a save 2 hours ago gives 7,200,000 ms, under 21,600,000, so the remote request
        // is skipped. With no stored time the default 0 makes the gap huge and the remote request
        // runs.
        if (nowTime - lastLoadTime < RequestTask.CACHE_SESSION_INTERVAL) {
            setLoadMode(RequestTask.LOAD_MODE_LOCAL)
        }

        return cacheItems
    }

    override fun saveResult(t: Any) {
        @Suppress("UNCHECKED_CAST")
        saveCategories(t as List<Category>)
    }

    protected fun saveCategories(t: List<Category>) {
        DrawArtMigration.getInstance().executeWithEmitter { realm, observableEmitter ->
            realm.executeTransaction { rl ->
                rl.where(Category::class.java).findAll().deleteAllFromRealm()
                rl.insertOrUpdate(t)
            }

            observableEmitter.onComplete()
        }

        val c = appContext()
        StorageHelper.putPref(c, KEY_CATEGORY_LAST_LOAD_TIME, System.currentTimeMillis())
    }

    companion object {
        const val KEY_CATEGORY_LAST_LOAD_TIME = "KEY_CATEGORY_LAST_LOAD_TIME"
    }

}
