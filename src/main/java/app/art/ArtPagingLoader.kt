/*
 * Pages Art items for the home feed or a tag search, taking local rows from the Realm store
 * through DrawArtMigration and remote pages from getCache().getArts, while PagingLoader handles
 * cursors, modes and merging. handleResult saves each remote page. An unfiltered first page also
 * replaces the stored banners and challenges. On such a page the first eight arts are held in
 * cachedArts instead of items.
 */
package app.art

import app.migration.DrawArtMigration
import com.evrarel.jalnonor.network.entity.Advert
import com.evrarel.jalnonor.network.entity.Art
import com.evrarel.jalnonor.network.entity.ArtListResponse
import com.evrarel.jalnonor.network.entity.Challenge
import com.evrarel.jalnonor.network.entity.ListResponseV2
import com.evrarel.jalnonor.network.relations.HomePageRelation
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableTransformer
import io.realm.Realm
import io.realm.RealmList
import io.realm.Sort

class ArtPagingLoader(
    config: ObservableTransformer<Any, Any>?,
    private val keyword: String?
) : PagingLoader(config) {

    /**
     * Set only from an unfiltered first page, meaning no endBefore and no keyword; later pages and
     * searches keep the last values.
     */
    var banners: List<Advert>? = null
        private set
    var challenges: List<Challenge>? = null
        private set
    val cachedArts: MutableList<Any> = mutableListOf()

    override fun keyOf(o: Any): String = (o as Art).id!!

    override fun onItemsLoaded(listResponse: ListResponseV2<Any>, requestPagination: RequestPagination) {
        super.onItemsLoaded(listResponse, requestPagination)
        val response = listResponse as? ArtListResponse
        if (response != null && requestPagination.endBefore.isNullOrEmpty() && (keyword == null || keyword.isEmpty())) {
            banners = response.banners
            challenges = response.challenges
        }
        // the first 8 arts of the first page are kept apart from the paged items
        if (requestPagination.endBefore.isNullOrEmpty() && items.size >= 8 && (keyword == null || keyword.isEmpty())) {
            cachedArts.clear()
            cachedArts.addAll(items.subList(0, 8))
            // With exactly eight items nothing is left to page, so the list is emptied; 20 items
            // would leave the last 12.
            if (items.size == 8) {
                items.clear()
            } else {
                items = items.subList(8, items.size)
            }
        }
    }

    override fun onItemsMerged(listResponse: ListResponseV2<Any>, requestPagination: RequestPagination) {
        if (requestPagination.endBefore.isNullOrEmpty() && (keyword == null || keyword.isEmpty())) {
            // This runs before PagingLoader clears or extends items, so the eight arts go back to
            // the front and onItemsLoaded can split them off again.
            items.addAll(0, cachedArts)
        }
    }

    public override fun loadArts(requestPagination: RequestPagination): ListResponseV2<Any> {
        val art = requestPagination.endBefore?.let {
            DrawArtMigration.getInstance()
                .query(Art::class.java) { it.equalTo("id", requestPagination.endBefore) }.firstOrNull()
        }
        val arts = DrawArtMigration.getInstance().query(Art::class.java) {
            // Rows are older than the cursor art, newest first, and pageSize + 1 of them are taken
            // so the base class can tell whether more exist.
            if (art != null) it.lessThan("createTime", art.createTime)
            if (keyword != null) it.contains("tags", keyword)
            it.sort("createTime", Sort.DESCENDING).limit(getLoadLimit().toLong())
        }
        arts.forEach { it.refreshDrawArt() }

        var homePage: HomePageRelation? = null
        var challenges: List<Challenge>? = null
        // Only a first page without a keyword reads the first stored home-page record and the five
        // challenges with the highest index.
        if (requestPagination.isStartAfterEmpty() && keyword == null) {
            homePage = DrawArtMigration.getInstance().findAll(HomePageRelation::class.java).firstOrNull()
            challenges = DrawArtMigration.getInstance().query(Challenge::class.java) {
                it.sort("index", Sort.DESCENDING).limit(5)
            }
            challenges.forEach { it.refreshDrawArts() }
        }

        return ArtListResponse(null, arts, homePage?.banners, challenges)
    }

    /**
     * Keyword "cat" gives "art_cat", and null or empty gives "art_all", so the feed and each
     * search keep separate cut-point records.
     */
    override fun cacheKey(): String = StringBuilder("art_")
        .append(if (keyword != null && keyword.isNotEmpty()) keyword else "all").toString()

    // The cursors cross on purpose: the page continues after the last shown art (endBefore here)
    // and, on a reload, ends before the first shown art (startAfter here).
    override fun createRequest(requestPagination: RequestPagination): Observable<out Any> {
        return getCache().getArts(keyword, requestPagination.endBefore, requestPagination.startAfter,
            getPageSize(), "android")
            .map { it as ListResponseV2<*> }
    }

    private fun cacheHomePage(
        response: ArtListResponse,
        realm: Realm, observableEmitter: ObservableEmitter<*>
    ) {
        // One transaction deletes the old home-page records and writes a new one holding the
        // response's banners; the emitter completes after it returns.
        realm.executeTransaction { r ->
            r.where(HomePageRelation::class.java).findAll()?.deleteAllFromRealm()
            val su = HomePageRelation(RealmList())
            response.banners?.also { su.banners!!.addAll(it) }
            r.insertOrUpdate(su)

            response.challenges?.also {
                r.insertOrUpdate(it)
            }
        }
        observableEmitter.onComplete()
    }

    override fun handleResult(t: ListResponseV2<Any>, requestPagination: RequestPagination) {
        (t.data as List<Art>?)?.forEach {
            it.refreshDrawArt()
            it.checkHasCache()
        }
        if (!t.data.isNullOrEmpty()) {
            DrawArtMigration.getInstance().saveAll(t.data!!)
        }

        val response = t as? ArtListResponse ?: return
        // Searches, and responses whose pagination has a startAfter, stop after the arts are
        // saved; the home page is not cached.
        if (response.pagination?.startAfter != null || keyword != null) {
            return
        }

        response.challenges?.forEach {
            it.refreshDrawArts()
        }
        DrawArtMigration.getInstance().execute { realm, observableEmitter ->
            cacheHomePage(response, realm, observableEmitter)
        }
    }
}
