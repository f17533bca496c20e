package repository

import android.content.Context
import app.util.AppLauncher
import app.util.AppStorePrefs
import com.google.gson.Gson
import com.google.gson.JsonParseException
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import model.AppListResult
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/**
 * Loads the more-apps config from AppLauncher.getConfigUrl off the main thread. A config that
 * loads and parses is cached in AppStorePrefs; when the download or its parsing fails, the cached
 * one serves. The callback runs on the main thread with null when there is neither.
 */
object AppRepository {

    private val client by lazy { OkHttpClient() }

    fun fetchApps(ctx: Context, domainUrl: String, callback: (AppListResult?) -> Unit) {
        val context = ctx.applicationContext
        val url = AppLauncher.getConfigUrl(context, domainUrl)
        Maybe.fromCallable<AppListResult> { load(context, url) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ callback(it) }, { callback(null) }, { callback(null) })
    }

    private fun load(ctx: Context, url: String): AppListResult? {
        val fresh = try {
            download(url)
        } catch (e: IOException) {
            null
        }
        val result = fresh?.let { parse(ctx, it) }
        if (result != null) {
            AppStorePrefs.saveAppStoreJson(ctx, fresh)
            return result
        }
        return parse(ctx, AppStorePrefs.getAppStoreJson(ctx))
    }

    private fun download(url: String): String {
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
            return response.body?.string() ?: throw IOException("no body for $url")
        }
    }

    /** Null for an empty or malformed config, or one without apps. */
    private fun parse(ctx: Context, json: String?): AppListResult? {
        if (json.isNullOrEmpty()) return null
        val result = try {
            Gson().fromJson(json, AppListResult::class.java)
        } catch (e: JsonParseException) {
            null
        }
        if (result == null || result.items().isEmpty()) return null
        result.items().forEach { it.isInstalled = AppLauncher.isPackageInstalled(ctx, it.packageName) }
        return result
    }
}
