/*
 * Base for a 250 dp MAX ad view whose adView a subclass must assign and load. When the SDK reports
 * a load, onAdLoaded stops auto-refresh, attaches adView centered at full width and calls the
 * loaded block. Click and hide events go to their blocks, load failures are only logged, and the
 * other events do nothing.
 */
package com.evrarel.jalnonor.ads.core.max

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.evrarel.jalnonor.ads.core.BaseNativeAdView

abstract class BaseMaxMediumNativeAdView : BaseNativeAdView, MaxAdViewAdListener{

    companion object {
        const val TAG = "BaseMaxMNativeAdView"
    }

    /**
     * Protected with defaults, so a subclass may pass only a context.
     */
    protected constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    override val unitName: String
        get() = "MREC"

    override val logTag: String
        get() = "MAX_MREC"

    protected var adView: MaxAdView? = null

    protected abstract val adUnitId: String

    /**
     * Clearing children first keeps a single ad view after repeated loads; 250 dp is converted to
     * pixels for the current screen density.
     */
    protected open fun addAdView(adView: MaxAdView) {
        removeAllViews()
        val height = AppLovinSdkUtils.dpToPx(context, 250)
        FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height).let {
            it.gravity = Gravity.CENTER
            addView(adView, it)
        }
    }

    /**
     * Auto-refresh is stopped before attaching, so the shown ad stays until another load is
     * started.
     */
    override fun onAdLoaded(ad: MaxAd) {
        adView?.stopAutoRefresh()
        adView?.let {
            addAdView(it)
        }
        blockAdLoaded?.invoke(this)
    }

    override fun onAdDisplayed(ad: MaxAd) {
        Log.e(TAG, "onAdDisplayed: ${ad.networkName}")
    }

    override fun onAdClicked(ad: MaxAd?) {
        blockAdClick?.invoke(this)
    }

    override fun onAdHidden(ad: MaxAd?) {
        blocAdNeedHide?.invoke(this)
    }

    override fun onAdCollapsed(ad: MaxAd?) {
    }

    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
    }

    override fun onAdLoadFailed(s: String?, e: MaxError?) {
        Log.e(TAG, "onAdLoadFailed: $s, error: ${e?.message}")
    }

    override fun onAdExpanded(ad: MaxAd?) {
    }
}
