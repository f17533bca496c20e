/*
 * Runs grayscale conversion and colour reduction in native code from the image-processor library,
 * loaded on first use of this object. Each public method gives native code an immutable ARGB_8888
 * copy, not the caller's bitmap.
 */
package com.cyroren.colour.utils

import android.graphics.Bitmap

object ImageProcessor {

    // 加载本地库 (名字对好别拼错了)
    init {
        System.loadLibrary("image-processor")
    }

    // --- JNI 函数声明 ---
    // 这两个函数的名字和本地代码里面写的必须一样

    private external fun convertToGray(bitmap: Bitmap): Bitmap
    private external fun quantize(sourceBitmap: Bitmap, maxColors: Int): Bitmap

    // --- Kotlin 对外提供的方法 ---

    /**
     * 转灰度
     */
    fun toGrayscale(bitmap: Bitmap): Bitmap {
        // 先复制为 ARGB_8888 格式再交给本地代码处理
        val safeBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false)!!
        // Bitmap.copy returns null when it cannot convert, so !! throws here; reduceColors behaves
        // the same way.
        return convertToGray(safeBitmap)
    }

    /**
     * 减少颜色
     */
    fun reduceColors(inputBitmap: Bitmap, maxColors: Int): Bitmap {
        // 先复制为 ARGB_8888 格式再交给本地代码处理
        val safeBitmap = inputBitmap.copy(Bitmap.Config.ARGB_8888, false)!!
        return quantize(safeBitmap, maxColors)
    }
}
