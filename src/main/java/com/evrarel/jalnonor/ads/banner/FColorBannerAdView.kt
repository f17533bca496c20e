/*
 * Supplies BaseMaxSmallNativeAdView with a fixed ad unit id, so reloadAd passes its emptiness
 * check.
 */
package com.evrarel.jalnonor.ads.banner

import android.content.Context
import com.evrarel.jalnonor.ads.core.max.BaseMaxSmallNativeAdView

class FColorBannerAdView(context: Context) : BaseMaxSmallNativeAdView(context) {
    override val adUnitId: String
        get() = "YOUR_MAX_AD_UNIT_ID"
}
