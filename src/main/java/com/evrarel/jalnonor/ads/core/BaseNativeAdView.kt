/*
 * Base FrameLayout for ad views that holds the callback blocks subclasses fire on load, click and
 * hide, and makes each subclass name a unit and log tag.
 */
package com.evrarel.jalnonor.ads.core

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

abstract class BaseNativeAdView : FrameLayout, NativeAdHandler {

    companion object {}

    /**
     * The only constructor, so subclasses must pass context, attrs and style through it.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    protected var blockAdLoaded: ((BaseNativeAdView) -> Unit)? = null
    /**
     * A NativeAdHandler callback fits the BaseNativeAdView slot because every BaseNativeAdView is
     * a NativeAdHandler, and subclasses invoke it with themselves.
     */
    override fun setAdLoadedListener(block: (NativeAdHandler) -> Unit) {
        blockAdLoaded = block
    }
    protected var blockAdClick: ((BaseNativeAdView) -> Unit)? = null
    protected var blocAdNeedHide: ((BaseNativeAdView) -> Unit)? = null

    protected abstract val unitName: String
    protected abstract val logTag: String

    private fun init(context: Context) {
    }

}
