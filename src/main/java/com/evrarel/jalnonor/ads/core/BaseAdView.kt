/*
 * Abstract frame layout base for ad views: subclasses supply a log tag and unit name, and
 * subclasses fire the stored click, load and hide callbacks on ad events.
 */
package com.evrarel.jalnonor.ads.core

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

abstract class BaseAdView : FrameLayout, AdsListener {
    protected abstract val logTag: String
    protected abstract val unitName: String

    /**
     * Each callback stays null until set, and the shown callers invoke it with a safe call, so an
     * unset one is skipped.
     */
    protected var blockAdClick: ((any: Any?) -> Unit)? = null
    protected var blockAdLoaded: ((any: Any?) -> Unit)? = null
    protected var blocAdNeedHide: ((any: Any?) -> Unit)? = null

    init {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


    private fun initView(context: Context) {
    }

    /**
     * @param block Block to execute
     */
    fun setBlockAdLoadedListener(block: (any: Any?) -> Unit) {
        blockAdLoaded = block
    }

    companion object {

    }
}
