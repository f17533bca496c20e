package com.evrarel.jalnonor.bean

import R.i_2

import android.graphics.Bitmap

/**
 * Holds two bitmap slots, each paired with its own i_2 field.
 */
class BackdropMultipleEntity {
    var oBitmap: Bitmap? = null
    var oGlideTarget : i_2? = null

    var gBitmap : Bitmap? = null
    var gGlideTarget : i_2? = null
}
