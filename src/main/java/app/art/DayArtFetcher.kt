/*
 * Loads one DayArt by id by overriding the base cached-request hooks. readCache looks the art up
 * in the local database, fetchRemote asks getCache() for it, and saveResult refreshes the fetched
 * object and stores it.
 */
package app.art

import com.evrarel.jalnonor.network.entity.DayArt
import app.migration.DrawArtMigration
import network.StickerCallback
import io.reactivex.Observable
import io.reactivex.ObservableTransformer

class DayArtFetcher(bindTransformer: ObservableTransformer<Any, Any>, dayId: String): CachedRequestTask(bindTransformer) {

    var dayArtId: String = dayId


    override fun execute(callback: StickerCallback?) {
        // An empty id returns before super.execute, so the callback is never handed to the base
        // task.
        if (dayArtId.isEmpty()) return

        assignValue(null)
        setLoadMode(3)

        super.execute(callback)
    }

    override fun fetchRemote(): Observable<Any>
        = getCache().getDayArt(dayArtId).cast(Any::class.java)

    override fun readCache(): DayArt?
        = DrawArtMigration.getInstance().queryAll(DayArt::class.java) {
            // The load mode changes to 2 only when a matching row exists.
            it.equalTo("id", dayArtId)
        }.firstOrNull()?.let { setLoadMode(2); it }

    override fun saveResult(t: Any) {
        saveToCache(t as DayArt)
    }

    protected fun saveToCache(dayArt: DayArt) {
        dayArt.refreshDrawArt()
        dayArt.checkHasCache()
        DrawArtMigration.getInstance().save(dayArt)
    }

}
