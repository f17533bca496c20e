/*
 * Shows a full-screen guide that plays a Lottie animation and, depending on the stored flag
 * key-share_signature, offers either a way to open SettingActivity or a done button. The flag is
 * read once in onViewCreated and passed into the action button's handler, so the handler uses the
 * value from view creation. Close and skip both just dismiss. The animation is paused and resumed
 * with the fragment and cancelled before the binding is cleared.
 */
package app.dialog

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.FullScreenDialogFragment
import app.ui.binding.SignatureGuideBinding
import util.ViewUtils
import app.util2.StorageHelper
import app.util2.getAppComponent
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.activity.SettingActivity

class SignatureGuideDialogFragment: FullScreenDialogFragment() {
    private var _b: SignatureGuideBinding? = null
    private val b get() = _b!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _b = SignatureGuideBinding.inflate(inflater, container, false)
        return b.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling has to come before _b is cleared, because b throws once _b is null.
        b.lottieView.cancelAnimation()
        _b = null
    }

    override fun onPause() {
        // onPause and onResume fall between view creation and onDestroyView, so b is available
        // here.
        b.lottieView?.pauseAnimation()
        super.onPause()
    }

    override fun onResume() {
        b.lottieView?.resumeAnimation()
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        b.btnClose.setOnClickListener { onCloseClicked(it) }
        b.lottieView.setAnimation("lottie/signature_guide.json")
        // Lottie looks up the images the animation references in this assets folder; it is set
        // before playAnimation so they can load.
        b.lottieView.imageAssetsFolder = "images/signature/"
        val isShared = StorageHelper.getBooleanPref(ViewUtils.context(this), "key-share_signature", false)
        if (isShared) {
            b.tipView.visibility = View.GONE
            b.btnAction.text = getString(R.string.btn_done)
        } else {
            b.tipView.visibility = View.VISIBLE
            b.btnAction.text = getString(R.string.signature_guide_go)

            // The tip event is logged each time the guide opens in the not-shared state, both
            // through logEvent and through logEventStub on its result.
            getAppComponent().logEvent("tip_sign_guide_pv", null)
                .logEventStub("tip_sign_guide_pv", null)
        }

        b.btnSkip.setOnClickListener { onSkipClicked(it) }
        b.btnAction.setOnClickListener { onSettingsClicked(isShared, it) }
        b.lottieView.playAnimation()
    }

    private fun onCloseClicked(view: View) {
        dismissAllowingStateLoss()
    }

    private fun onSkipClicked(view: View) {
        dismissAllowingStateLoss()
    }

    private fun onSettingsClicked(isShared: Boolean, view: View) {
        // Only open the settings screen while no signature has been shared yet
        if (!isShared) {
            val it = Intent(requireActivity(), SettingActivity::class.java)
            startActivity(it)

            getAppComponent().logEvent("tip_sign_guide_setting", null)
                .logEventStub("tip_sign_guide_setting", null)
        }

        // Every path through the handler ends here, after the settings screen has been started in
        // the not-shared case.
        dismissAllowingStateLoss()
    }

}
