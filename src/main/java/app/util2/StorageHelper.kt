/*
 * Resolves a Uri to a filesystem path, decides whether an art item is locked for the current user,
 * and wraps the default SharedPreferences. getPath chooses its route from the document provider or
 * the scheme. It delegates row lookups to UriUtils.getFilePathFromUri. isArtLocked reduces each
 * art kind to a type string plus an optional DrawArt before a shared final rule.
 */
package app.util2

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.preference.PreferenceManager
import android.provider.DocumentsContract
import android.provider.MediaStore
import com.evrarel.jalnonor.bean.DrawArt
import com.evrarel.jalnonor.billing.BillingManager
import com.evrarel.jalnonor.network.entity.Art
import com.evrarel.jalnonor.network.entity.ChallengeArt
import com.evrarel.jalnonor.network.entity.DayArt
import com.evrarel.jalnonor.network.entity.MyArt
import com.evrarel.jalnonor.network.entity.StreetArt

@Suppress("DEPRECATION")
abstract class StorageHelper {

    companion object {

        fun getPath(context: Context, uri: Uri): String? {

            // Document Uris also use the content scheme, so this check must come before the
            // generic content branch.
            if (DocumentsContract.isDocumentUri(context, uri)) {
                if (UriUtils.isExternalStorageDocument(uri)) {
                    val docId = DocumentsContract.getDocumentId(uri)!!
                    val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val type = split[0]

                    // For example, "primary:DCIM/a.jpg" maps to "<external storage>/DCIM/a.jpg".
                    // Non-primary volumes fall through to null.
                    if ("primary".equals(type, ignoreCase = true)) {
                        return "${Environment.getExternalStorageDirectory()}/${split[1]}"
                    }

                } else if (UriUtils.isDownloadsDocument(uri)) {
                    val id = DocumentsContract.getDocumentId(uri)
                    // The document id is parsed as a numeric row id; a non-numeric id yields
                    // null.
                    val contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"),
                        id?.toLongOrNull() ?: return null
                    )
                    return UriUtils.getFilePathFromUri(context, contentUri, null, null)

                } else if (UriUtils.isMediaDocument(uri)) {
                    val docId = DocumentsContract.getDocumentId(uri)!!
                    val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    var contentUri: Uri? = null
                    // For example, "image:42" queries the Images table with _id = "42". An unknown
                    // prefix passes a null contentUri on.
                    when (split[0]) {
                        "image" -> {
                            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        }
                        "video" -> {
                            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        }
                        "audio" -> {
                            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        }
                    }

                    val selection = "_id=?"
                    val selectionArgs = arrayOf<String>(split[1])
                    return UriUtils.getFilePathFromUri(context, contentUri, selection, selectionArgs)
                }
            } else if ("content".equals(uri.scheme!!, ignoreCase = true)) {
                return UriUtils.getFilePathFromUri(context, uri, null, null)
            } else if ("file".equals(uri.scheme!!, ignoreCase = true)) {
                return uri.path
            }
            return null
        }

        fun isArtLocked(baseArt: Any): Boolean {
            // A paid subscriber never sees locked art.
            if (BillingManager.get().isPaidSubscriber) return false

            var type: String? = "normal"
            var drawArt: DrawArt? = null

            // The casts are checked in turn. A later match overrides an earlier one, and an object
            // of none of these types keeps "normal" and returns false.
            val art = baseArt as? Art
            if (art != null) {
                type = art.type
                drawArt = art.drawArt
            }

            val challengeArt = baseArt as? ChallengeArt
            if (challengeArt != null) {
                type = challengeArt.type
                drawArt = challengeArt.drawArt
            }

            val dayArt = baseArt as? DayArt
            if (dayArt != null) {
                // Today's day art is free once its DrawArt is unlocked and needs unlocking
                // otherwise. Any earlier day art is treated as subscription, so it is always
                // locked for non-subscribers.
                type = when {
                    dayArt.isToday -> {
                        val da = dayArt.drawArt
                        if (da?.unlocked == true) {
                            "normal"
                        } else {
                            "advanced"
                        }
                    }
                    else -> "subscription"
                }
                drawArt = dayArt.drawArt
            }
            val myArt = baseArt as? MyArt
            if (myArt != null) {
                type = myArt.type
                drawArt = myArt.drawArt
            }

            val streetArt = baseArt as? StreetArt
            if (streetArt != null) {
                type = streetArt.type
                drawArt = streetArt.drawArt
            }

            // Subscription art stays locked even if its DrawArt is marked unlocked.
            if (type == "subscription") return true

            // "normal" and "secret" are never locked. Any other type, including null, is locked
            // unless the DrawArt is unlocked; for example, "advanced" with a null drawArt is
            // locked.
            return type != "normal"
                    && type != "secret"
                    && drawArt?.unlocked != true
        }

        fun getBooleanPref(context: Context, name: String, defValue: Boolean): Boolean {
            val pref = PreferenceManager.getDefaultSharedPreferences(context)
            return pref.getBoolean(name, defValue)
        }

        fun getIntPref(context: Context, name: String, defValue: Int): Int {
            val pref = PreferenceManager.getDefaultSharedPreferences(context)
            return pref.getInt(name, defValue)
        }

        fun getLongPref(context: Context, name: String, defValue: Long): Long {
            val pref = PreferenceManager.getDefaultSharedPreferences(context)
            return pref.getLong(name, defValue)
        }

        fun getStringPref(context: Context, name: String, defValue: String?): String? {
            val pref = PreferenceManager.getDefaultSharedPreferences(context)
            return pref.getString(name, defValue)
        }

        fun removePref(context: Context, key: String) {
            val pref = PreferenceManager.getDefaultSharedPreferences(context)
            // commit writes synchronously and blocks the caller, while putPref uses the
            // asynchronous apply.
            pref.edit().remove(key).commit()
        }

        fun putPref(ctx: Context, key: String, value: Any) {
            val pref = PreferenceManager.getDefaultSharedPreferences(ctx)
            // Only Boolean, Int, String, Long and Float are accepted, and any other type throws.
            // Because the value is non-null, a key can only be cleared through removePref.
            when (value) {
                is Boolean -> pref.edit().putBoolean(key, value).apply()
                is Int -> pref.edit().putInt(key, value).apply()
                is String -> pref.edit().putString(key, value).apply()
                is Long -> pref.edit().putLong(key, value).apply()
                is Float -> pref.edit().putFloat(key, value).apply()
                else -> throw UnsupportedOperationException()
            }
        }

    }
}
