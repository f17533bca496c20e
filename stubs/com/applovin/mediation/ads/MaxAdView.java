// Stand-in for AppLovin MAX's com.applovin.mediation.ads.MaxAdView: a banner view that shows a
// plain placeholder (the word "Ad" on grey) and whose loadAd succeeds at once (onAdLoaded is
// posted to the main looper).
package com.applovin.mediation.ads;

import android.app.Activity;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends RelativeLayout {
    private final MaxAd ad;
    private MaxAdViewAdListener listener;
    private boolean destroyed;

    public MaxAdView(String adUnitId, MaxAdFormat adFormat, Activity activity) {
        super(activity);
        this.ad = StandInAds.ad();
        TextView banner = new TextView(activity);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setBackgroundColor(0xFFB0BEC5);
        addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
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
