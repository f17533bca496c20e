package network

import com.evrarel.jalnonor.network.entity.HttpError

/**
 * Progress of one load of a request task (CachedRequestTask) or a pager (PagingLoader). A load
 * calls start, then success for each value it delivers, then either error and finish(error), or
 * finish() once it completed. Implementers override start, success, error and finish; the other
 * names the tasks call lead to these four.
 */
interface StickerCallback {
    fun start() {}

    fun success() {}

    fun error(httpError: HttpError) {}

    /** The load has ended: with its error, or with null after it completed. */
    fun finish(httpError: HttpError? = null) {}

    /** PagingLoader's start. */
    fun loading() = start()

    /** PagingLoader's error. */
    fun failure(httpError: HttpError) = error(httpError)

    /** CachedRequestTask's end of a completed load. */
    fun complete() = finish(null)
}
