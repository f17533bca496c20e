/*
 * Keeps one shared interstitial ad and tracks whether it is loading or on screen. loadAd starts a
 * load only when no ad is ready, showing or loading, and arms a 30-second handler message that
 * clears the loading flag. The SDK listener methods update those flags and fire the stored
 * callbacks. showAd stores the hidden callback, and onAdHidden releases the ad, so every display
 * needs a fresh loadAd.
 */
package ads.interstitial

import android.app.Activity
import android.os.Message
import app.attr.MainHandlerHost
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.evrarel.jalnonor.ads.core.max.injectInterstitialActivity
import callback.Action

/**
 * The private constructor means callers get the single instance from the companion, which creates
 * it on first access.
 */
class InterstitialAdRepo private constructor() : MainHandlerHost(), MaxAdListener {

    companion object {
        private val lazyInstance = lazy { InterstitialAdRepo() }

        /**
         * Renames the JVM getter so it does not clash with the explicit getInstance() below.
         */
        @get:JvmName("instanceProperty")
        val instance by lazyInstance

        fun getInstance() = instance
    }

    /**
     * Set in onAdDisplayed and cleared in onAdHidden; while true, loadAd does nothing and showAd
     * returns false.
     */
    private var adShowing = false
    /**
     * True from loadAd until a load result arrives or the timeout message fires.
     */
    private var loading = false

    private var loadedCallback: Action? = null
    private var loadFailedCallback: Action? = null
    private var displayFailedCallback: Action? = null
    private var clickCallback: Action? = null
    private var hiddenCallback: Action? = null
    private var interstitialAd: MaxInterstitialAd? = null


    // Clears the loading flag if no load result arrives within 30 seconds.
    private fun checkTimeout() {
        // Removing the pending message first restarts the 30-second window instead of stacking
        // timeouts.
        handler.removeMessages(16)
        handler.sendEmptyMessageDelayed(16, 30_000)
    }

    override fun onMessage(msg: Message) {
        when(msg.what) {
            16 -> {
                loading = false
            }
        }
    }

    /**
     * Unlike destroy, keeps the ad object and the loading flag.
     */
    fun clearCallbacks() {
        loadedCallback = null
        loadFailedCallback = null
        displayFailedCallback = null
        clickCallback = null
        hiddenCallback = null
    }

    /**
     * Leaves adShowing as it is; only onAdHidden clears it.
     */
    fun destroy() {
        loadedCallback = null
        loadFailedCallback = null
        displayFailedCallback = null
        clickCallback = null
        hiddenCallback = null
        interstitialAd?.destroy()
        interstitialAd = null
        loading = false
    }

    override fun onAdClicked(ad: MaxAd) {
        clickCallback?.invoke()
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {}

    override fun onAdDisplayed(ad: MaxAd) {
        adShowing = true
    }

    override fun onAdHidden(ad: MaxAd) {
        adShowing = false
        // Taken before destroy nulls it and invoked after the ad is released, so the callback can
        // call loadAd at once and pass every guard.
        val onHidden = hiddenCallback
        destroy()
        onHidden?.invoke()
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        loading = false
        loadFailedCallback?.invoke()
    }

    override fun onAdLoaded(ad: MaxAd) {
        loading = false
        loadedCallback?.invoke()
    }

    fun isAdReady(): Boolean {
        return interstitialAd?.isReady == true
    }

    fun loadAd(activity: Activity) {
        // For example, a second loadAd before any result sees loading true and returns without
        // creating another ad.
        if ( !isAdReady() && !adShowing && !loading) {
            checkTimeout()
            loading = true
            interstitialAd = MaxInterstitialAd("YOUR_INTERSTITIAL_AD_UNIT_ID", activity).apply {
                setListener(this@InterstitialAdRepo)
                loadAd()
            }
        }
    }

    /**
     * Returns true only when showAd was issued; the hidden callback is stored even when the result
     * is false because no ad is ready.
     */
    fun showAd(activity: Activity, onHidden: Action?): Boolean {
        if (adShowing) return false

        hiddenCallback = onHidden
        return try {
            if (isAdReady()) {
                interstitialAd?.let { it.injectInterstitialActivity(activity) }
                interstitialAd?.showAd()
                true
            } else {
                false
            }
        } catch (e: Throwable) {
            false
        }
    }
}
