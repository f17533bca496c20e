/*
 * Routes the user to SubscribeActivity, either at once or after a subscribe offer, and on return
 * opens the paint or street screen for a paid subscriber. onViewCreated removes its inputs from
 * KeyValueStore, logs a "sub_pv" event with a source code, and when KEY_SUBSCRIBE_SHOW is false
 * launches SubscribeActivity straight away and hides itself. Otherwise it fills the offer texts
 * with fallbacks and waits for the subscribe button, which logs and launches the same activity.
 * Both launches use REQ_SUB, so onActivityResult handles either path and always dismisses the
 * dialog.
 */
package app.dialog

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.FullScreenDialogFragment
import app.core.KeyValueStore
import app.ui.binding.SubscribeDialogBinding
import app.util2.ClickDebouncer
import app.util2.bundleOf
import app.util2.getAppComponent
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.activity.ColorPaintActivity
import com.evrarel.jalnonor.activity.StreetActivity
import com.evrarel.jalnonor.activity.SubscribeActivity
import com.evrarel.jalnonor.billing.BillingManager
import com.evrarel.jalnonor.network.entity.Art
import com.evrarel.jalnonor.network.entity.ChallengeArt
import com.evrarel.jalnonor.network.entity.DayArt
import com.evrarel.jalnonor.network.entity.Street
import com.evrarel.jalnonor.network.entity.StreetArt

class SubscribeDialog: FullScreenDialogFragment() {

    private var _binding: SubscribeDialogBinding? = null
    private val binding
        get() = _binding!!

    private var title: String? = null
    private var content: String? = null
    private var buttonText: String? = null
    private var subButtonText: String? = null
    /**
     * Holds whichever entity was stored under KEY_BASE_ART; its runtime type picks the logged
     * source code and the screen opened after payment.
     */
    private var art: Any? = null
    /**
     * Only passed on to ColorPaintActivity; not used for a Street.
     */
    private var artByMe: Boolean = false

    private fun checkArtType() {
        when(art) {
            is Art -> {

            }
            is ChallengeArt -> {

            }
            is DayArt -> {

            }
        }
    }

    /**
     * Each event goes to logEvent and then to logEventStub on its return value, with the same name
     * and bundle. A null source is logged as the text "null", since toString on null gives that.
     */
    private fun trackSubscribeSource(source: String?) {
        getAppComponent()
            .logEvent("sub_pv", bundleOf("source" to source.toString()))
            .logEventStub("sub_pv", bundleOf("source" to source.toString()))
    }

    private fun trackArtSubscribe() {
        // Source codes by type: Art "2", DayArt "5", Street "9", StreetArt "10". ChallengeArt, a
        // null art or any other type logs nothing.
        when (art) {
            is Art -> {
                getAppComponent()
                    .logEvent("sub_pv", bundleOf("source" to "2"))
                    .logEventStub("sub_pv", bundleOf("source" to "2"))
            }
            is ChallengeArt -> {

            }
            is DayArt -> {
                getAppComponent()
                    .logEvent("sub_pv", bundleOf("source" to "5"))
                    .logEventStub("sub_pv", bundleOf("source" to "5"))
            }
            is Street -> {
                getAppComponent()
                    .logEvent("sub_pv", bundleOf("source" to "9"))
                    .logEventStub("sub_pv", bundleOf("source" to "9"))
            }
            is StreetArt -> {
                getAppComponent()
                    .logEvent("sub_pv", bundleOf("source" to "10"))
                    .logEventStub("sub_pv", bundleOf("source" to "10"))
            }
        }
    }

    /**
     * Same type-to-code mapping as trackArtSubscribe, sent after the subscribe button opens
     * SubscribeActivity.
     */
    private fun trackArtSubscribeOnDismiss() {
        when (art) {
            is Art -> {
                getAppComponent()
                    .logEvent("sub_pv", bundleOf("source" to "2"))
                    .logEventStub("sub_pv", bundleOf("source" to "2"))
            }
            is ChallengeArt -> {

            }
            is DayArt -> {
                getAppComponent()
                    .logEvent("sub_pv", bundleOf("source" to "5"))
                    .logEventStub("sub_pv", bundleOf("source" to "5"))
            }
            is Street -> {
                getAppComponent()
                    .logEvent("sub_pv", bundleOf("source" to "9"))
                    .logEventStub("sub_pv", bundleOf("source" to "9"))
            }
            is StreetArt -> {
                getAppComponent()
                    .logEvent("sub_pv", bundleOf("source" to "10"))
                    .logEventStub("sub_pv", bundleOf("source" to "10"))
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = SubscribeDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every key is removed as it is read, so a second dialog without fresh puts sees null or
        // false.
        val theSource = KeyValueStore.instance.map.remove("KEY_SUBSCRIBE_SOURCE") as? String
        // A missing or non-Boolean value counts as false, which takes the direct launch path.
        val theShow = KeyValueStore.instance.map.remove("KEY_SUBSCRIBE_SHOW") as? Boolean ?: false

        art = KeyValueStore.instance.map.remove("KEY_BASE_ART")
        artByMe = KeyValueStore.instance.map.remove("KEY_BASE_ART_BY_MY") as? Boolean ?: false

        // A non-empty source is logged here only on the direct path; when the offer is shown, it
        // is logged on the subscribe tap. With no source the art type decides the code.
        if (!theSource.isNullOrEmpty()) {
            if (!theShow) {
                trackSubscribeSource(theSource)
            }
        } else {
            trackArtSubscribe()
        }

        if (!theShow) {
            // Starting from the fragment sends the result back to onActivityResult under REQ_SUB.
            // The 0 exit animation leaves the current screen without a transition. The dialog
            // stays, unseen, until that result arrives, and closes there.
            startActivityForResult(Intent(requireActivity(), SubscribeActivity::class.java), REQ_SUB)
            requireActivity().overridePendingTransition(R.anim.fast_fade_in, 0)
            view.visibility = View.INVISIBLE
            return
        }

        // Read only on the offer path; on the direct path these keys stay in the store.
        title = KeyValueStore.instance.map.remove("KEY_SUBSCRIBE_TITLE") as? String
        content = KeyValueStore.instance.map.remove("KEY_SUBSCRIBE_CONTNET") as? String
        buttonText = KeyValueStore.instance.map.remove("KEY_SUBSCRIBE_BTN_TEXT") as? String
        subButtonText = KeyValueStore.instance.map.remove("KEY_SUBSCRIBE_BTN_S_TEXT") as? String

        binding.tvTitle.text = title ?: getString(R.string.subscribe_title)
        binding.tvContent.text = content ?: getString(R.string.allow_ads)
        binding.tvButton.text = buttonText ?: getString(R.string.unlock_button)
        binding.tvSubButton.text = subButtonText ?: getString(R.string.subscription_price_details)

        // Only an empty supplied text hides it: passing "" keeps "" because ?: replaces only null,
        // while null gets the resource string.
        if (binding.tvSubButton.text.isNullOrEmpty()) {
            binding.tvSubButton.visibility = View.GONE
        }

        // theSource is captured here for logging on tap.
        binding.btnSubscribe.setOnClickListener { onSubscribeClicked(theSource, it) }
        // Closes without opening SubscribeActivity, so onActivityResult never runs for this path.
        binding.btnClose.setOnClickListener { dismissAllowingStateLoss() }

        checkArtType()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onSubscribeClicked(source: String?, view: View) {
        // A tap flagged by ClickDebouncer stops here, before logging or launching, so one press
        // cannot start SubscribeActivity twice.
        if (ClickDebouncer.isDuplicateTap()) {
            return
        }
        getAppComponent()
            .logEvent("sub_pv", bundleOf("source" to source.toString()))
            .logEventStub("sub_pv", bundleOf("source" to source.toString()))
        
        startActivityForResult(Intent(requireActivity(), SubscribeActivity::class.java), REQ_SUB)
        requireActivity().overridePendingTransition(R.anim.fast_fade_in, 0)
        
        // Track the subscription event
        trackArtSubscribeOnDismiss()
        // The dialog closes in onActivityResult: a dismissed dialog would not receive the result.
        requireView().visibility = View.INVISIBLE
    }

    /**
     * Acts only on REQ_SUB and only if BillingManager reports a paid subscriber. The art is put
     * back under the keys onViewCreated consumed, so the next screen can read it. The dialog
     * closes on every REQ_SUB result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked; paid status is read from BillingManager at return time.
        if (requestCode == REQ_SUB && BillingManager.get().isPaidSubscriber) {
            art?.let {
                // A Street goes to StreetActivity under its own key. Any other art opens
                // ColorPaintActivity.
                if (it !is Street) {
                    KeyValueStore.instance.put("KEY_BASE_ART", it)
                    KeyValueStore.instance.put("KEY_BASE_ART_BY_MY", artByMe)
                    startActivity(Intent(requireActivity(), ColorPaintActivity::class.java))
                } else {
                    // A Street is stored under KEY_BASE_STREET only, without the by-me flag.
                    KeyValueStore.instance.put("KEY_BASE_STREET", it)
                    startActivity(Intent(requireActivity(), StreetActivity::class.java))
                }
            }
        }
        if (requestCode == REQ_SUB) {
            dismissAllowingStateLoss()
        }
    }

    companion object {
        /**
         * Only matched against requestCode; both launches and the check must share it.
         */
        private const val REQ_SUB = 1000
    }

}
