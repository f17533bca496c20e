/*
 * Adds a smooth scroll to one adapter position, driven by a FastSmoothScroller built from the
 * context passed in.
 */
package com.evrarel.support.appstore.widget.recyclerview

import android.content.Context
import app.scroll.FastSmoothScroller
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * 支持平滑滚动到指定位置的 LinearLayoutManager
 */

class BestLinearLayoutManager(context: Context) : LinearLayoutManager(context) {
    private val appContext = context
    /**
     * 平滑滚动到指定位置
     */
    fun scrollSmoothlyTo(toPosition: Int) {
        val fastSmoothScroller = FastSmoothScroller(appContext)
        fastSmoothScroller.setTargetPosition(toPosition)
        // startSmoothScroll stops any smooth scroll already running before this one starts.
        startSmoothScroll(fastSmoothScroller)
    }
}
