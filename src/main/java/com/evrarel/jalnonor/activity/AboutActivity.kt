/*
 * Shows the about screen: onCreate styles the action bar, inflates FullPanelBinding and calls
 * initViews2, which fills the text views and wires each tap to a handler. The handlers open the
 * website, an email draft, the user agreement in WebActivity, a Facebook page or a cooperation
 * URL. The user agreement's title and URL reach WebActivity through KeyValueStore, not through
 * intent extras. The background inset is recomputed once the content layout has been measured.
 */
package com.evrarel.jalnonor.activity

import android.content.Intent
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import androidx.core.content.ContextCompat
import app.base.LoadingActivity
import com.evrarel.jalnonor.R
import app.core.KeyValueStore
import app.ui.binding.FullPanelBinding
import ext.context
import androidx.core.view.doOnLayout
import app.intents.versionName
import app.intents.openFacebookPage
import app.intents.openUrl
import app.intents.sendEmail
import app.util2.ClickDebouncer
import app.util2.statusBarHeight
import app.util2.openUrl as openUrlOnline

class AboutActivity : LoadingActivity() {

    private lateinit var binding: FullPanelBinding

    private fun initViews2() {
        with(binding) {
            // The slogan string is formatted with the app's version name as its argument.
            captionView.text = context.getString(R.string.welcome_slogan, context.versionName)
            footerView.text = getString(R.string.official_website)
            footerView.setOnClickListener { openWebsite() }

            valueView.text = getString(R.string.quick_feedback)
            valueView.setOnClickListener { onFeedbackClick() }

            labelView.text = getString(R.string.service_agreement)
            labelView.setOnClickListener { onUserAgreementClick() }

            iconView.setOnClickListener { onShareClick() }
            badgeView.setOnClickListener { onContactClick() }

            // doOnLayout waits for the layout pass, when the divider has a measured height to use
            // in the inset.
            contentLayout.doOnLayout { adjustBackgroundInset() }
            actionButton.setOnClickListener { onBackClick() }
        }

    }

    private fun openWebsite() {
        // The URL is built from the footer's displayed text, so the official_website string must
        // hold a bare host without a scheme.
        openUrl("http://${binding.footerView.text}")
    }

    private fun onFeedbackClick() {
        val email = getString(R.string.email_address)
        sendEmail(email)
    }

    private fun onUserAgreementClick() {
        // A repeated fast tap returns here, so only one WebActivity is started.
        if (ClickDebouncer.isDuplicateTap()) return

        // The title and URL are stored under WebActivity's keys before startActivity, so both are
        // in place before the new screen starts.
        KeyValueStore.instance.put(WebActivity.titleKey, binding.labelView.text.toString())

        // Only a device locale whose country is "CN" gets the Chinese asset; every other country
        // gets the default page.
        val url = if (resources.configuration.locale.country == "CN") "file:///android_asset/user_agreement_cn.html"
        else "file:///android_asset/user_agreement.html"
        KeyValueStore.instance.put(WebActivity.weburlKey, url)

        val localIntent = Intent(context, WebActivity::class.java)
        startActivity(localIntent)}

    private fun onShareClick() {
        openFacebookPage(getString(R.string.fb_page_id))
    }

    private fun onContactClick() {
        openUrlOnline(getString(R.string.business_cooperation_url))
    }

    private fun adjustBackgroundInset() {
        val statusBarHeight = this.statusBarHeight
        val insetY = statusBarHeight + binding.divider.measuredHeight
        val bgDrawable = binding.contentLayout.background
        // A background that is not a LayerDrawable is left as it is.
        val layerDrawable = bgDrawable as? LayerDrawable?: return
        // Layer 1 gets a top inset of status bar plus divider height, e.g. 72 px + 2 px = 74 px,
        // and no inset on the other sides.
        layerDrawable.setLayerInset(1, 0, insetY, 0, 0)
    }

    private fun onBackClick() {
        onBackPressedDispatcher.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
            setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_secondary_color))
            elevation = 0f
        }

        // binding must be assigned before initViews2 runs, because it is lateinit and every click
        // handler reads it.
        binding = FullPanelBinding.inflate(layoutInflater)
        setContentView(binding.contentLayout)
        initViews2()
    }
}
