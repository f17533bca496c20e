/*
 * Dialog that unlocks content either through a rewarded ad or through a subscription. The ad
 * button calls startPurchaseFlow: a ready ad is shown at once, and otherwise a looping icon
 * animation runs while an ad is requested, after which onRewardResult resets the tip and then
 * shows a toast or retries. The subscribe button opens SubscribeActivity for a result and hides
 * the dialog; onActivityResult posts the "import-album" event if the user is now a paid
 * subscriber, then dismisses. closeAndFinish posts the same event, dismisses, and finishes a
 * PaintingWallActivity host.
 */
package app.dialog

import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import com.evrarel.jalnonor.R
import app.base.FullScreenDialogFragment
import com.hwangjr.rxbus.RxBus
import app.ui.binding.DialogRewardBinding
import app.util2.ClickDebouncer
import app.util2.getAppComponent
import app.util2.bundleOf
import app.util2.isOnline
import app.util2.showToast
import event.AdvertAction
import ads.reward.RewardAdRepo
import com.evrarel.jalnonor.activity.PaintingWallActivity
import com.evrarel.jalnonor.activity.SubscribeActivity
import com.evrarel.jalnonor.billing.BillingManager

class RewardDialogFragment : FullScreenDialogFragment() {
	private var binding: DialogRewardBinding? = null
	private val requireBinding get() = binding!!
	/**
	 * Lazy, so the drawable placed next to the hint text is the same instance whose level
	 * updateLevel animates.
	 */
	private val iconDrawable: Drawable? by lazy { createIcon() }
	/**
	 * Kept so that resetTipView and onDestroyView can stop the animator, which otherwise repeats
	 * forever.
	 */
	private var tipAnimator: ValueAnimator? = null

	private fun createIcon(): Drawable? {
		return ContextCompat.getDrawable(requireContext(), R.drawable.ic_rv_video)
	}

	/**
	 * Undoes showTipAnimation: stops the animator, restores the unlock text, removes the icon,
	 * shows the tip and re-enables the ad button.
	 */
	private fun resetTipView() {
		tipAnimator?.cancel()
		requireBinding.hintText.text = getString(R.string.reward_card_unlock)
		requireBinding.hintText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
		requireBinding.tipView.visibility = View.VISIBLE
		requireBinding.adButton.isEnabled = true
	}

	private fun startPurchaseFlow() {
		if (!activity!!.isOnline) {
			showToast(R.string.network_not_connected)
			return
		}

        val instance = RewardAdRepo.getInstance()
        // A ready ad is shown now, and its Boolean result goes to onSubscribeResult. Otherwise the
        // loading state is shown and show() is called, whose Boolean is read as a load failure.
        if (instance.isAdReady()) {
            RewardAdRepo.getInstance().showAd(requireActivity(),{
                onSubscribeResult(it)
            },null)
        }else{
            showTipAnimation()
            Log.e("111", "111")
            RewardAdRepo.getInstance().show(requireActivity(),{result->
                onRewardResult(result)
            })
        }
	}

    /**
     * Only true closes the dialog and finishes the host; false leaves the dialog open.
     */
    private fun onSubscribeResult(isSubscribe: Boolean) {
        if (isSubscribe){
            closeAndFinish()
        }
    }

	private fun showTipAnimation() {
		requireBinding.hintText.text = getString(R.string.reward_card_unlock_tip_2)
		requireBinding.hintText.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null)
		// Drawable levels run from 0 to 10000, so each linear 1.5 s cycle sweeps the whole range;
		// at 750 ms the level is 5000.
		ValueAnimator.ofInt(0, 10000).apply {
			interpolator = LinearInterpolator()
			addUpdateListener { updateLevel(it) }
			repeatCount = ValueAnimator.INFINITE
			duration = 1500L
			start()
		}.also {
			tipAnimator = it
		}
		requireBinding.tipView.visibility = View.GONE
		// The button stays disabled while an ad is loading, so a second request cannot start until
		// resetTipView runs.
		requireBinding.adButton.isEnabled = false
	}

	private fun updateLevel(animation: ValueAnimator) {
		iconDrawable?.level = animation.animatedValue as Int
	}

    private fun onRewardResult(loadFailed:Boolean){
        // Resets first, so a retry through startPurchaseFlow starts from the idle state and shows
        // the ad if it is now ready.
        resetTipView()
        if (loadFailed) {
            showToast(R.string.please_try_again_later)
        } else {
            startPurchaseFlow()
        }
    }

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		binding = DialogRewardBinding.inflate(inflater, container, false)
		return requireBinding.root
	}

	override fun onDestroyView() {
		Log.e("adShowReward","onDestroyView imp removeAllCallback")
        // Callbacks are cleared before the binding is released, so a late ad result cannot reach
        // views that are gone.
        RewardAdRepo.getInstance().clearCallbacks()
		tipAnimator?.cancel()
		tipAnimator = null
		super.onDestroyView()
		binding = null
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		requireBinding.closeButton.setOnClickListener { onCloseClick(it) }
		requireBinding.adButton.setOnClickListener { onAdButtonClick(it) }
		requireBinding.subscribeButton.setOnClickListener { onSubscribeClick(it) }
		getAppComponent().logEvent("tip_adv_photo_pv", null).logEventStub("tip_adv_photo_pv", null)
	}

	private fun onCloseClick(v: View) {
		// Allowing state loss lets the close button work even after the activity has saved its
		// state.
		dismissAllowingStateLoss()
	}

	private fun onAdButtonClick(v: View) {
		getAppComponent().logEvent("tip_adv_photo_ad", null).logEventStub("tip_adv_photo_ad", null)
		startPurchaseFlow()
	}

	private fun onSubscribeClick(v: View) {
		// A repeated tap in quick succession returns here without opening a second subscription
		// screen.
		if (ClickDebouncer.isDuplicateTap()) return
		getAppComponent()
            .logEvent("sub_pv", bundleOf("source" to "16"))
            .logEventStub("sub_pv", bundleOf("source" to "16"))

		val intent = Intent(requireActivity(), SubscribeActivity::class.java)
		startActivityForResult(intent, REQUEST_CODE_SUB)
		requireActivity().overridePendingTransition(R.anim.scale_in, 0)
		// The dialog closes in onActivityResult: a dismissed dialog would not receive the result.
		requireView().visibility = View.INVISIBLE
	}

	private fun closeAndFinish() {
		// An ad result can arrive after onDestroyView; with no view the method does nothing at
		// all.
		if (view == null) return

        Log.e("adShowReward","gotoColor imp removeAllCallback")
        RewardAdRepo.getInstance().clearCallbacks()
		RxBus.get().post("import-album", RewardListener())
		dismissAllowingStateLoss()

		// The safe cast means other host activities are left open and only the dialog closes.
		val activity = activity as? PaintingWallActivity
		activity?.finish()

	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
        Log.e("adShowReward","onActivityResult")

		// The event is posted only if the subscription is now paid, but the dialog is dismissed
		// for every subscription result, whether paid or cancelled.
		if (requestCode == REQUEST_CODE_SUB && BillingManager.get().isPaidSubscriber) {
			RxBus.get().post("import-album", RewardListener())
		}
		if (requestCode == REQUEST_CODE_SUB) {
			dismissAllowingStateLoss()
		}

		if (requestCode == REQUEST_CODE_HOME) {
			closeAndFinish()
		}
	}

	/**
	 * Empty AdvertAction that serves as the payload of the "import-album" event.
	 */
	class RewardListener : AdvertAction

	companion object {
		/**
		 * Separate request codes let onActivityResult tell a subscription result from a home
		 * result.
		 */
		private const val REQUEST_CODE_SUB = 100
		private const val REQUEST_CODE_HOME = 101
	}
}
