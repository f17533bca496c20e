/*
 * Full-screen dialog that shows a fixed layout and can be cancelled.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import app.base.FullScreenDialogFragment
import com.evrarel.jalnonor.R

class SimpleDialogFragment : FullScreenDialogFragment() {

	companion object {
		/**
		 * Creates the dialog, shows it under an empty tag and returns it, so the caller can
		 * dismiss it later.
		 */
		fun show(manager: FragmentManager): SimpleDialogFragment {
			return SimpleDialogFragment().also {
				it.show(manager, "")
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Lets the back key or an outside touch close the dialog.
		this.isCancelable = true
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.dialog_simple_display, container, false)
	}
}
