/*
 * Shows a full-screen dialog that offers to unlock a locked artwork, either by watching a rewarded
 * ad or by subscribing. On view creation it takes the art item and two flags out of the shared
 * KeyValueStore map, resolves the item's DrawArt and hides the ad path for "subscription" and
 * "secret" types. After a reward, the DrawArt is marked unlocked and saved on an io thread, and
 * gotoColorAndFinish writes the item back to KeyValueStore and opens ColorPaintActivity. The
 * subscribe path starts SubscribeActivity with request code 100, and the dialog closes only when
 * that result returns. Reward callbacks are cleared in onDestroyView and before navigating away.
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
import app.base.FullScreenDialogFragment
import app.core.KeyValueStore
import app.migration.DrawArtMigration
import app.ui.binding.ArtUnlockBinding
import app.util2.ClickDebouncer
import app.util2.bundleOf
import app.util2.getAppComponent
import app.util2.isOnline
import app.util2.showToast
import ext.hostContext
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.activity.ColorPaintActivity
import com.evrarel.jalnonor.activity.PaintingWallActivity
import com.evrarel.jalnonor.activity.SubscribeActivity
import com.evrarel.jalnonor.bean.DrawArt
import com.evrarel.jalnonor.billing.BillingManager
import com.evrarel.jalnonor.network.entity.Art
import com.evrarel.jalnonor.network.entity.ChallengeArt
import com.evrarel.jalnonor.network.entity.DayArt
import com.evrarel.jalnonor.network.entity.PixelArt
import com.evrarel.jalnonor.network.entity.StreetArt
import ads.reward.RewardAdRepo
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ArtUnlockDialog : FullScreenDialogFragment() {
    /**
     * Set by prepareDrawArt; if it stays null or has a blank uuid, the dialog has already been
     * dismissed.
     */
    private var drawArt: DrawArt? = null
    private var binding: ArtUnlockBinding? = null
    /**
     * Non-null only after startLoadingAnimation; cancelled by resetButtonState and onDestroyView.
     */
    private var progressAnimator: ValueAnimator? = null
    /**
     * Lazy, so the Drawable attached to unlockText and the one whose level updateLockLevel changes
     * are the same instance.
     */
    private val lockDrawable by lazy {
        loadLockDrawable()
    }

    /**
     * After the check in onViewCreated this is a DayArt, ChallengeArt, Art or StreetArt; the later
     * when blocks and casts branch on that type.
     */
    private var artItem: Any? = null
    private var artType: String? = null
    private var byMyArt = false
    /**
     * When false, a successful unlock or subscription closes the dialog without opening the
     * painting screen.
     */
    private var gotoColor = true

    /**
     * Throws outside the onCreateView to onDestroyView span, so late ad callbacks must check view
     * first, as onAdRewarded and gotoColorAndFinish do.
     */
    private val _binding get() = binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ArtUnlockBinding.inflate(inflater, container, false)
        return _binding.root
    }

    override fun onDestroyView() {
        Log.e("adShowReward", "onDestroyView removeAllCallback")
        // Callbacks registered through showAd and show are dropped before the binding is released.
        RewardAdRepo.getInstance().clearCallbacks()
        progressAnimator?.cancel()
        progressAnimator = null
        super.onDestroyView()
        // Nulled after super, so any later use of _binding fails.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // remove consumes the entries, so they are read once; a missing or non-Boolean flag falls
        // back to false for byMyArt and true for gotoColor.
        artItem = KeyValueStore.getInstance().map.remove("KEY_BASE_ART")
        byMyArt = KeyValueStore.getInstance().map.remove("KEY_BASE_ART_BY_MY") as? Boolean ?: false
        gotoColor = KeyValueStore.getInstance().map.remove("KEY_BASE_GOTO_COLOR") as? Boolean ?: true

        val item = artItem
        // Any other value, including null, closes the dialog immediately.
        if (item !is DayArt && item !is ChallengeArt && item !is Art && item !is StreetArt) {
            dismissAllowingStateLoss()
            return
        }

        // prepareDrawArt has already dismissed when it returns false.
        if (!prepareDrawArt()) {
            return
        }

        // Example: a DayArt whose isToday is true gives "advanced", a past day gives
        // "subscription", and "subscription" hides the ad option below.
        artType = when (item) {
            is DayArt -> {
                if (item.isToday) {
                    "advanced"
                } else {
                    "subscription"
                }
            }

            is ChallengeArt -> item.type
            is StreetArt -> item.type
            is Art -> item.type
            else -> null
        }

        // For these types only the subscribe button remains usable.
        if (artType == "subscription" || artType == "secret") {
            _binding.adTip.visibility = View.GONE
            _binding.unlockButton.visibility = View.GONE
        }

        // Non-null here because the type check above rejected null.
        _binding.artImage.loadArt(artItem!!)
        _binding.closeButton.setOnClickListener { dismissOnClick() }
        _binding.unlockButton.setOnClickListener { onUnlockClick() }
        _binding.subscribeButton.setOnClickListener { onSubscribeClick() }

        // The page-view event is logged on each view creation that reaches this point.
        trackTipAdvPv()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Log.e("adShowReward", "onActivityResult")

        // 100: back from the subscription screen
        if (requestCode == 100) {
            // A user who is not a paid subscriber just sees the dialog close.
            if (BillingManager.get().isPaidSubscriber) {
                if (gotoColor) {
                    // The same keys this dialog consumed on creation are written again before
                    // ColorPaintActivity starts.
                    KeyValueStore.getInstance().put("KEY_BASE_ART", artItem!!)
                    KeyValueStore.getInstance().put("KEY_BASE_ART_BY_MY", byMyArt)
                    startActivity(Intent(activity!!, ColorPaintActivity::class.java))
                }
            }
            dismissAllowingStateLoss()
        }

        // 101: back from the rewarded ad
        if (requestCode == 101) {
            // Goes through onAdRewarded, which does nothing once the view is gone.
            onAdRewarded()
        }
    }

    /**
     * Common end of the ad path: returns early if the view is destroyed, always dismisses, and
     * also finishes the host when it is a PaintingWallActivity.
     */
    private fun gotoColorAndFinish() {
        if (view == null) return

        Log.e("adShowReward", "gotoColor removeAllCallback")
        RewardAdRepo.getInstance().clearCallbacks()

        if (gotoColor) {
            KeyValueStore.getInstance().put("KEY_BASE_ART", artItem!!)
            KeyValueStore.getInstance().put("KEY_BASE_ART_BY_MY", byMyArt)
            startActivity(Intent(activity!!, ColorPaintActivity::class.java))
        }

        dismissAllowingStateLoss()

        (activity as? PaintingWallActivity)?.let {
            it.finish()
        }
    }

    /**
     * Each cast is tried in turn, so the last matching branch sets drawArt; a missing DrawArt gets
     * one refreshDrawArt call. Returns false and dismisses when none results or when its uuid is
     * null, empty or only spaces.
     */
    private fun prepareDrawArt(): Boolean {
        (artItem as? Art)?.let {
            if (it.drawArt == null) {
                it.refreshDrawArt()
            }
            drawArt = it.drawArt
        }
        (artItem as? ChallengeArt)?.let {
            if (it.drawArt == null) {
                it.refreshDrawArt()
            }
            drawArt = it.drawArt
        }
        (artItem as? DayArt)?.let {
            if (it.drawArt == null) {
                it.refreshDrawArt()
            }
            drawArt = it.drawArt
        }
        (artItem as? StreetArt)?.let {
            if (it.drawArt == null) {
                it.refreshDrawArt()
            }
            drawArt = it.drawArt
        }
        (artItem as? PixelArt)?.let {
            if (it.drawArt == null) {
                it.refreshDrawArt()
            }
            drawArt = it.drawArt
        }

        val art = drawArt
        if (art == null || art.uuid.isNullOrBlank()) {
            dismissAllowingStateLoss()
            return false
        }

        return true
    }

    private fun loadLockDrawable(): Drawable? {
        return ContextCompat.getDrawable(hostContext(), R.drawable.ic_lock_countdown)
    }

    /**
     * The DrawArt is marked unlocked in memory before the asynchronous save starts, and navigation
     * does not wait for the save; the returned Disposable is not kept.
     */
    private fun onAdRewarded() {
        if (view == null) return

        Log.e("adShowReward", "onRewarded")
        drawArt?.let {
            Log.e("adShowReward", "unlocked")
            it.unlocked = true
            unlockDrawArt(it)
        }

        gotoColorAndFinish()
    }

    private fun dismissOnClick() {
        dismissAllowingStateLoss()
    }

    /**
     * The ad-click event is logged even when showRewardAd returns early because the device is
     * offline.
     */
    private fun onUnlockClick() {
        showRewardAd()
        trackTipAdvAd()
    }

    private fun onSubscribeClick() {
        // Repeated quick taps are ignored so that only one SubscribeActivity is started.
        if (ClickDebouncer.isDuplicateTap()) return

        // Request code 100 is the one onActivityResult checks for the subscription result.
        startActivityForResult(Intent(requireActivity(), SubscribeActivity::class.java), 100)
        reportSubscribePv()

        // The dialog closes in onActivityResult: a dismissed dialog would not receive the result.
        requireView().visibility = View.INVISIBLE
    }

    /**
     * Maps each art type to a fixed source code; any other type logs nothing.
     */
    private fun reportSubscribePv() {
        val source = when (artItem) {
            is Art -> "3"
            is ChallengeArt -> "4"
            is DayArt -> "5"
            is StreetArt -> "10"
            else -> return
        }

        getAppComponent()
            .logEvent("sub_pv", bundleOf("source" to source))
            .logEventStub("sub_pv", bundleOf("source" to source))

    }


    /**
     * Restores the idle look after a loading attempt: text, no lock icon, button enabled; the
     * animator is cancelled but keeps its reference.
     */
    private fun resetButtonState() {
        progressAnimator?.cancel()

        _binding.unlockText?.apply {
            text = getString(R.string.unlock_with_ad)
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }

        _binding.unlockButton?.isEnabled = true
    }

    /**
     * The save runs on an io thread, and notifyDrawChanged runs on the main thread only after
     * completion; errors reach the empty handler, so no notification follows a failed save.
     */
    private fun unlockDrawArt(drawArt: DrawArt): Disposable {
        return Observable
            .create<Unit> {
                saveDrawArt(drawArt, it)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // items and errors are ignored, only completion matters
            }, {

            }, {
                drawArt.notifyDrawChanged()
            })
    }

    /**
     * onComplete is emitted only after save returns; if save throws, Observable.create routes the
     * exception to the error consumer instead.
     */
    private fun saveDrawArt(drawArt: DrawArt, it: ObservableEmitter<Unit>) {
        DrawArtMigration.getInstance().save(drawArt)
        it.onComplete()
    }

    /**
     * Offline shows a toast; a ready ad is shown with onAdResult as the callback; otherwise the
     * button shows a loading animation and show is called with onSubscribeResult.
     */
    private fun showRewardAd() {
        if (!activity!!.isOnline) {
            showToast(R.string.network_error)
            return
        }

        if (RewardAdRepo.getInstance().isAdReady) {
            RewardAdRepo.getInstance().showAd(
                requireActivity(),
                this::onAdResult,
                null,
            )
            return
        }


        startLoadingAnimation()
        RewardAdRepo.getInstance().show(requireActivity(), this::onSubscribeResult)
    }

    /**
     * Only a true result unlocks; false leaves the dialog open and unchanged.
     */
    private fun onAdResult(result: Boolean) {
        if (result) {
            onAdRewarded()
        }
    }

    /**
     * Always resets the button first. A true result shows the try-again toast, and false calls
     * showRewardAd again, which checks isAdReady once more.
     */
    private fun onSubscribeResult(result: Boolean) {
        resetButtonState()
        if (result) {
            showToast(R.string.please_try_again_later)
        } else {
            showRewardAd()
        }
    }

    /**
     * Cycles the lock icon's level from 0 to 10000, the full Drawable level range, every 1.5 s
     * without end, and disables the button until resetButtonState runs.
     */
    private fun startLoadingAnimation() {
        _binding.unlockText?.apply {
            text = getString(R.string.unlocking)
            setCompoundDrawablesWithIntrinsicBounds(lockDrawable, null, null, null)

            progressAnimator = ValueAnimator.ofInt(0, 10000).apply {
                interpolator = LinearInterpolator()
                addUpdateListener(this@ArtUnlockDialog::updateLockLevel)
                repeatCount = ValueAnimator.INFINITE
                duration = 1500L
                start()
            }
        }
        _binding.unlockButton?.isEnabled = false
    }

    private fun updateLockLevel(it: ValueAnimator) {
        // The cast holds because the animator was built with ofInt.
        lockDrawable?.level = it.animatedValue as Int
    }


    /**
     * Logs one page-view event per art type, using the item id or "" when the id is null; other
     * types log nothing.
     */
    private fun trackTipAdvPv() {
        when (val item = artItem) {
            is Art -> {
                getAppComponent()
                    .logEvent("tip_adv_classify_pv", bundleOf("name" to (item.id ?: "")))
                    .logEventStub("tip_adv_classify_pv", bundleOf("name" to (item.id ?: "")))
            }

            is ChallengeArt -> {
                getAppComponent()
                    .logEvent("tip_adv_challenge_pv", bundleOf("name" to (item.id ?: "")))
                    .logEventStub("tip_adv_challenge_pv", bundleOf("name" to (item.id ?: "")))
            }

            is DayArt -> {
                getAppComponent()
                    .logEvent("tip_adv_daily_pv", bundleOf("name" to (item.id ?: "")))
                    .logEventStub("tip_adv_daily_pv", bundleOf("name" to (item.id ?: "")))
            }

            is StreetArt -> {
                getAppComponent()
                    .logEvent("tip_adv_level_pv", bundleOf("name" to (item.id ?: "")))
                    .logEventStub("tip_adv_level_pv", bundleOf("name" to (item.id ?: "")))
            }
        }
    }

    /**
     * Same mapping as trackTipAdvPv, with event names ending in _ad for the unlock tap.
     */
    private fun trackTipAdvAd() {
        when (val item = artItem) {
            is Art -> {
                getAppComponent()
                    .logEvent("tip_adv_classify_ad", bundleOf("name" to (item.id ?: "")))
                    .logEventStub("tip_adv_classify_ad", bundleOf("name" to (item.id ?: "")))
            }

            is ChallengeArt -> {
                getAppComponent()
                    .logEvent("tip_adv_challenge_ad", bundleOf("name" to (item.id ?: "")))
                    .logEventStub("tip_adv_challenge_ad", bundleOf("name" to (item.id ?: "")))
            }

            is DayArt -> {
                getAppComponent()
                    .logEvent("tip_adv_daily_ad", bundleOf("name" to (item.id ?: "")))
                    .logEventStub("tip_adv_daily_ad", bundleOf("name" to (item.id ?: "")))
            }

            is StreetArt -> {
                getAppComponent()
                    .logEvent("tip_adv_level_ad", bundleOf("name" to (item.id ?: "")))
                    .logEventStub("tip_adv_level_ad", bundleOf("name" to (item.id ?: "")))

            }
        }
    }

    companion object
}
