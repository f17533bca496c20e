/*
 * Abstract ad view that builds an AppLovin MAX ad view for the subclass's unit ID, acts as its
 * listener, and forwards events through the base class callbacks. loadAd destroys any previous
 * view, then creates and requests a new one. onAdLoaded stops that view's auto refresh, places it
 * in this layout and notifies the loaded callback. The adView field carries the current instance
 * from loadAd to onAdLoaded.
 */
package com.evrarel.jalnonor.ads.core.max

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.widget.FrameLayout

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils

import com.evrarel.jalnonor.ads.core.BaseAdView

import ext.findActivity

abstract class MaxMrecAdView
: BaseAdView, MaxAdViewAdListener {
    protected var adView: MaxAdView? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    override val logTag: String
        get() = "MAX_MREC"

    override val unitName: String
        get() = "MREC"

    protected abstract fun getAdUnitId() : String

    override fun onAdCollapsed(ad: MaxAd) {

    }

    override fun onAdDisplayed(ad: MaxAd) {
        Log.e("BaseMaxMNativeAdView", "onAdDisplayed: ${ad.networkName}")
    }

    override fun onAdHidden(ad: MaxAd) {
        blocAdNeedHide?.invoke(this)
    }

    override fun onAdClicked(ad: MaxAd) {
        blockAdClick?.invoke(this)
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        Log.e("BaseMaxMNativeAdView", "Banner onAdLoadFailed: $adUnitId, error: ${error.message}")
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {

    }

    open fun loadAd() {
        val adUnitId = getAdUnitId()
        // An empty ID skips loading and leaves any previous ad view in place.
        if (adUnitId.isEmpty()) return
        adView?.destroy()
        adView = null

        val heightPx = AppLovinSdkUtils.dpToPx(context, 250)
        // Without a host activity it returns here, after the old view was already destroyed, so
        // adView stays null.
        val activity = findActivity() ?: return
        adView = MaxAdView(adUnitId, MaxAdFormat.BANNER, activity)
        adView?.run {
            layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    heightPx
            )
            setBackgroundColor(Color.TRANSPARENT)
            setListener(this@MaxMrecAdView)
            // Inside run the nearest receiver is the MaxAdView, so this calls its own loadAd
            // rather than this method recursively.
            loadAd()
        }
    }

    protected open fun showAdView(adView: MaxAdView) {
        removeAllViews()
        // The shown view gets a new 50 dp layout centred in this frame, which replaces the 250 dp
        // params set in loadAd.
        val heightPx = AppLovinSdkUtils.dpToPx(context, 50)
        val lp = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                heightPx
        )
        lp.gravity = Gravity.CENTER
        addView(adView, lp)
    }

    override fun onAdExpanded(ad: MaxAd) {

    }

    override fun onAdLoaded(ad: MaxAd) {
        adView?.run {
            stopAutoRefresh()
            showAdView(this)
        }

        // Here this is the outer view, while inside run above it was the MaxAdView.
        blockAdLoaded?.invoke(this)
    }

    companion object

}
