/*
 * ViewPager that sizes its height to its tallest child instead of filling the parent.
 */
package com.evrarel.jalnonor.widget

import androidx.viewpager.widget.ViewPager
import android.content.Context
import android.util.AttributeSet
import android.view.View

class WrapHeightViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var maxHeight = 0
        // find the height
        for (i in 0 until childCount) {
            // Each child is measured with the pager's width spec and an unspecified height, so it
            // reports its natural height; with no children the pager gets height 0.
            getChildAt(i).measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            val height = getChildAt(i).measuredHeight

            if (height > maxHeight) maxHeight = height
        }

        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.EXACTLY))
    }
}
