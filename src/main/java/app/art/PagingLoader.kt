/*
 * Base for lists that merge a local query with remote pages. Cursors live in a RequestPagination
 * whose mode picks the source: 1 skips local data, 2 skips the remote request, and 3 uses both but
 * cuts the local page at a stored cut point. refresh() continues after the last item and reload()
 * restarts from the top. Both call loadPage, which merges each emitted page into items through the
 * subclass hooks. When the source ends or fails, advanceCursor sets the next cursors. Cut points
 * are the server's nextAfter values, stored per cacheKey().
 */
package app.art

import app.migration.DrawArtMigration
import com.evrarel.jalnonor.network.entity.ListResponseV2
import com.evrarel.jalnonor.network.entity.PaginationV2
import com.evrarel.jalnonor.network.relations.PaginationCut
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.disposables.Disposable
import io.realm.RealmList
import network.StickerCallback

abstract class PagingLoader(
    config: ObservableTransformer<Any, Any>? = null,
    private val pageSize: Int = 20,
    private val cacheMode: Int = 3
) : RequestTask(config) {

    /**
     * Pagination of the last response received; it is not reset between loads, and advanceCursor
     * reads it.
     */
    private var pagination: PaginationV2? = null
    /**
     * Volatile, so a change made on one thread, such as loadLocal switching the mode, is seen on
     * others.
     */
    @field:Volatile
    private var requestPagination = RequestPagination()

    var items: MutableList<Any> = mutableListOf()
    @field:Volatile
    private var hasMore = true
    private var subscription: Disposable? = null
    private var searchKeyword: String? = null
    /**
     * Key of the row after a cut point found on a fresh mode-3 load; advanceCursor moves it into
     * startAfter.
     */
    private var pendingAfter: String? = null

    /**
     * Reuses the stored cut-point ids for this cache key, or starts an unsaved empty record. Read
     * on first use, once the subclass has set what cacheKey() depends on.
     */
    private val cache2: PaginationCut by lazy {
        DrawArtMigration.getInstance().query(PaginationCut::class.java) {
            it.equalTo("uuid", cacheKey())
        }.firstOrNull() ?: PaginationCut().apply {
            uuid = cacheKey()
            ids = RealmList()
        }
    }

    open fun shouldKeep(o: Any): Boolean = true

    abstract fun keyOf(o: Any): String

    abstract fun cacheKey(): String

    abstract fun createRequest(requestPagination: RequestPagination): Observable<out Any>

    abstract fun handleResult(t: ListResponseV2<Any>, requestPagination: RequestPagination)

    abstract fun loadArts(requestPagination: RequestPagination): ListResponseV2<Any>?

    open fun onItemsLoaded(listResponse: ListResponseV2<Any>, requestPagination: RequestPagination) {}

    open fun onItemsMerged(listResponse: ListResponseV2<Any>, requestPagination: RequestPagination) {}

    /**
     * One extra row shows that more exist: for a page size of 20, 21 rows are requested.
     */
    protected fun getLoadLimit(): Int = pageSize + 1

    final override fun loadLocal(): ListResponseV2<Any>? {
        // mode 1 skips the local data
        if (requestPagination.mode == 1) {
            return null
        }

        val listResponse = loadArts(requestPagination)
        // mode 3 cuts the local data at a remembered cut point
        if (requestPagination.mode == 3) {
            if (listResponse != null && !listResponse.data.isNullOrEmpty()) {
                // Position of the first local row whose key is a stored cut point, or -1 if there
                // is none.
                val index = listResponse.data?.indexOfCachedId() ?: -1
                if (index in 0..pageSize-1) {
                    // For pageSize 20 and index 5, rows 0 to 6 are kept, or rows 0 to 5 if the cut
                    // point is the last row.
                    listResponse.data = listResponse.data?.subList(0, (index + 2).takeIf {
                        it <= (listResponse.data?.size ?: 0)
                    } ?: index + 1)
                }
                // On a load without startAfter, the first row becomes startAfter and the row after
                // the cut point is held in pendingAfter.
                if (requestPagination.isStartAfterEmpty()) {
                    requestPagination.startAfter = listResponse.data?.get(0)?.let {
                        keyOf(it)
                    }
                    if (index in 0..pageSize-1) {
                        pendingAfter = if ((listResponse.data?.size?:0) > index+1) keyOf(
                            listResponse.data!![index + 1]) else null
                    }
                } else if (index in 0..pageSize-1){
                    // With startAfter already set, the page ends at the cut point: its key becomes
                    // endBefore and the next row's key becomes startAfter.
                    requestPagination.endBefore = keyOf(listResponse.data!![index])
                    requestPagination.startAfter = if (index < listResponse.data!!.size-1)
                        keyOf(listResponse.data!![index+1]) else null
                    listResponse.data = listResponse.data!!.subList(0, index+1)
                }
                if ((listResponse.data?.size ?: 0) > pageSize) {
                    listResponse.data = listResponse.data?.subList(0, pageSize)
                }
                // When startAfter is set and the rows do not end at the cut point, mode 2 makes
                // loadRemote skip the request.
                if ((listResponse.data?.size ?: 0) > 0
                    && index != (listResponse.data?.size ?: 0) - 1
                    && !requestPagination.isStartAfterEmpty()) {
                    requestPagination.mode = 2
                }
            }
        } else {
            // Outside mode 3, the extra row decides hasMore and is then dropped, so 21 rows give
            // hasMore true and 20 items.
            hasMore = (listResponse?.data?.size ?: 0) > pageSize
            if ((listResponse?.data?.size ?: 0) > pageSize && listResponse != null) {
                listResponse.data = listResponse.data?.subList(0, pageSize)
            }
        }
        return listResponse
    }

    final override fun loadRemote(): Observable<Any> {
        // mode 2 skips the remote request
        return if (requestPagination.mode == 2)
            // Completes without emitting, so loadPage gets no page and goes straight to
            // advanceCursor.
            Observable.create { it.onComplete() }
        else {
            createRequest(requestPagination).cast(Any::class.java)
        }
    }

    override fun saveResult(o: Any) {
        handleResponse(o as ListResponseV2<Any>)
    }

    fun getPageSize() = pageSize

    /**
     * With cacheMode 2 the hasMore flag decides; otherwise more can load only while endBefore is
     * set.
     */
    fun canLoadMore(): Boolean = if (cacheMode == 2) hasMore else {
        requestPagination.endBefore?.isNotEmpty() ?: false
    }

    fun isLoading(): Boolean = subscription != null && subscription?.isDisposed == false

    fun refresh(callback: StickerCallback?) {
        if (items.size == 0 && !canLoadMore()) {
            callback?.finish()
            return
        }
        if (this.isLoading()) {
            callback?.finish()
            return
        }
        if (!canLoadMore()) {
            callback?.finish()
            return
        }

        requestPagination.mode = cacheMode
        if (requestPagination.endBefore == null) {
            requestPagination.endBefore =
                if (!searchKeyword.isNullOrEmpty()) searchKeyword else keyOf(items.last())
        }
        // a remembered cut point: skip the local data
        if (isCached(requestPagination.endBefore!!) && cacheMode == 3) {
            requestPagination.mode = 1
        }

        loadPage(callback)
    }

    fun reload(callback: StickerCallback?) {
        if (isLoading()) {
            return
        }

        searchKeyword = null
        requestPagination.endBefore = null
        requestPagination.startAfter = null
        requestPagination.mode = cacheMode
        // A reload with items shown and cacheMode 3 anchors startAfter at the first item and uses
        // only the remote source.
        if (items.isNotEmpty() && cacheMode == 3) {
            requestPagination.startAfter = keyOf(items[0])
            requestPagination.mode = 1
        }

        loadPage(callback)
    }

    fun setKeyword(keyword: String?) {
        searchKeyword = keyword
    }

    protected fun handleResponse(t: ListResponseV2<Any>) {
        handleResult(t, requestPagination)
    }

    private fun loadPage(callback: StickerCallback?) {
        callback?.loading()
        subscription = createCombinedSource()
            .compose(schedulerTransformer())
            .subscribe({o-> val v = o as ListResponseV2<Any>
                // Kept for advanceCursor, which runs once the source completes or fails.
                pagination = v.pagination
                onItemsMerged(v, requestPagination)
                // A page without an endBefore cursor replaces items when the server gives nextAfter
                // or no pagination; otherwise it goes in front. Pages after the cursor are appended.
                if (requestPagination.endBefore.isNullOrEmpty()) {
                    if (pagination?.nextAfter != null) {
                        items.clear()
                    } else if (pagination == null) {
                        items.clear()
                    }

                    v.data?.also {
                        items.addAll(0, it.filter{shouldKeep(it)})
                    }
                } else {
                    v.data?.also {
                        items.addAll(it.filter{shouldKeep(it)})
                    }
                }
                onItemsLoaded(v, requestPagination)
                callback?.success()
            }
            ,{e->
                advanceCursor()
                val ex = toHttpError(e)
                callback?.failure(ex)
                callback?.finish(ex)
            }
            ,{
                advanceCursor()
                callback?.finish()
            })
    }

    private fun advanceCursor() {
        requestPagination.isStartAfterEmpty()
        if (pagination != null) {
            // The consumed endBefore is dropped from the cut points, and a server nextAfter is
            // stored and becomes the next endBefore.
            requestPagination.endBefore?.also { removeId(it) }
            if (pagination!!.nextAfter != null) {
                rememberId(pagination!!.nextAfter!!)
                requestPagination.endBefore = pagination!!.nextAfter
            } else if (requestPagination.startAfter != null) {
                requestPagination.startAfter = null
                requestPagination.endBefore =
                    items.size.takeIf{it > 0}?.let { keyOf(items[it-1]) }
            } else {
                requestPagination.endBefore = null
            }
        } else {
            if (!searchKeyword.isNullOrEmpty()) {
                requestPagination.endBefore = searchKeyword
            } else {
                requestPagination.endBefore =
                    items.size.takeIf{it > 0}?.let { keyOf(items[it-1]) }
            }
        }
        // pendingAfter overrides startAfter for the next load and is used once.
        if (pendingAfter != null) {
            requestPagination.startAfter = pendingAfter
            pendingAfter = null
        }
    }

    /**
     * s is added only if absent, and the whole record is saved, which also stores a record that
     * cache2 created unsaved.
     */
    private fun rememberId(s: String) {
        if (cache2.ids == null) cache2.ids = RealmList()
        if (cache2.ids!!.indexOfFirst { it == s } < 0) {
            cache2.ids!!.add(s)
            DrawArtMigration.getInstance().save(cache2)
        }
    }

    private fun removeId(s: String) {
        val index = cache2.ids?.indexOfFirst { it == s } ?: -1
        if (index < 0) return
        cache2.ids?.removeAt(index)
        DrawArtMigration.getInstance().save(cache2)
    }

    private fun isCached(s: String): Boolean = cache2.ids?.contains(s) ?: false

    private fun List<Any>.indexOfCachedId(): Int {
        return indexOfFirst { cache2.ids?.contains(keyOf(it)) == true }
    }
}
