/*
 * Loads one Street by id. readCache returns the matching database row after refreshDrawArts,
 * fetchRemote asks getCache() for it, and saveResult refreshes the street, runs checkHasCache and
 * saves it.
 */
package app.art

import com.evrarel.jalnonor.network.entity.Street
import io.realm.RealmQuery
import app.migration.DrawArtMigration
import io.reactivex.Observable
import io.reactivex.ObservableTransformer

class StreetFetcher(bindTransformer: ObservableTransformer<Any, Any>, streetId: String): CachedRequestTask(bindTransformer) {
    private val streetId = streetId

    override fun fetchRemote(): Observable<Any>
        = getCache().getStreet(streetId).cast(Any::class.java)

    override fun readCache(): Street? = DrawArtMigration.getInstance().queryAll(Street::class.java) {
        applyIdQuery(it, streetId)
    }.firstOrNull()?.apply {
        refreshDrawArts()
    }

    override fun saveResult(t: Any) {
        saveToCache(t as Street)
    }

    protected fun saveToCache(street: Street) {
        // Both calls run before save, so whatever they change on the object is what gets stored.
        street.refreshDrawArts()
        street.checkHasCache()
        DrawArtMigration.getInstance().save(street)
    }

    private fun applyIdQuery(query: RealmQuery<Street>, streetId: String) {
        query.equalTo("id", streetId)
    }
}
