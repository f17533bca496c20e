// Stand-in for AppLovin MAX's com.applovin.mediation.ads.MaxAdView: an empty banner view whose
// loadAd succeeds at once (onAdLoaded is posted to the main looper).
package com.applovin.mediation.ads;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends RelativeLayout {
    private final MaxAd ad;
    private MaxAdViewAdListener listener;
    private boolean destroyed;

    public MaxAdView(String adUnitId, MaxAdFormat adFormat, Activity activity) {
        super(activity);
        this.ad = StandInAds.ad(adUnitId);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandInAds.post(() -> {
            if (!destroyed && listener != null) listener.onAdLoaded(ad);
        });
    }

    public void stopAutoRefresh() {
        // The stand-in never refreshes on its own.
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
