/*
 * Lays out children in two columns of squares: even-indexed children stack in the start column,
 * odd-indexed ones in the end column, with gap between rows and columns. The end column's side,
 * currEndWidth, moves from minEndWidth to maxEndWidth as setProgress goes from 0 to 100; the start
 * column gets the rest of the width. onMeasure saves the specs and onLayout saves the bounds, so
 * setProgress can re-measure and re-lay itself out directly.
 */
package com.evrarel.jalnonor.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import util.ViewUtils

class HeadLayout(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {
    private var widthMeasureSpec = 0
    private var heightMeasureSpec = 0
    private var layoutLeft = 0
    private var layoutTop = 0
    private var layoutRight = 0
    private var layoutBottom = 0
    private var gap = ViewUtils.dp(16)
    var minEndWidth = 0
    var maxEndWidth = 0
    var maxStartWidth = 0
    var currEndWidth = 0
    private var progress = 0f

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        layoutLeft = l
        layoutTop = t
        layoutRight = r
        layoutBottom = b

        val childCount = childCount
        var childLeft = 0

        var evenTop = 0
        var oddTop = 0

        // Even children stack in the start column, odd children in the end column.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // The end column begins after the first child's width plus gap.
            if (i == 0) childLeft = child.measuredWidth + gap

            if (i % 2 == 0) {
                // Spans x from 0 to the child's measured width.
                child.layout(childLeft - childLeft, evenTop, childLeft + (child.measuredWidth - childLeft), evenTop + child.measuredHeight)
                evenTop += child.measuredHeight + gap
            } else {
                child.layout(childLeft, oddTop, childLeft + child.measuredWidth, oddTop + child.measuredHeight)
                oddTop += child.measuredHeight + gap
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec)
        MeasureSpec.getSize(heightMeasureSpec)

        if (maxWidth == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        // Bounds are computed once, on the first measure with a non-zero width. Example with width
        // 1000 and gap 48: minEndWidth is (1000 - 96) / 3 = 301 and maxEndWidth is (1000 - 48) / 2
        // = 476.
        if (maxWidth != 0 && minEndWidth == 0) {
            this.widthMeasureSpec = widthMeasureSpec
            this.heightMeasureSpec = heightMeasureSpec

            minEndWidth = (maxWidth - gap * 2) / 3
            maxEndWidth = (maxWidth - gap) / 2
            maxStartWidth = maxWidth - currEndWidth - gap
            currEndWidth = minEndWidth

        }


        val childWidthBySpec = MeasureSpec.makeMeasureSpec(if (currEndWidth <= 0) 0 else maxWidth - currEndWidth - gap, MeasureSpec.EXACTLY)
        val childHeightBySpec = MeasureSpec.makeMeasureSpec(if (currEndWidth <= 0) 0 else currEndWidth, MeasureSpec.EXACTLY)
        val childCount = childCount

        // Every child is square: even ones take the width left after the end column and gap, odd
        // ones take currEndWidth.
        for (i in 0 until childCount) {
            val child = getChildAt(i)

            if (i % 2 == 0) {
                child.measure(childWidthBySpec, childWidthBySpec)
            } else {
                child.measure(childHeightBySpec, childHeightBySpec)
            }
        }

        val selfWidth = maxWidth
        // Height depends on maxEndWidth only, so it stays the same as progress changes.
        val selfHeight = if (selfWidth == 0) 0 else maxEndWidth * 4 + gap * 4

        setMeasuredDimension(selfWidth, selfHeight)

        // A progress stored before measuring, or through setProgressOld, is applied once here; -1
        // then marks it as used.
        if (progress > -1) {
            setProgress(progress)
            progress = -1f
        }
    }

    fun setProgress(progress: Float) {
        this.progress = progress
        forceLayout()

        // With the bounds above, progress 50 gives 301 + (175 * 50 / 100 = 87.5, truncated to 87)
        // = 388.
        val currWidth = minEndWidth + ((maxEndWidth - minEndWidth) * progress / 100).toInt()
        if (currWidth == currEndWidth) return

        currEndWidth = currWidth
        measure(widthMeasureSpec, heightMeasureSpec)
        layout(layoutLeft, layoutTop, layoutRight, layoutBottom)
        invalidate()
    }

    /**
     * Only stores the value; it is applied on the next onMeasure.
     */
    fun setProgressOld(progress: Float) {
        this.progress = progress
    }
}
