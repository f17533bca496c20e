/*
 * Ad view that hands a fixed ad unit ID to the inherited MREC loading and display logic.
 */
package com.evrarel.jalnonor.ads.banner

import android.content.Context

import com.evrarel.jalnonor.ads.core.max.MaxMrecAdView

class BannerAdView(context: Context)
: MaxMrecAdView(context) {
    init {
        setup(context)
    }

    private fun setup(context: Context) {
    }

    override fun getAdUnitId(): String = "YOUR_MAX_BANNER_AD_UNIT_ID"
}
