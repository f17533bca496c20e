/*
 * Shows a full-screen tip for one of two tool kinds, read once from the shared KeyValueStore, and
 * offers three actions: close, open the subscribe screen, or watch a rewarded ad. Watching goes
 * through showAd, which shows a ready ad at once. Otherwise it turns the button into a spinning
 * loading state while RewardAdRepo loads, and onAdLoadResult restores the views and then either
 * posts a toast or calls showAd again. A shown ad selects the matching PaintTool mode, tells a
 * host ColorPaintActivity, and dismisses. The binding exists only between onCreateView and
 * onDestroyView, and onDestroyView also drops the ad callbacks and stops the animator.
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
import androidx.core.view.isVisible
import ads.reward.RewardAdRepo
import app.base.FullScreenDialogFragment
import app.core.KeyValueStore
import app.ui.binding.FragmentTipBinding
import app.util2.ClickDebouncer
import app.util2.PaintTool
import app.util2.bundleOf
import app.util2.getAppComponent
import util.ViewUtils
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.activity.ColorPaintActivity
import com.evrarel.jalnonor.activity.SubscribeActivity

class TipDialogFragment: FullScreenDialogFragment() {
    companion object

    /**
     * Set in onViewCreated, which dismisses unless it is exactly "brush" or "bucket", so later
     * branches treat every value other than "brush" as the bucket case.
     */
    private var tipType: String? = null

    private var _binding: FragmentTipBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    private val binding: FragmentTipBinding
        get() = _binding!!

    /**
     * Loaded once and reused, so the drawable placed on the text is the same object whose level
     * updateLoadingLevel changes.
     */
    private val loadingDrawable: Drawable? by lazy { ContextCompat.getDrawable(ViewUtils.getContext(this), R.drawable.ic_circle_line) }
    /**
     * Held so restoreViews and onDestroyView can stop the infinitely repeating animation.
     */
    private var levelAnimator: ValueAnimator? = null

    /**
     * Reverses every change showLoading makes, so the button is tappable again after a load ends.
     */
    private fun restoreViews() {
        levelAnimator?.cancel()
        binding.watchAdText?.text = getString(R.string.action_watch_ad)
        binding.watchAdText?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        binding.adIcon?.isVisible = true
        binding.watchAdButton?.isEnabled = true
    }

    private fun showAd() {
        if (RewardAdRepo.instance.isAdReady()) {
            RewardAdRepo.instance.showAd(requireActivity(), {onAdShown(it)}, null)
        } else {
            showLoading()
            // The load result comes back through onAdLoadResult, which may call showAd again; that
            // call checks isAdReady afresh rather than assuming the load succeeded.
            RewardAdRepo.instance.show(requireActivity()) {
                onAdLoadResult(it)
            }
        }
    }

    /**
     * Only a true result grants the tip; on false the dialog stays open with its buttons as they
     * were.
     */
    private fun onAdShown(shown: Boolean) {
        if (shown) {
            selectTipAndClose()
        }
    }

    private fun onAdLoadResult(loadFailed: Boolean) {
        // Restoring first leaves the button usable whichever branch follows, including when showAd
        // immediately starts loading again.
        restoreViews()

        // A failed load posts a toast; a loaded ad is shown through showAd.
        if (loadFailed) {
            ViewUtils.showToast(this, R.string.pro_try_pop_up_advertisement)
        } else {
            showAd()
        }
    }

    private fun showLoading() {
        binding.watchAdText?.let {
            it.text = getString(R.string.loading_ad)
            it.setCompoundDrawablesWithIntrinsicBounds(loadingDrawable, null, null, null)
            // Drawable levels run from 0 to 10000, and with a linear interpolator each 1500 ms
            // cycle sweeps that range evenly; for example, 750 ms into a cycle gives level 5000.
            levelAnimator = ValueAnimator.ofInt(0, 10000).apply {
                interpolator = LinearInterpolator()
                addUpdateListener { updateLoadingLevel(it) }
                repeatCount = ValueAnimator.INFINITE
                duration = 1500L
                start()
            }
        }

        // Hiding the ad icon and disabling the button keeps another tap from starting a second
        // request while one is loading.
        binding.adIcon?.isVisible = false
        binding.watchAdButton?.isEnabled = false
    }

    private fun updateLoadingLevel(animation: ValueAnimator) {
        // The cast holds because the animator was built with ofInt.
        loadingDrawable?.level = animation.animatedValue as Int
    }

    private fun selectTipAndClose() {
        // Any type other than "brush" selects bucket mode, matching the image and event choices in
        // onViewCreated.
        if (tipType == "brush") {
            PaintTool.select(PaintTool.brushMode(), false)
        } else {
            PaintTool.select(PaintTool.bucketMode(), false)
        }
        (activity as? ColorPaintActivity)?.selectColorModType(tipType!!)
        dismissAllowingStateLoss()
    }

    private fun onCloseClicked(view: View?) {
        dismissAllowingStateLoss()
    }

    private fun onSubscribeClicked(view: View?) {
        // Returns early on taps that ClickDebouncer reports as repeats, so one burst of taps opens
        // the subscribe screen once.
        if (ClickDebouncer.isDuplicateTap()) return

        val intent = Intent(activity!!, SubscribeActivity::class.java)
        startActivityForResult(intent, 100)
        // Passing 0 as the exit animation means only the entering screen animates.
        activity!!.overridePendingTransition(R.anim.res_activity_enter, 0)
        // The logged source value differs by tip type; both calls send the same event name and
        // bundle.
        if (tipType == "brush") {
            getAppComponent().logEvent("sub_pv", bundleOf("source" to "7")).logEventStub("sub_pv", bundleOf("source" to "7"))
        } else {
            getAppComponent().logEvent("sub_pv", bundleOf("source" to "6")).logEventStub("sub_pv", bundleOf("source" to "6"))
        }
        dismissAllowingStateLoss()
    }

    private fun onWatchAdClicked(view: View?) {
        // The ad flow starts before the event is logged, and the event name depends on the tip
        // type.
        showAd()
        if (tipType == "brush") {
            getAppComponent().logEvent("tip_gun_ad", null).logEventStub("tip_gun_ad", null)
        } else {
            getAppComponent().logEvent("tip_pot_ad", null).logEventStub("tip_pot_ad", null)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentTipBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        Log.e("adShowReward", "onDestroyView get removeAllCallback")
        // Drops the callbacks registered in showAd so a result that arrives after the view is gone
        // does not reach methods that read the cleared binding.
        RewardAdRepo.instance.clearCallbacks()
        levelAnimator?.cancel()
        super.onDestroyView()
        // Cleared after super so nothing keeps the destroyed views alive.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Removing the entry consumes it, so a later onViewCreated finds nothing and dismisses; a
        // value that is not a String also becomes null.
        tipType = KeyValueStore.instance.map.remove("KEY_PROP_TYPE") as? String
        if (tipType.isNullOrEmpty() || tipType != "bucket" && tipType != "brush") {
            dismissAllowingStateLoss()
            return
        }

        binding.tipImage.setImageResource(if (tipType == "brush") R.drawable.img_tips_gun else R.drawable.img_tips_pot)

        if (tipType == "brush") {
            getAppComponent().logEvent("tip_gun_pv", null).logEventStub("tip_gun_pv", null)
        } else {
            getAppComponent().logEvent("tip_pot_pv", null).logEventStub("tip_pot_pv", null)
        }

        // Listeners are attached only after tipType passes the check above.
        binding.closeButton.setOnClickListener { onCloseClicked(it) }
        binding.subscribeButton.setOnClickListener { onSubscribeClicked(it) }
        binding.watchAdButton.setOnClickListener { onWatchAdClicked(it) }

    }
}
