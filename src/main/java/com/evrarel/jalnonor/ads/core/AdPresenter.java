/*
 * Declares how callers check whether an ad is ready and show it from an activity, with Boolean
 * results delivered through callbacks.
 */
package com.evrarel.jalnonor.ads.core;

import android.app.Activity;

import callback.Action;
import callback.ValueCallback;

public interface AdPresenter {

    void show(Activity activity, ValueCallback<Boolean> adsListenerCallback);

    boolean isAdReady();

    void showAd(Activity activity, ValueCallback<Boolean> onClose, Action onClick);

}
