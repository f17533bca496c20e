/*
 * Provides stateless helpers for launching other installed apps, opening their Play Store pages
 * with a referrer tag, checking whether a package is installed, reading the full display size and
 * building a config URL from this app's package name. Launching and store opening both end in
 * startActivitySafely, and their callers swallow any exception, so a failed start never reaches
 * the caller.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.view.WindowManager

import com.safedk.android.utils.Logger

object AppLauncher {

    /**
     * Scans every launcher activity on the device and returns an explicit intent for the first one
     * whose package matches exactly, or null when none matches, for example when the package is
     * not installed.
     */
    fun getLaunchIntent(ctx: Context, packageName: String): Intent? {
        val i = Intent(Intent.ACTION_MAIN)
        i.addCategory(Intent.CATEGORY_LAUNCHER)
        val pm = ctx.packageManager
        for (info in pm.queryIntentActivities(i, 0)) {
            val p = info.activityInfo.packageName
            val ac = info.activityInfo.name
            if (p == packageName) {
                val intent = Intent()
                // The context may not be an Activity, and starting an activity from a non-Activity
                // context requires NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.setClassName(p, ac)
                return intent
            }
        }
        return null
    }

    fun getShortName(pkg: String): String {
        // Returns the text after the last dot, so "com.foo.bar" gives "bar"; with no dot,
        // lastIndexOf gives -1 and the whole string is returned.
        return pkg.substring(pkg.lastIndexOf(".") + 1)
    }

    fun getScreenHeight(ctx: Context): Int {
        val wm = ctx.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        if (wm != null) {
            val size = Point()
            // getRealSize reports the full display, including areas taken by system bars, unlike
            // the displayMetrics fallback below.
            wm.defaultDisplay.getRealSize(size)
            return size.y
        }
        return ctx.resources.displayMetrics.heightPixels
    }

    fun getScreenWidth(ctx: Context): Int {
        val wm = ctx.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        if (wm != null) {
            val size = Point()
            wm.defaultDisplay.getRealSize(size)
            return size.x
        }
        return ctx.resources.displayMetrics.widthPixels
    }

    fun getConfigUrl(ctx: Context, domainUrl: String): String {
        // domainUrl is concatenated directly, so it must end with a slash; with package "com.a.b",
        // the non-bucket branch yields domainUrl + "apps/matrix/com.a.b.json".
        return if (domainUrl.startsWith("https://storage.googleapis.com/example-bucket/")) {
            domainUrl + "apps/matrix/configs/" + ctx.packageName + ".json"
        } else {
            domainUrl + "apps/matrix/" + ctx.packageName + ".json"
        }
    }

    fun openPlayStore(context: Context, pkg: String, suffix: String) {
        try {
            // The suffix is appended raw after the package id, so it must start with "&" to form a
            // separate query parameter.
            val uri = Uri.parse("https://play.google.com/store/apps/details?id=$pkg$suffix")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivitySafely(context, intent)
        } catch (ignored: Exception) {
        }
    }

    fun openPlayStoreWithIconReferrer(context: Context, pkg: String) {
        // The referrer is the percent-encoded form of "utm_source=<short name>_icon", e.g.
        // utm_source%3Dgame_icon for package com.x.game.
        openPlayStore(context, pkg, "&referrer=utm_source%3D" + getShortName(context.packageName) + "_icon")
    }

    fun openPlayStoreWithPicReferrer(context: Context, pkg: String) {
        openPlayStore(context, pkg, "&referrer=utm_source%3D" + getShortName(context.packageName) + "_pic")
    }

    fun isPackageInstalled(ctx: Context, pkg: String): Boolean {
        try {
            // A missing package makes getPackageInfo throw, and any Throwable is treated as not
            // installed.
            ctx.packageManager.getPackageInfo(pkg, 0)
            return true
        } catch (ignored: Throwable) {
        }
        return false
    }

    fun isActivityDestroyed(act: Activity): Boolean {
        return act.isDestroyed
    }

    fun launchApp(ctx: Context, packageName: String): Unit {
        try {
            getLaunchIntent(ctx, packageName)?.let {
                startActivitySafely(ctx, it)
            }
        } catch (ignored: Throwable) {
        }
    }

    // Logs the call before starting the activity; a null intent is ignored.
    @JvmStatic
    fun startActivitySafely(context: Context, intent: Intent?) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
        if (intent == null) {
            return
        }
        context.startActivity(intent)
    }
}
