/*
 * Reflection helpers that point the WeakReference-typed fields declared on the interstitial and
 * rewarded ad classes at a given activity. They write with a null receiver, so they change
 * class-level state rather than the receiver instance, and they print and swallow any failure.
 */
package com.evrarel.jalnonor.ads.core.max

import android.app.Activity

import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd

import java.lang.ref.WeakReference

fun MaxInterstitialAd.injectInterstitialActivity(mActivity: Activity) {
    try {
        val loadInterstitialAds: Class<*> = MaxInterstitialAd::class.java
        val lFields = loadInterstitialAds.declaredFields
        for (lField in lFields) {
            lField.isAccessible = true
            val fieldType = lField.type.toString()
            // The type's toString reads like "class java.lang.ref.WeakReference". A non-static
            // match makes the null-receiver set throw, which ends the loop in the catch.
            if (fieldType.contains("java.lang.ref.WeakReference")) {
                //Weak Reference of the field
                val activity = mActivity
                lField[null] = WeakReference<Activity>(activity)
            }
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }
}

fun MaxRewardedAd.injectRewardedActivity(mActivity: Activity) {
    try {
        val loadInterstitialAds: Class<*> = MaxRewardedAd::class.java
        val lFields = loadInterstitialAds.declaredFields
        for (lField in lFields) {
            lField.isAccessible = true
            val fieldType = lField.type.toString()
            if (fieldType.contains("java.lang.ref.WeakReference")) {
                //Weak Reference of the field
                val activity = mActivity
                lField[null] = WeakReference<Activity>(activity)
            }
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }
}
