/*
 * Keeps one shared rewarded ad and uses it in two steps: show() loads an ad and reports the
 * result, then showAd() displays it and reports on close. show() stores its callback on every call
 * but starts a load only when none is in progress, and arms a 15-second handler timeout. A
 * successful load passes false, while a failure or timeout passes true, and each path clears the
 * callback after one report. onUserRewarded sets a flag that onAdHidden passes to the close
 * callback before releasing the ad.
 */
package ads.reward

import android.app.Activity
import android.util.Log
import app.attr.MainHandlerHost
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.evrarel.jalnonor.ads.core.AdPresenter
import com.evrarel.jalnonor.ads.core.max.injectRewardedActivity
import callback.Action
import callback.ValueCallback

class RewardAdRepo private constructor(): MainHandlerHost(), AdPresenter, MaxRewardedAdListener {

    companion object {
        /**
         * Handler message id for the pending load timeout.
         */
        private const val AD_LOAD_DELAY = 1001
        private const val AD_LOAD_TIMEOUT = 15_000L

        private val lazyInstance = lazy {
            RewardAdRepo()
        }
        @get:JvmName("instanceProperty")
        val instance by lazyInstance

        fun getInstance() = instance
    }


    private var loadCallback: ValueCallback<Boolean>? = null
    private var closeCallback: ValueCallback<Boolean>? = null
    private var clickCallback: Action? = null
    private var loading = false
    private var rewarded = false

    private var rewardedAd: MaxRewardedAd? = null

    /**
     * A call during a load replaces the callback, so only the latest caller hears the result.
     */
    override fun show(activity: Activity, callback: ValueCallback<Boolean>?) {
        loadCallback = callback
        if (loading) {
            return
        }

        loading = true
        Log.e("RewardAdRepo", "loadAd")
        rewardedAd = MaxRewardedAd.getInstance("YOUR_REWARDED_AD_UNIT_ID", activity)
        rewardedAd?.setListener(this)

        // Cancels any earlier timeout, then schedules handleLoadTimeout under AD_LOAD_DELAY so the
        // load callbacks can cancel it with removeMessages.
        handler.removeMessages(AD_LOAD_DELAY)
        postBlockDelayed(AD_LOAD_DELAY, AD_LOAD_TIMEOUT) { handleLoadTimeout() }

        rewardedAd?.loadAd()
    }

    /**
     * Reports true, as a load failure does, and releases the ad; a load result arriving later
     * finds no callback to invoke.
     */
    private fun handleLoadTimeout() {
        Log.e("RewardAdRepo", "AD_LOAD_TIMEOUT")
        loading = false
        loadCallback?.invoke(true)
        loadCallback = null

        rewardedAd?.destroy()
        rewardedAd = null
    }

    fun clearCallbacks() {
        loadCallback = null
        closeCallback = null
        clickCallback = null
    }

    /**
     * Leaves the loading and rewarded flags as they are.
     */
    fun destroy() {
        loadCallback = null
        closeCallback = null
        clickCallback = null
        rewardedAd?.destroy()
        rewardedAd = null
    }

    override fun onAdClicked(ad: MaxAd) {
        clickCallback?.invoke()
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {}

    override fun onAdDisplayed(ad: MaxAd) { }

    override fun onAdHidden(ad: MaxAd) {
        // Resets the flag and releases the ad, so the next show needs a new load, then reports
        // whether onUserRewarded fired during this display.
        val onClose = closeCallback
        val wasRewarded = rewarded
        rewarded = false
        closeCallback = null
        rewardedAd?.destroy()
        rewardedAd = null
        onClose?.invoke(wasRewarded)
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        Log.e("RewardAdRepo", "onAdLoadFailed")
        // Cancels the timeout so this failure is reported only once.
        handler.removeMessages(AD_LOAD_DELAY)
        loading = false
        loadCallback?.invoke(true)
        loadCallback = null
    }

    override fun onAdLoaded(ad: MaxAd) {
        handler.removeMessages(AD_LOAD_DELAY)
        loading = false
        loadCallback?.invoke(false)
        loadCallback = null
    }

    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        Log.e("RewardAdRepo", "onUserRewarded")
        // Read and reset by onAdHidden.
        rewarded = true
    }

    override fun isAdReady(): Boolean {
        return rewardedAd?.isReady == true
    }

    override fun showAd(activity: Activity, onClose: ValueCallback<Boolean>?, onClick: Action?) {
        // Reset so a reward from an earlier display cannot be reported for this one.
        rewarded = false
        rewardedAd?.let { it.injectRewardedActivity(activity) }
        // Stored before showAd so listener events raised during display find them.
        closeCallback = onClose
        clickCallback = onClick
        rewardedAd?.showAd()
    }

}
