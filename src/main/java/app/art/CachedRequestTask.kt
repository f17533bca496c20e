/*
 * Runs a combined local-then-remote source, one run at a time, and stores each emitted item
 * through setValue while reporting progress to an optional StickerCallback. The load mode controls
 * the two hooks that RequestTask calls. In remote mode, loadLocal skips readCache. In local mode,
 * loadRemote replaces fetchRemote with an empty source that completes at once. Subclasses supply
 * only readCache and fetchRemote.
 */
package app.art

import network.StickerCallback
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.disposables.Disposable

abstract class CachedRequestTask constructor(
    transformer: ObservableTransformer<Any, Any>? = null,
    private var loadMode: Int = RequestTask.LOAD_MODE_ALL
) : RequestTask(transformer) {

    private var disposable: Disposable? = null
    private var value: Any? = null

    fun dispose() {
        if (disposable?.isDisposed != true) {
            disposable?.dispose()
        }
    }

    open fun setValue(v: Any?) {
        value = v
    }

    fun getValue(): Any? {
        return value
    }

    fun isInProgress(): Boolean {
        return disposable != null && !disposable!!.isDisposed
    }

    open fun execute(startIt: StickerCallback? = null) {
        // A call made while the previous subscription is still live is ignored, so the callback's
        // start is not fired a second time.
        if (isInProgress()) return

        startIt?.start()
        disposable = createCombinedSource()
            .compose(schedulerTransformer())
            .subscribe({
                // This can fire twice in one run, first with the cached value and then with the
                // remote one, so setValue sees them in that order.
                setValue(it)
                startIt?.success()
            }, {
                val error = toHttpError(it)
                startIt?.error(error)
                // On failure the callback gets error and finish but not complete; on success it
                // gets complete but not finish.
                startIt?.finish(error)
            }, {
                startIt?.complete()
            })
    }

    fun setLoadMode(d: Int) {
        loadMode = d
    }

    fun assignValue(v: Any?) {
        value = v
    }

    final override fun loadLocal(): Any? {
        return if (loadMode == RequestTask.LOAD_MODE_REMOTE) null else readCache()
    }

    final override fun loadRemote(): Observable<Any> {
        // Completing at once gives concat nothing from the remote side, so only cached data is
        // delivered.
        return if (loadMode == RequestTask.LOAD_MODE_LOCAL) {
            Observable.create {
                it.onComplete()
            }
        } else {
            fetchRemote()
        }
    }

    abstract fun readCache(): Any?
    abstract fun fetchRemote(): Observable<Any>

}
