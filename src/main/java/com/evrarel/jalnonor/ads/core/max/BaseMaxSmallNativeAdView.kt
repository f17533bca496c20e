/*
 * Base for a MAX banner view: reloadAd builds a fresh MaxAdView for the subclass's ad unit and
 * starts a load, and onAdLoaded then attaches it at 50 dp and calls the loaded block. The view
 * registers itself as the MaxAdView listener, so load, click and hide events reach the blocks kept
 * by BaseNativeAdView. adView holds the current MaxAdView, and reloadAd destroys the old one
 * before making a new one.
 */
package com.evrarel.jalnonor.ads.core.max

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.evrarel.jalnonor.ads.core.BaseNativeAdView
import ext.findActivity

abstract class BaseMaxSmallNativeAdView : BaseNativeAdView, MaxAdViewAdListener {

    companion object {
        const val TAG = "BaseMaxMNativeAdView"
    }

    /**
     * Chained constructors let the view be built in code or inflated from XML.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override val unitName: String
        get() = "MREC"

    override val logTag: String
        get() = "MAX_MREC"

    protected var adView: MaxAdView? = null

    protected abstract val adUnitId: String

    protected open fun addAdView(adView: MaxAdView) {
        // Removing children first means a reload replaces the earlier ad rather than stacking a
        // second one.
        removeAllViews()
        val height = AppLovinSdkUtils.dpToPx(context, 50)
        FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height).let {
            it.gravity = Gravity.CENTER
            addView(adView, it)
        }
    }

    /**
     * An empty id returns before anything is destroyed, so the current ad stays; past that check,
     * a missing Activity leaves the old ad destroyed with nothing in its place.
     */
    open fun reloadAd() {
        val adUnitId = adUnitId
        if (adUnitId.isEmpty()) {
            return
        }
        adView?.destroy()
        adView = null

        val adFormat = MaxAdFormat.BANNER
        // This 250 dp height is replaced by the 50 dp params once addAdView attaches the view.
        val height = AppLovinSdkUtils.dpToPx(context, 250)
        val activity = this.findActivity() ?: return
        MaxAdView(adUnitId, adFormat, activity).also {
            it.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            it.setBackgroundColor(Color.TRANSPARENT)
            // Registering this view routes SDK events to the callbacks below.
            it.setListener(this)
            it.loadAd()
            adView = it
        }
    }

    override fun onAdLoaded(ad: MaxAd) {
        // Auto-refresh is stopped, so the banner changes only through reloadAd.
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
