/*
 * Image view that tints its drawable with a color filter taken from a ColorStateList. The list is
 * read from styled attributes or set in code, and the color is picked again for the current
 * drawable state whenever that state changes.
 */
package com.evrarel.jalnonor.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import app.attr.StyleableIds

class TintableImageView(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs) {
    private var tint: ColorStateList? = null

    init {
        initTint(context, attrs, 0)
        if (tint != null)
            applyTint()
    }

    private fun initTint(context: Context, attrs: AttributeSet, defStyle: Int) {
        val a = context.obtainStyledAttributes(attrs, StyleableIds.tintableImageView, defStyle, 0)
        tint = a.getColorStateList(0)
        a.recycle()
    }

    private fun applyTint() {
        // A state with no matching color in the list falls back to 0.
        setColorFilter(tint!!.getColorForState(drawableState, 0))

    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // Only stateful lists need a new color on state changes; a fixed color applied in init
        // stays.
        if (tint != null && tint!!.isStateful)
            applyTint()
    }

    fun setColorFilter(tint: ColorStateList) {
        this.tint = tint
        super.setColorFilter(tint.getColorForState(drawableState, 0))
    }

}
