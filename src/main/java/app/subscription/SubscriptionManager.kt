package app.subscription

import android.app.Activity
import ads.interstitial.InterstitialAdRepo
import com.evrarel.jalnonor.billing.BillingManager

/**
 * The ad gate of the create page (CreatingFragment): before the camera or the photo picker opens,
 * a non-subscriber sees the interstitial (AppLovin MAX, through InterstitialAdRepo) and the action
 * follows once it is closed. With no ad ready the action follows at once and an ad is loaded for
 * the next time; subscribers pass straight through. The gate is not passed (false) when there is
 * no activity to show the ad on or another ad is still on screen.
 * (permission.PermissionHelper is the storage-permission helper that other screens call
 * SubscriptionManager; this is another class.)
 */
class SubscriptionManager private constructor() {

    interface SubscriptionListener {
        fun onResult(isViewAd: Boolean)
    }

    fun showAd(activity: Activity?, listener: SubscriptionListener) {
        if (BillingManager.get().isPaidSubscriber) {
            listener.onResult(true)
            return
        }
        if (activity == null || activity.isFinishing) {
            listener.onResult(false)
            return
        }
        val ads = InterstitialAdRepo.getInstance()
        if (ads.isAdReady()) {
            if (!ads.showAd(activity) { listener.onResult(true) }) {
                listener.onResult(false)
            }
        } else {
            ads.loadAd(activity)
            listener.onResult(true)
        }
    }

    companion object {
        private val instance = SubscriptionManager()

        fun getInstance() = instance
    }
}
