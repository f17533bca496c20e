package com.evrarel.jalnonor.bean

import com.bumptech.glide.request.target.SimpleTarget

import android.graphics.Bitmap

/**
 * Holds two bitmap slots, each paired with its own Glide target field.
 */
class BackdropMultipleEntity {
    var oBitmap: Bitmap? = null
    var oGlideTarget : SimpleTarget<Bitmap>? = null

    var gBitmap : Bitmap? = null
    var gGlideTarget : SimpleTarget<Bitmap>? = null
}
