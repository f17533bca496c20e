// Part of the AppLovin MAX stand-in (com.applovin.mediation.ads): what the stand-in ads share.
// Every ad "arrives" at once: its events are posted to the main looper, in the order the SDK
// sends them, so the app's callbacks run on the main thread as with the real SDK.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;

final class StandInAds {
    private StandInAds() {
    }

    private static Handler handler;

    static synchronized void post(Runnable event) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(event);
    }

    static MaxAd ad() {
        return new MaxAd() {
            @Override
            public String getNetworkName() {
                return "stand-in";
            }
        };
    }

    static MaxError error(final String message) {
        return new MaxError() {
            @Override
            public String getMessage() {
                return message;
            }
        };
    }

    static MaxReward reward() {
        return new MaxReward() {
        };
    }
}
