/*
 * Full-screen dialog with three text views: tapping the title just closes it, while tapping the
 * subtitle or the detail text runs the matching optional callback and then closes. Callers
 * register the callbacks through the two setters before a tap; with no callback set, those taps
 * only close the dialog.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.FullScreenDialogFragment
import app.ui.binding.ThreeTextBinding

class ChoiceDialog: FullScreenDialogFragment() {

    private var _binding: ThreeTextBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so clicks are wired only in
     * onViewCreated.
     */
    private val binding
        get() = _binding!!

    /**
     * Plain fields, not saved state: a recreated dialog starts with both null.
     */
    private var primaryCallback: (() -> Unit)? = null
    private var secondaryCallback: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = ThreeTextBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.titleText.setOnClickListener { onDismissClicked(it) }
        binding.subtitleText.setOnClickListener { onPrimaryClicked(it) }
        binding.detailText.setOnClickListener { onSecondaryClicked(it) }
    }

    private fun onDismissClicked(view: View) {
        dismissAllowingStateLoss()
    }

    private fun onPrimaryClicked(view: View) {
        primaryCallback?.invoke()
        dismissAllowingStateLoss()
    }

    private fun onSecondaryClicked(view: View) {
        secondaryCallback?.invoke()
        dismissAllowingStateLoss()
    }

    fun setSecondaryCallback(onClicked: (() -> Unit)?) {
        secondaryCallback = onClicked
    }

    fun setPrimaryCallback(onClicked: (() -> Unit)?) {
        primaryCallback = onClicked
    }

    companion object
}
