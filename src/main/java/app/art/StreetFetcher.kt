package app.art

import com.evrarel.jalnonor.network.entity.Street
import io.realm.RealmQuery
import app.migration.DrawArtMigration
import rx.Observable
import rx.PagerConfig

class StreetFetcher(bindTransformer: PagerConfig, streetId: String): CachedRequestTask(bindTransformer) {
    private val streetId = streetId

    override fun fetchRemote(): Observable<*>?
        = api().getStreet(streetId)

    override fun readCache(): Street? = DrawArtMigration.getInstance().queryAll(Street::class.java) {
        applyIdQuery(it, streetId)
    }.firstOrNull()?.apply {
        // refreshDrawArts runs on the read path as well as before saving.
        refreshDrawArts()
    }

    override fun saveResult(t: Any) {
        saveToCache(t as Street)
    }

    protected fun saveToCache(street: Street) {
        // Both run before save, so the stored row includes their effects.
        street.refreshDrawArts()
        street.checkHasCache()
        DrawArtMigration.getInstance().save(street)
    }

    private fun applyIdQuery(query: RealmQuery<Street>, streetId: String) {
        query.equalTo("id", streetId)
    }
}
