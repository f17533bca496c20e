/*
 * Context helpers that open external screens: a store page, a URL, a social page or an email
 * draft. Every launch goes through startActivityLogged and adds FLAG_ACTIVITY_NEW_TASK, so the
 * caller need not be an Activity. Failures are caught rather than thrown. Only openPlayStore
 * retries, falling back to a web URL. versionName falls back to "1.0" when the package lookup
 * fails or gives null.
 */
package app.intents

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.evrarel.jalnonor.R
import com.safedk.android.utils.Logger
import java.util.Locale

val Context.versionName: String
    get() {
        return try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            packageInfo.versionName ?: "1.0"
        } catch (e: Throwable) {
            "1.0"
        }
    }


fun Context.openPlayStore(appId: String?) {
    // A null or empty appId falls back to this app's own package.
    val id = appId.takeIf { !it.isNullOrEmpty() } ?: packageName
    try {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$id")).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        startActivityLogged(this, intent)
    } catch (e: Throwable) {
        openUrl("https://play.google.com/store/apps/details?id=$id")
    }
}

fun Context.openUrl(url: String) {
    try {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        startActivityLogged(this, intent)
    } catch (ignore: Throwable) {

    }
}

fun Context.openFacebookPage(pageId: String?) {
    var url = pageId ?: getString(R.string.facebook)
    try {
        // This throws when the package named by R.string.facebook_package is not installed. The
        // catch then keeps the plain url, and the rewrite happens only when that app is present
        // and enabled.
        val packageInfo = packageManager.getApplicationInfo(getString(R.string.facebook_package), 0)
        if (packageInfo.enabled) {
            //Opens Facebook's Native Page
            url = "fb://facewebmodal/f?href=$url"
        }
    } catch (ex: Throwable) {
    }
    openUrl(url)
}

fun Context.sendEmail(address: String) {
    try {
        val locale = Locale.getDefault()
        val brandName = applicationInfo.loadLabel(packageManager).toString()
        // For an app labelled "Notes" at version "2.3", the subject is "Notes-v2.3".
        val subject = "$brandName-v$versionName"
        val uri = Uri.parse("mailto:$address")
        val body = "\n\n\n\n---------------------------\nModel:${Build.MODEL}" +
            "\nversion:$versionName" +
            "\nCountry:${locale.country}" +
            "\nLanguage:${locale.language}" +
            "\npkg:$packageName"

        val intent = Intent(Intent.ACTION_SENDTO, uri).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, body)
        }
        startActivityLogged(this, intent)
    } catch (e: Throwable) {
        e.printStackTrace()
    }
}

/**
 * Logs the call through SafeDK, then starts the activity unless the intent is null.
 */
fun startActivityLogged(context: Context, intent: Intent?) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
    if (intent == null) {
        return
    }
    context.startActivity(intent)
}
