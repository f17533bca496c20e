// Stand-in for AppLovin MAX's com.applovin.mediation.ads.MaxRewardedAd: one instance per unit id
// (until destroyed); loadAd succeeds at once; showAd goes through displayed, grants the reward
// (onUserRewarded) and then hidden; after that the ad needs a new load.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxRewardedAdListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    // Like the SDK, the activity to show on is kept in a static weak reference; the app's
    // MaxFullScreenAdUtils writes it by reflection before each show.
    private static WeakReference<Activity> activityRef;

    private final String adUnitId;
    private final MaxAd ad;
    private MaxRewardedAdListener listener;
    private boolean ready;
    private boolean destroyed;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
        this.ad = StandInAds.ad();
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        activityRef = new WeakReference<>(activity);
        MaxRewardedAd instance = instances.get(adUnitId);
        if (instance == null) {
            instance = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, instance);
        }
        return instance;
    }

    public void setListener(MaxRewardedAdListener listener) {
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
            if (listener != null) listener.onUserRewarded(ad, StandInAds.reward());
        });
        StandInAds.post(() -> {
            if (listener != null) listener.onAdHidden(ad);
        });
    }

    public void destroy() {
        synchronized (MaxRewardedAd.class) {
            if (instances.get(adUnitId) == this) instances.remove(adUnitId);
        }
        destroyed = true;
        ready = false;
        listener = null;
    }
}
