/*
 * Loads one challenge by id, emitting the cached copy first and then the remote one. The remote
 * copy is saved to the database with saveOrUpdate after its drawings are refreshed and its cache
 * flag is checked. Nothing here changes the load mode, so both sources run each time.
 */
package app.art

import com.evrarel.jalnonor.network.entity.Challenge
import app.migration.DrawArtMigration
import io.reactivex.Observable
import io.reactivex.ObservableTransformer

class ChallengeTask constructor(
    bindTransformer: ObservableTransformer<Any, Any>, id: String
) : CachedRequestTask(bindTransformer) {

    private var challengeId: String = id

    override fun fetchRemote(): Observable<Any> {
        return getCache().getChallenge(challengeId).cast(Any::class.java)
    }

    override fun readCache(): Challenge? {
        val query = DrawArtMigration.getInstance().query(Challenge::class.java) {
            it.equalTo("id", challengeId)
        }

        val cacheValue = query.firstOrNull()
        cacheValue?.refreshDrawArts()
        return cacheValue
    }

    override fun saveResult(t: Any) {
        saveChallenge(t as Challenge)
    }

    protected fun saveChallenge(t: Challenge) {
        t.refreshDrawArts()
        t.checkHasCache()
        DrawArtMigration.getInstance().saveOrUpdate(t)
    }


}
