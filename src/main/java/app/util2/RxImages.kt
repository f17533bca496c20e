/*
 * Runs small asynchronous jobs with RxJava: loading a bitmap through Glide off the main thread,
 * delaying a completion callback, and reading a base URL from a system property or manifest
 * metadata. The private helpers are the bodies of the subscribe lambdas and either forward to the
 * given callback or do nothing.
 */
package app.util2

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.text.TextUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import com.bumptech.glide.Glide
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

object RxImages {

    // Bodies of the Rx callbacks used below
    private fun fetchBitmap(context: Context, model: Any?, emitter: ObservableEmitter<Bitmap>) {
        // get() blocks until Glide finishes, so this must run off the main thread; a failure
        // throws out of create and reaches the subscriber's error callback.
        val future = Glide.with(context)
                .asBitmap()
                .load(model)
                .submit()

        val bitmap = future.get()
        // A null result skips onNext, so the subscriber sees completion without a bitmap.
        bitmap?.let { emitter.onNext(it) }
        emitter.onComplete()
    }

    private fun <T> completeEmitter(emitter: ObservableEmitter<T>) {
        emitter.onComplete()
    }

    private fun <T> invokeNext(callback: (T) -> Unit, value: T) {
        callback(value)
    }

    private fun unitOnError(e: Throwable) {
    }

    private fun runOnError(action: () -> Unit, e: Throwable) {
        action()
    }

    private fun <T> invokeNextResult(callback: (T) -> Unit, value: T) {
        callback(value)
    }

    private fun <T> invokeSuccess(callback: (T) -> Unit, value: T) {
        callback(value)
    }

    private fun invokeComplete(action: () -> Unit) {
        action()
    }

    private fun ignoreUnit(unit: Unit) {
        // no-op
    }

    private fun <T> invokeErrorResult(callback: (T) -> Unit, value: T) {
        callback(value)
    }

    private fun runOnBitmap(action: () -> Unit, @Suppress("UNUSED_PARAMETER") bitmap: Bitmap): Unit {
        action()
    }

    /**
     * If at least 1000 ms have passed since startTime, complete runs at once on the calling
     * thread. Otherwise it runs on the main thread after a fixed 500 ms, so 300 ms elapsed gives
     * about 800 ms in total.
     */
    fun runAfterMinDelay(startTime: Long, complete: () -> Unit) {
        val deltaTime = System.currentTimeMillis() - startTime
        if (deltaTime >= 1000) complete()
        else {
            val observable = Observable.create<Unit> { emitter -> completeEmitter(emitter) }
                    .delaySubscription(500L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
            val onNext: (Unit) -> Unit = { ignoreUnit(it) }
            val onError: (Throwable) -> Unit = { unitOnError(it) }
            observable.subscribe(
                    { value -> invokeSuccess(onNext, value) },
                    { e -> invokeNext(onError, e) },
                    { invokeComplete(complete) }
            )
        }
    }

    fun getMainDomain(ctx: Context): String {
        var value = ""
        try {
            // A set system property wins over the manifest MAIN_DOMAIN value, and an empty result
            // from either falls back to the built-in URL below.
            value = System.getProperty("jalnonor.store.url") ?: readMetaValue(ctx, "MAIN_DOMAIN", "").toString()
        } catch (e: Exception) {
        }
        if (TextUtils.isEmpty(value)) {
            value = "https://storage.googleapis.com/example-bucket/"
        }

        return value
    }

    fun readMetaValue(ctx: Context, key: String, defaultValue: Any): Any {
        var value: Any = defaultValue
        try {
            val ai = ctx.packageManager.getApplicationInfo(ctx.packageName, PackageManager.GET_META_DATA)
            // A missing metadata bundle throws and is caught, leaving the default.
            value = ai.metaData.get(key) ?: defaultValue
        } catch (e: Exception) {
        }
        return value
    }

    fun loadBitmapAsync(context: Context, model: Any?, success: () -> Unit, error: () -> Unit) {
        // Loading runs on the io scheduler and results arrive on the main thread. success ignores
        // the bitmap, error runs only when loading throws, and a null bitmap calls neither.
        val observable = Observable.create<Bitmap> { emitter -> fetchBitmap(context, model, emitter) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
        val onNext: (Bitmap) -> Unit = { bitmap -> runOnBitmap(success, bitmap) }
        val onError: (Throwable) -> Unit = { e -> runOnError(error, e) }
        observable.subscribe(
                { bitmap -> invokeNextResult(onNext, bitmap) },
                { e -> invokeErrorResult(onError, e) }
        )
    }

}
