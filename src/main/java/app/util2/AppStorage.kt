/*
 * Resolves the app's working folders and fixed file names, creating folders on demand, and
 * inspects content Uris. Base paths are captured once, on first use of the companion. rootDir then
 * picks external or cache storage by the current media state, and each folder getter builds its
 * path from there, making the folder on every read if it is absent. The Uri helpers query
 * MediaStore for a file path and classify document Uris by authority.
 */
package app.util2

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import common.appContext
import java.io.File

abstract class AppStorage {
    companion object {
        /**
         * Falls back to the cache dir when external files storage is unavailable, so this path is
         * never null.
         */
        private val externalPath: String = appContext().getExternalFilesDir(null)?.path ?: appContext().cacheDir.path
        private val cachePath: String = appContext().cacheDir.path
        private val filesPath: String = appContext().filesDir.path

        /**
         * Evaluated on every read, so an unmount switches later paths to the cache root; the join
         * yields a doubled separator, as in "<base>//JalnoNor".
         */
        private val rootDir: String get() {
            return if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                externalRoot + "/" + "/JalnoNor"
            } else {
                cacheRoot + "/" + "/JalnoNor"
            }
        }

        /**
         * The result of mkdirs is not checked, so the path is returned even if the folder could
         * not be made.
         */
        val creationDir: String get() {
            val path = rootDir + "/" + "creation"
            val file = File(path)
            if (!file.exists())
                file.mkdirs()

            return path
        }

        val videoDir: String get() {
            val path = rootDir + "/" + "video"
            val file = File(path)
            if (!file.exists())
                file.mkdirs()

            return path
        }

        private val shareDir: String get() {
            val path = rootDir + "/" + "share"
            val file = File(path)
            if (!file.exists())
                file.mkdirs()

            return path
        }

        /**
         * Fixed names mean each new share overwrites the previous file.
         */
        val shareImageFile: File get() {
            return File(shareDir, "DoPixel.jpg")
        }

        val shareVideoFile: File get() {
            return File(shareDir, "DoPixel.mp4")
        }

        /** The share folder. */
        fun shareDir(): String = shareDir

        val cacheRoot: String get() = cachePath
        val externalRoot: String get() = externalPath

        /**
         * The square crop of a photo (CreatingFragment), in the external files dir that the
         * FileProvider serves; null while that dir is unavailable.
         */
        fun getCropFile(): File? = appContext().getExternalFilesDir(null)?.let { File(it, "DoPixel_crop.png") }

        /**
         * Lives under the internal cache rather than rootDir, so the system may clear it; the
         * leading slash in the child name still resolves inside the parent.
         */
        val materialDir: String get(){
            val file = File(appContext().cacheDir, "/material")
            if (!file.exists()){
                file.mkdirs()
            }
            return file.absolutePath
        }

        /**
         * Kept in internal files storage, so the external media state does not affect it.
         */
        val userDrawDir: String get(){
            val file = File(appContext().filesDir, "/userDraw")
            if (!file.exists()){
                file.mkdirs()
            }
            return file.absolutePath
        }

        val userAvatarDir: String get(){
            val file = File(rootDir, "/userAvatar")
            if (!file.exists()){
                file.mkdirs()
            }
            return file.absolutePath
        }

        val avatarDir: String get() {
            val path = rootDir + "/" + "avatar"
            val file = File(path)
            if (!file.exists())
                file.mkdirs()

            return path
        }

        val pixelDir: String get(){
            val file = File(appContext().filesDir, "/Pixel")
            if (!file.exists()){
                file.mkdirs()
            }
            return file.absolutePath
        }

        /**
         *
         * 从Uri 中分析文件路径
         */
        fun getFilePathFromUri(
            context: Context,
            uri: Uri?,
            selection: String?,
            selectionArgs: Array<out String>?
        ): String? {
            // Only the DATA column is requested. A null uri throws at the !! below, and the
            // finally block closes the cursor on both the return and any exception.
            val projection = arrayOf(MediaStore.MediaColumns.DATA)

            var cursor: Cursor? = null
            try {
                cursor = context.contentResolver.query(uri!!, projection, selection, selectionArgs, null)
                // No row, or a null cursor, falls through to return null.
                if (cursor?.moveToFirst() == true) {
                    val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
                    return cursor.getString(columnIndex)
                }
            } finally {
                cursor?.close()
            }

            return null
        }

        /**
         *
         * 执行分类 DownloadsProvider 的 Uri 的解析
         */
        fun isDownloadsDocument(uri: Uri): Boolean {
            // The literal is on the left, so a null authority just gives false.
            return "com.android.providers.downloads.documents" == uri.authority
        }

        /**
         *
         * 执行分类 ExternalStorageProvider 的 Uri 的解析
         */
        fun isExternalStorageDocument(uri: Uri): Boolean {
            return "com.android.externalstorage.documents" == uri.authority
        }

        /**
         *
         * 执行分类 MediaProvider 的 Uri 的解析
         */
        fun isMediaDocument(uri: Uri): Boolean {
            return "com.android.providers.media.documents" == uri.authority
        }
    }

}
