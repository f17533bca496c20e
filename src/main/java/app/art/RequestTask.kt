/*
 * Builds the observable pipeline shared by the cached tasks. A local source emits the value from
 * loadLocal when there is one. It is concatenated with a remote source that calls loadRemote
 * lazily and passes each remote item through saveResult before emitting it. An optional
 * transformer is applied to the combined stream. schedulerTransformer moves subscription to the IO
 * scheduler and delivery to the main thread, and toHttpError turns failures into HttpError values.
 */
package app.art

import network.ApiClient
import com.evrarel.jalnonor.network.entity.HttpError
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException

abstract class RequestTask(
    private var transformer: ObservableTransformer<Any, Any>?
) {

    private val cache = ApiClient.getInstance().service

    protected fun createCombinedSource(): Observable<Any> {
        // concat subscribes to the remote source only after the local one completes, so loadLocal
        // runs before loadRemote and can change what loadRemote does.
        var source = Observable.concat(createLocalSource(), createRemoteSource())
        val currentTransformer = transformer
        if (currentTransformer != null) {
            source = source.compose(currentTransformer)
        }
        return source
    }

    protected fun schedulerTransformer(): ObservableTransformer<Any, Any> = ObservableTransformer { observable ->
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread(), true)
    }

    protected fun getCache() = cache

    fun setTransformer(transformer: ObservableTransformer<Any, Any>?) {
        this.transformer = transformer
    }

    protected fun createLocalSource(): Observable<Any> {
        return Observable.create {
            try {
                // An exception from the cache read is logged and dropped, and the source still
                // completes, so the remote source runs anyway.
                val cacheValue = loadLocal()
                if (cacheValue != null) {
                    it.onNext(cacheValue)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            it.onComplete()
        }
    }


    protected fun createRemoteSource(): Observable<Any> {
        // Starting from a one-item source defers the loadRemote call until subscription instead of
        // when the chain is built.
        return Observable.create<Unit> {
            it.onNext(Unit)
            it.onComplete()
        }.concatMap {
            loadRemote().map {
                try {
                    // A failing save is only logged; the item is still emitted downstream.
                    saveResult(it)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                it
            }
        }
    }

    protected abstract fun loadLocal(): Any?
    protected abstract fun loadRemote(): Observable<Any>
    protected abstract fun saveResult(t: Any)

    fun toHttpError(throwable: Throwable): HttpError {
        return if (throwable is HttpException) {
            try {
                // If parsing throws or yields null, the catch falls back to the status code and
                // the exception message; failures that are not HTTP errors get code -1.
                parseHttpError(throwable)!!
            } catch (e: Exception) {
                HttpError(throwable.code(), e.message)
            }
        } else {
            HttpError(-1, throwable.message)
        }
    }

    private fun parseHttpError(httpException: HttpException): HttpError? {
        val gson = Gson()
        val body = httpException.response()?.errorBody()?.charStream()
        return gson.fromJson(body, HttpError::class.java)
    }

    companion object {
        /** Skips the local cache and loads only from the remote source. */
        const val LOAD_MODE_REMOTE = 1

        /** Loads only from the local cache. */
        const val LOAD_MODE_LOCAL = 2

        /** Loads from the local cache first, then from the remote source. */
        const val LOAD_MODE_ALL = 3

        const val VERSION_CACHE = "VERSION_CACHE"

        /** Six hours in milliseconds. */
        const val CACHE_SESSION_INTERVAL = 21600000L
    }

}
