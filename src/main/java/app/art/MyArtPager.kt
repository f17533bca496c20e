/*
 * Builds the "my art" lists from local storage by walking saved DrawArt rows newest first and
 * pairing each with its art entity. loadArts reads one window of rows past a cursor row and
 * resolves each row's uuid against six art tables in a fixed order; the first table with a match
 * decides the entity. It then sets the keyword from the results. shouldKeep filters the loaded
 * items by the tab value given at construction. handleResult refreshes and saves the items that
 * are shown, and findMyArt runs the same lookup for one DrawArt.
 */
package app.art

import app.migration.DrawArtMigration
import com.evrarel.jalnonor.bean.DrawArt
import com.evrarel.jalnonor.network.entity.Art
import com.evrarel.jalnonor.network.entity.ChallengeArt
import com.evrarel.jalnonor.network.entity.DayArt
import com.evrarel.jalnonor.network.entity.ListResponseV2
import com.evrarel.jalnonor.network.entity.MyArt
import com.evrarel.jalnonor.network.entity.PixelArt
import com.evrarel.jalnonor.network.entity.StreetArt
import com.evrarel.jalnonor.network.entity.WorkArt
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.realm.RealmQuery
import io.realm.Sort

/**
 * Builds a page of MyArt from locally stored DrawArt rows, each joined to the first art entity
 * whose id equals the row's uuid. It reads local rows only (cache mode 2, no remote request).
 */
class MyArtPager(config: ObservableTransformer<Any, Any>, private val tab: Int?): PagingLoader(config, cacheMode = 2) {

    /**
     * Resolved again through DrawArtMigration.get() on every access, so no instance is held by the
     * pager.
     */
    private val migration get() = DrawArtMigration.get()

    /** The loaded items as the MyArt rows they are (the same list, which the tabs' adapters show). */
    @Suppress("UNCHECKED_CAST")
    fun items(): MutableList<MyArt> = items as MutableList<MyArt>

    /**
     * Tab 1 and any unlisted tab (including null) apply the same rule: keep only items with a
     * cached drawing that are neither PixelArt nor WorkArt. Tab 2 keeps every PixelArt, with or
     * without a DrawArt, and keeps WorkArt only when it has a cached drawing. Tab 3 keeps
     * favourites, and among them WorkArt also needs a cached drawing.
     */
    override fun shouldKeep(o: Any): Boolean {
        val item = o as MyArt
        when(tab) {
            1 ->{
                val drawArt = item.drawArt?: return false
                if (!drawArt.hasDrawCache || item.entity is PixelArt || item.entity is WorkArt) return false
            }
            2 -> {
                when(item.entity) {
                    is PixelArt -> {}
                    is WorkArt -> {
                        val drawArt = item.drawArt?: return false
                        if (!drawArt.hasDrawCache) return false
                    }
                    else -> return false
                }
            }
            3 -> {
                val drawArt = item.drawArt?: return false
                if (!drawArt.isFavorite) return false
                if (item.entity is WorkArt) {
                    if (!(item.drawArt?.hasDrawCache?: false)) return false
                }
            }
            else -> {
                val drawArt = item.drawArt?: return false
                if (!drawArt.hasDrawCache || item.entity is PixelArt || item.entity is WorkArt) return false
            }
        }
        return true
    }

    /**
     * The key is the same for every tab value.
     */
    override fun cacheKey(): String = "my_art"

    /**
     * Emits nothing and completes at once, so items come only from loadArts.
     */
    override fun createRequest(pagination: RequestPagination): Observable<ListResponseV2<MyArt>> {
        return Observable.create { e ->
            // nop
            e.onComplete()
        }
    }

    override fun loadArts(pagination: RequestPagination): ListResponseV2<MyArt> {
        // endBefore carries the uuid of the last row already shown. That uuid is resolved to its
        // DrawArt so its date can bound the next query. If no row has that uuid, endDrawArt is
        // null and the query starts again from the newest row.
        val endDrawArt = if (pagination.endBefore != null) migration.query<DrawArt>(DrawArt::class.java) { filterByRequestUuid(pagination, it) }.firstOrNull() else null
        val result = ArrayList<MyArt>()

        // Holds at most getLoadLimit() rows, newest first, by the date column the tab sorts on.
        val drawArts = migration.query<DrawArt>(DrawArt::class.java) { limitBeforeDate(this, endDrawArt, it) }
        drawArts.forEach { drawArt ->
            var art: MyArt? = null

            // Art
            migration.query<Art>(Art::class.java) { artIdEquals(drawArt, it) }.firstOrNull()?.run {
                // Art is tried first, so a uuid found in several tables always maps to the
                // earliest table in this order.
                art = MyArt(id, imageUrl, type, style, this, drawArt)
            }

            // ChallengeArt
            if (art == null) {
                migration.query<ChallengeArt>(ChallengeArt::class.java) { idMatches(drawArt, it) }.firstOrNull()?.run {
                    art = MyArt(id, imageUrl, type, style, this, drawArt)
                }
            }

            // DayArt
            if (art == null) {
                migration.query<DayArt>(DayArt::class.java) { lookupById(drawArt, it) }.firstOrNull()?.run {
                    // DayArt ignores its own type: it is "advanced" when isToday is true and
                    // "subscription" otherwise.
                    art = MyArt(id, imageUrl, if (isToday) "advanced" else "subscription", style, this, drawArt)
                }
            }

            // StreetArt
            if (art == null) {
                migration.query<StreetArt>(StreetArt::class.java) { fetchById(drawArt, it) }.firstOrNull()?.run {
                    // StreetArt always gets the style "normal", whatever it stores.
                    art = MyArt(id, imageUrl, type, "normal", this, drawArt)
                }
            }

            // WorkArt
            if (art == null) {
                migration.query<WorkArt>(WorkArt::class.java) { keyById(drawArt, it) }.firstOrNull()?.run {
                    art = MyArt(id, imageUrl, type, style, this, drawArt)
                }
            }

            // PixelArt
            if (art == null) {
                migration.query<PixelArt>(PixelArt::class.java) { artIdMatches(drawArt, it) }.firstOrNull()?.run {
                    art = MyArt(id, imageUrl, type, style, this, drawArt)
                }
            }


            // A row with no match in any of the six tables is dropped, so the result can be
            // shorter than the load limit.
            art?.let {
                result.add(it)
            }
        }

        // The keyword marks the last item of the page. For example, with a page size of 20 and 25
        // results, it is the id of result[19], the 20th item. With 12 results it is the id of the
        // 12th. With no results it is cleared.
        if (result.isNotEmpty()) {
            if (result.size > getPageSize()) {
                setKeyword(result[getPageSize() - 1].id)
            } else {
                setKeyword(result.last().id)
            }
        } else {
            setKeyword(null)
        }
        // The first argument is null, so the response carries only the data list.
        return ListResponseV2(null, result)
    }

    /**
     * Looks up the stored row by the given row's uuid and reads that stored copy, not the passed
     * object. It then tries the same six tables in the same order as loadArts. It returns null
     * when no stored row has the uuid or when no table holds a matching id.
     */
    fun findMyArt(drawArt: DrawArt): MyArt? {
        var result: MyArt? = null
        val rel = migration.query<DrawArt>(DrawArt::class.java) { filterByUuid(drawArt, it) }.firstOrNull()
        rel?.let {
            // Art
            migration.query<Art>(Art::class.java) { selectById(rel, it) }.firstOrNull()?.run {
                result = MyArt(id, imageUrl, type, style, this, rel)
            }

            // ChallengeArt
            if (result == null) {
                migration.query<ChallengeArt>(ChallengeArt::class.java) { findById(rel, it) }.firstOrNull()?.run {
                    result = MyArt(id, imageUrl, type, style, this, rel)
                }
            }

            // DayArt
            if (result == null) {
                migration.query<DayArt>(DayArt::class.java) { matchId(rel, it) }.firstOrNull()?.run {
                    result = MyArt(id, imageUrl, if (isToday) "advanced" else "subscription", style, this, rel)
                }
            }

            // StreetArt
            if (result == null) {
                migration.query<StreetArt>(StreetArt::class.java) { whereId(rel, it) }.firstOrNull()?.run {
                    result = MyArt(id, imageUrl, type, "normal", this, rel)
                }
            }

            // WorkArt
            if (result == null) {
                migration.query<WorkArt>(WorkArt::class.java) { queryById(rel, it) }.firstOrNull()?.run {
                    result = MyArt(id, imageUrl, type, style, this, rel)
                }
            }

            // PixelArt
            if (result == null) {
                migration.query<PixelArt>(PixelArt::class.java) { byArtId(rel, it) }.firstOrNull()?.run {
                    result = MyArt(id, imageUrl, type, style, this, rel)
                }
            }
        }
        return result
    }

    override fun keyOf(item: Any): String {
        // Throws when a MyArt has a null id.
        return (item as MyArt).id!!
    }

    /**
     * Each item's DrawArt is refreshed before saving, so saveAll stores the refreshed state. An
     * empty or null list saves nothing.
     */
    override fun handleResult(result: ListResponseV2<Any>, pagination: RequestPagination) {
        result.data?.forEach {
            (it as MyArt).refreshDrawArt()
        }

        if (!result.data.isNullOrEmpty()) {
            migration.saveAll(result.data!!)
        }
    }

    /**
     * Each helper narrows a query to a single equality. The id lookups compare an art table's id
     * with the DrawArt's uuid, and loadArts and findMyArt use separate but equivalent sets of
     * them.
     */
    companion object {
        private fun filterByUuid(drawArt: DrawArt, query: RealmQuery<DrawArt>) {
            query.equalTo(DrawArt::uuid.name, drawArt.uuid)
        }

        private fun selectById(rel: DrawArt, query: RealmQuery<Art>) {
            query.equalTo(Art::id.name, rel.uuid)
        }

        private fun findById(rel: DrawArt, query: RealmQuery<ChallengeArt>) {
            query.equalTo(ChallengeArt::id.name, rel.uuid)
        }

        private fun matchId(rel: DrawArt, query: RealmQuery<DayArt>) {
            query.equalTo(DayArt::id.name, rel.uuid)
        }

        private fun whereId(rel: DrawArt, query: RealmQuery<StreetArt>) {
            query.equalTo(StreetArt::id.name, rel.uuid)
        }

        private fun queryById(rel: DrawArt, query: RealmQuery<WorkArt>) {
            query.equalTo(WorkArt::id.name, rel.uuid)
        }

        private fun byArtId(rel: DrawArt, query: RealmQuery<PixelArt>) {
            query.equalTo(PixelArt::id.name, rel.uuid)
        }

        /**
         * Finds the cursor row named by endBefore so loadArts can read its dates.
         */
        private fun filterByRequestUuid(pagination: RequestPagination, query: RealmQuery<DrawArt>) {
            query.equalTo(DrawArt::uuid.name, pagination.endBefore)
        }

        /**
         * Tab 3 pages by favoriteUpdateDate and every other tab by drawUpdateDate, descending. The
         * filter is strict, so if the cursor row's date is 100, only rows dated 99 or earlier
         * follow. That also skips any other row whose date equals 100.
         */
        private fun limitBeforeDate(pager: MyArtPager, endDrawArt: DrawArt?, query: RealmQuery<DrawArt>) {
            when(pager.tab) {
                3 -> {
                    if (endDrawArt != null) {
                        query.lessThan(DrawArt::favoriteUpdateDate.name, endDrawArt.favoriteUpdateDate)
                    }
                    // Sorting comes before the limit, so the limit keeps the newest rows, not an
                    // arbitrary subset.
                    query.sort(DrawArt::favoriteUpdateDate.name, Sort.DESCENDING).limit(pager.getLoadLimit().toLong())
                }

                else -> {
                    if (endDrawArt != null) {
                        query.lessThan(DrawArt::drawUpdateDate.name, endDrawArt.drawUpdateDate)
                    }
                    query.sort(DrawArt::drawUpdateDate.name, Sort.DESCENDING).limit(pager.getLoadLimit().toLong())
                }
            }
        }

        private fun artIdEquals(rel: DrawArt, query: RealmQuery<Art>) {
            query.equalTo(Art::id.name, rel.uuid)
        }

        private fun idMatches(rel: DrawArt, query: RealmQuery<ChallengeArt>) {
            query.equalTo(ChallengeArt::id.name, rel.uuid)
        }

        private fun lookupById(rel: DrawArt, query: RealmQuery<DayArt>) {
            query.equalTo(DayArt::id.name, rel.uuid)
        }

        private fun fetchById(rel: DrawArt, query: RealmQuery<StreetArt>) {
            query.equalTo(StreetArt::id.name, rel.uuid)
        }

        private fun keyById(rel: DrawArt, query: RealmQuery<WorkArt>) {
            query.equalTo(WorkArt::id.name, rel.uuid)
        }

        private fun artIdMatches(rel: DrawArt, query: RealmQuery<PixelArt>) {
            query.equalTo(PixelArt::id.name, rel.uuid)
        }
    }
}
