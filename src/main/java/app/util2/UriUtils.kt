package app.util2

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

/**
 * Document-uri helpers for StorageHelper.getPath: which provider a document uri comes from, and
 * the file path that a content uri's _data column holds.
 */
object UriUtils {

    fun isExternalStorageDocument(uri: Uri): Boolean =
        "com.android.externalstorage.documents" == uri.authority

    fun isDownloadsDocument(uri: Uri): Boolean =
        "com.android.providers.downloads.documents" == uri.authority

    fun isMediaDocument(uri: Uri): Boolean =
        "com.android.providers.media.documents" == uri.authority

    /** The _data column of the first row that the selection finds, or null. */
    fun getFilePathFromUri(context: Context, uri: Uri?, selection: String?, selectionArgs: Array<String>?): String? {
        if (uri == null) return null
        val column = MediaStore.MediaColumns.DATA
        context.contentResolver.query(uri, arrayOf(column), selection, selectionArgs, null)?.use {
            if (it.moveToFirst()) {
                return it.getString(it.getColumnIndexOrThrow(column))
            }
        }
        return null
    }
}
