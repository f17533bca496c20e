/*
 * Full-screen dialog whose title comes from the shared KeyValueStore map and falls back to a
 * default string. Both buttons only close it.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.FullScreenDialogFragment
import app.core.KeyValueStore
import app.ui.binding.DialogUnlockStreetBinding
import com.evrarel.jalnonor.R

class UnlockStreetDialogFragment : FullScreenDialogFragment() {
	companion object {
		const val KEY_TITLE = "KEY_UNLOCKSTREET_TITLE"
	}

	private var binding: DialogUnlockStreetBinding? = null
	private val requireBinding get() = binding!!
	/**
	 * Held only to fill the title view; when it is null the default unlock title is shown.
	 */
	private var title: String? = null

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		binding = DialogUnlockStreetBinding.inflate(inflater, container, false)
		return requireBinding.root
	}

	override fun onDestroyView() {
		super.onDestroyView()
		binding = null
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Removing the key uses up the title, so the next dialog shows the default unless a caller
		// stores a new one. A value that is not a String also gives null.
		title = KeyValueStore.instance.map.remove(KEY_TITLE) as? String
		requireBinding.titleView.text = title ?: getString(R.string.unlock_card_title)
		requireBinding.cancelButton.setOnClickListener { onCancelClick(it) }
		requireBinding.confirmButton.setOnClickListener { onConfirmClick(it) }
	}

	private fun onCancelClick(v: View) {
		dismissAllowingStateLoss()
	}

	private fun onConfirmClick(v: View) {
		dismissAllowingStateLoss()
	}
}
