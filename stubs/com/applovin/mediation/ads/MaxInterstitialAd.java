// Stand-in for AppLovin MAX's com.applovin.mediation.ads.MaxInterstitialAd: loadAd succeeds at
// once; showAd goes through displayed and then hidden; after that the ad needs a new load.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

import java.lang.ref.WeakReference;

public class MaxInterstitialAd {
    // Like the SDK, the activity to show on is kept in a static weak reference; the app's
    // MaxFullScreenAdUtils writes it by reflection before each show.
    private static WeakReference<Activity> activityRef;

    private final String adUnitId;
    private final MaxAd ad;
    private MaxAdListener listener;
    private boolean ready;
    private boolean destroyed;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.ad = StandInAds.ad();
        activityRef = new WeakReference<>(activity);
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandInAds.post(() -> {
            if (destroyed) return;
            ready = true;
            if (listener != null) listener.onAdLoaded(ad);
        });
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    public void showAd() {
        if (!isReady()) {
            StandInAds.post(() -> {
                if (listener != null) {
                    listener.onAdDisplayFailed(ad, StandInAds.error("ad not ready: " + adUnitId));
                }
            });
            return;
        }
        ready = false;
        StandInAds.post(() -> {
            if (listener != null) listener.onAdDisplayed(ad);
        });
        StandInAds.post(() -> {
            if (listener != null) listener.onAdHidden(ad);
        });
    }

    public void destroy() {
        destroyed = true;
        ready = false;
        listener = null;
    }
}
