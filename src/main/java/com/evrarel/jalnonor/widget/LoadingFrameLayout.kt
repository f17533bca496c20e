/*
 * Wraps each non-null background in a CircleRevealDrawable, so that setCircleWeight can later pass
 * a reveal fraction to that wrapper and redraw the view.
 */
package com.evrarel.jalnonor.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import app.ui.CircleRevealDrawable

/**
 * Loading View
 */
class LoadingFrameLayout : FrameLayout {

    @JvmOverloads constructor(
            context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    override fun setBackground(background: Drawable?) {
        // A null background is passed through as is, and an existing CircleRevealDrawable is not
        // wrapped a second time.
        if (background != null && background !is CircleRevealDrawable) {
            super.setBackground(CircleRevealDrawable(background))
        }
        else {
            super.setBackground(background)
        }
    }

    /**
     *圆形所占权重
     */
    fun setCircleWeight(circleWeight: Float) {
        // Does nothing while the background is null or is not a CircleRevealDrawable.
        val drawable = background as? CircleRevealDrawable ?: return
        drawable.setRevealFraction(circleWeight)
        invalidate()
    }

}
