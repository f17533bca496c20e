/*
 * Shows a launch screen that, after a 2000 ms delay, either plays a consent animation or goes
 * straight to MainActivity, depending on a stored privacy flag. On first launch firstImage fades
 * out and the text and blur panels then fade in, and the agree button is enabled only once both
 * fades finish. Agreeing stores the flag and navigates, while disagreeing just finishes.
 * navigateToMain also queues a one-time Realm task that deletes all Art objects, guarded by a
 * second stored flag. The consent text carries clickable spans that put a title and URL into
 * KeyValueStore before opening WebActivity.
 */
package com.evrarel.jalnonor

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.webkit.WebSettings

import app.base.LoadingActivity
import app.core.KeyValueStore
import app.migration.DrawArtMigration
import app.ui.binding.BlurPanelBinding
import app.util2.StorageHelper
import app.util2.getAppComponent

import util.ViewUtils

import io.reactivex.Emitter

import com.evrarel.jalnonor.activity.WebActivity
import com.evrarel.jalnonor.network.entity.Art

import io.realm.Realm

class LaunchActivity : LoadingActivity() {

    /**
     * Assigned at the start of onCreate; every other method and listener reads it, so none may run
     * before onCreate.
     */
    private lateinit var binding : BlurPanelBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = BlurPanelBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // layoutInDisplayCutoutMode exists only from API 28, so older devices skip this and keep
        // the default cutout handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = window.attributes
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp
        }
        try {
            // The returned user agent is discarded; any Throwable is only printed, so onCreate
            // still continues to wire up the panel.
            WebSettings.getDefaultUserAgent(this)
        } catch (t: Throwable) {
            t.printStackTrace()
        }

        // secondButton acts as agree and firstButton as disagree.
        binding.secondButton.setOnClickListener {
            onAgreeClick(it)
        }
        binding.firstButton.setOnClickListener {
            onDisagreeClick(it)
        }
        setupPrivacyText()

        // Until the privacy terms are confirmed the consent panel is shown, otherwise the main screen opens
        val b = StorageHelper.getBooleanPref(ViewUtils.getContext(this), "KEY_CONFIRM_PRIVACY_V2.0.0", false)
        if (!b) {
            // Both branches wait 2000 ms on secondImage's message queue; the panel is visible
            // during that wait in either case.
            binding.secondImage.postDelayed({
                onFirstLaunchDelayed()
            }, 2000)
        } else {
            binding.secondImage.postDelayed({
                onReturningDelayed()
            }, 2000)
        }
    }

    private fun onAgreeClick(v: View) {
        getAppComponent().logEvent("wel_agree_click", null).logEventStub("wel_agree_click", null)
        // The flag is written before navigating, so the next launch takes the returning branch in
        // onCreate.
        StorageHelper.putPref(ViewUtils.getContext(this), "KEY_CONFIRM_PRIVACY_V2.0.0", true)
        navigateToMain()
    }

    private fun onDisagreeClick(v: View) {
        // No flag is stored, so the consent panel appears again on the next launch.
        finish()
    }

    private fun onFirstLaunchDelayed() {
        playFadeAnimation()
    }

    private fun onReturningDelayed() {
        navigateToMain()
    }

    private fun playFadeAnimation() {
        getAppComponent().logEvent("wel_pv", null).logEventStub("wel_pv", null)
        // Disabled for both 500 ms fades, about 1000 ms in total; only the second animator's
        // onAnimationEnd re-enables it.
        binding.secondButton.isEnabled = false
        val animator = ValueAnimator.ofFloat(1f, 0f)
        animator.duration = 500
        animator.interpolator = DecelerateInterpolator()
        animator.addUpdateListener { applyAnimatedAlpha(it) }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // Created only when the first fade ends, so the two fades run one after the other:
                // firstImage goes 1 to 0, then the texts and blur layouts go 0 to 1.
                val animator2 = ValueAnimator.ofFloat(0f, 1f)
                animator2.let {
                    it.duration = 500
                    it.interpolator = DecelerateInterpolator()
                    it.addUpdateListener { animation ->
                        val alpha = animation.animatedValue as Float
                        binding.firstText.alpha = alpha
                        binding.secondBlurLayout.alpha = alpha
                        binding.secondText.alpha = alpha
                        binding.firstBlurLayout.alpha = alpha
                    }

                    it.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            binding.secondButton.isEnabled = true
                        }

                        override fun onAnimationCancel(animation: Animator) {
                        }

                        override fun onAnimationRepeat(animation: Animator) {
                        }

                    })

                    it.start()
                }

            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        animator.start()
    }

    private fun navigateToMain() {
        // Covers a second call, for example tapping agree during the 2000 ms wait and then having
        // the delayed callback fire, or a callback arriving after disagree.
        if (isFinishing) return
        // False on the first run, so all Art rows are deleted once; the flag is written as soon as
        // the task is handed to runRealmTask.
        val isClearData = StorageHelper.getBooleanPref(this, "KEY_CLEAR_DATA_V2031", false)
        if (!isClearData) {
            DrawArtMigration.getInstance().runRealmTask(::clearArtsAsync)
            StorageHelper.putPref(this, "KEY_CLEAR_DATA_V2031", true)
        }

        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        finish()
    }

    private fun setupPrivacyText() {
        // configuration.locales exists from API 24; older versions read the single locale field
        // instead.
        val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val locales = ViewUtils.getContext(this).resources.configuration.locales
            locales[0]
        } else {
            ViewUtils.getContext(this).resources.configuration.locale
        }

        // A null locale falls back to "en", which leaves secondText in its normal weight.
        val language = locale?.language ?: "en"

        val isEnglish = language == "en"

        if (!isEnglish) {
            binding.secondText.paint.isFakeBoldText = true
        }

        val builder = SpannableStringBuilder()
        val welcomeText = getString(R.string.Welcome_3)
        val privacyStr = getString(R.string.privacy)
        val termsStr = getString(R.string.terms)

        builder.append(welcomeText)
        val privacyClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Title and URL reach WebActivity through KeyValueStore under its keys, not as
                // intent extras, so both puts must come before startActivity.
                KeyValueStore.instance.put(WebActivity.titleKey, getString(R.string.disclaimer))
                KeyValueStore.instance.put(WebActivity.weburlKey, "http://www.studio.example/best/privacy.html")

                val intent = Intent(this@LaunchActivity, WebActivity::class.java)
                startActivity(intent)
            }
        }

        val termsClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                KeyValueStore.instance.put(WebActivity.titleKey, termsStr)
                // The page is chosen by the country of configuration.locale: "CN" loads the
                // Chinese asset, and any other country loads the default one.
                if (resources.configuration.locale.country == "CN") {
                    KeyValueStore.instance.put(WebActivity.weburlKey, "file:///android_asset/user_agreement_cn.html")
                } else {
                    KeyValueStore.instance.put(WebActivity.weburlKey, "file:///android_asset/user_agreement.html")
                }

                val intent = Intent(this@LaunchActivity, WebActivity::class.java)
                startActivity(intent)
            }
        }

        // indexOf gives -1 when a translation of Welcome_3 does not contain the link word, and
        // then no span is added. Example: welcomeText "Read Privacy Policy", privacyStr "Privacy Policy"
        // gives privacyStart = 5, privacyEnd = 19.
        val privacyStart = welcomeText.indexOf(privacyStr)
        val privacyEnd = privacyStart + privacyStr.length
        if (privacyStart >= 0 && privacyEnd <= welcomeText.length) {
            builder.setSpan(
                privacyClickableSpan,
                privacyStart,
                privacyEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            builder.setSpan(
                ForegroundColorSpan(Color.parseColor("#5BA3F8")),
                privacyStart,
                privacyEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan; it
            // is set only when a span was actually added.
            binding.firstText.movementMethod = LinkMovementMethod.getInstance()
        }

        // Only the first occurrence is linked; with "Terms" in "Read Terms and Terms", the span
        // covers 5 to 10.
        val termsStart = welcomeText.indexOf(termsStr)
        val termsEnd = termsStart + termsStr.length
        if (termsStart >= 0 && termsEnd <= welcomeText.length) {
            builder.setSpan(
                termsClickableSpan,
                termsStart,
                termsEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            builder.setSpan(
                ForegroundColorSpan(Color.parseColor("#5BA3F8")),
                termsStart,
                termsEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            binding.firstText.movementMethod = LinkMovementMethod.getInstance()
        }

        binding.firstText.text = builder
    }

    /**
     * Update listener of the first animator; only firstImage fades here, while the other views
     * change in the second animator.
     */
    private fun applyAnimatedAlpha(animator: ValueAnimator) {
        val alpha = animator.animatedValue as Float
        binding.firstImage.alpha = alpha
    }

    companion object {

        /**
         * Deletes inside a transaction, then calls onComplete so the task reports that it has
         * finished; if the transaction throws, onComplete is not reached.
         */
        private fun clearArtsAsync(
            realm: Realm,
            observableEmitter: Emitter<*>
        ) {
            realm.executeTransaction {
                deleteAllArts(realm, it)
            }
            observableEmitter.onComplete()
        }

        /**
         * Queries every Art object through realm and deletes the whole result set; it must run
         * inside the write transaction opened by clearArtsAsync.
         */
        private fun deleteAllArts(realm : Realm, it : Realm) {
            val results = realm.where(Art::class.java)
                .findAll()
            results?.deleteAllFromRealm()
        }
    }
}
