package com.evrarel.jalnonor.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import app.base.LoadingActivity
import app.core.KeyValueStore
import app.ui.binding.RevealPageBinding
import app.util2.ClickDebouncer
import billing.BillingStore
import com.evrarel.jalnonor.billing.BillingManager

/**
 * The purchase screen that the subscribe, unlock, reward and tip dialogs start for a result. It
 * shows the offer; the buy button runs the store's purchase and the screen then finishes with
 * RESULT_OK if the user is now a paid subscriber, else RESULT_CANCELED. The callers read the state
 * from BillingManager themselves.
 */
class SubscribeActivity : LoadingActivity() {

    private lateinit var binding: RevealPageBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = RevealPageBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The screens that ask hand over the offer's title (some also a text) under the prompt's
        // keys; SubscribeDialog takes them away itself only when it shows its own prompt.
        (KeyValueStore.getInstance().map.remove("KEY_SUBSCRIBE_TITLE") as? String)?.let { binding.autofitTitle.text = it }
        (KeyValueStore.getInstance().map.remove("KEY_SUBSCRIBE_CONTNET") as? String)?.let { binding.labelPrimary.text = it }
        binding.imageFirst.setOnClickListener { finishWithResult() }
        binding.actionButton.setOnClickListener { onBuyClick() }
    }

    private fun onBuyClick() {
        // A double tap would start a second purchase.
        if (ClickDebouncer.isDuplicateTap()) return
        binding.loadingPanel.root.visibility = View.VISIBLE
        BillingStore.purchase(this, PRODUCT_ID) {
            binding.loadingPanel.root.visibility = View.GONE
            finishWithResult()
        }
    }

    private fun finishWithResult() {
        setResult(if (BillingManager.get().isPaidSubscriber) Activity.RESULT_OK else Activity.RESULT_CANCELED)
        finish()
    }

    companion object {
        private const val PRODUCT_ID = "subscription_weekly"
    }
}
