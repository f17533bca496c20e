/*
 * Presents a DialogFragment whose window fills the screen, with no title, a transparent background
 * and a transparent status bar, and reports dismissal through one optional callback.
 * onCreateDialog styles the window, then onViewCreated lifts the root view above the navigation
 * bar. onDismiss calls the listener after the base dismissal has run.
 */
package app.base

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.util2.navigationBarHeight

open class FullScreenDialogFragment: DialogFragment() {
    /**
     * Only one listener is kept; a later setDismissListener call replaces the earlier one.
     */
    private var dismissListener: (() -> Unit)? = null

    fun setDismissListener(onDismissListener: () -> Unit) {
        this.dismissListener = onDismissListener
    }

    /**
     * Commits with state loss allowed, so adding the dialog after the host has saved its state
     * does not throw.
     */
    fun showFragment(manager: FragmentManager, tag: String) {
        val transaction = manager.beginTransaction()
        transaction.add(this, tag)
        transaction.commitAllowingStateLoss()
    }

    /** The painting screens' name for showFragment. */
    fun showDialog(manager: FragmentManager, tag: String) = showFragment(manager, tag)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.let {
            // Done before anything else, since a window feature must be requested before the
            // dialog's content is set.
            it.requestFeature(Window.FEATURE_NO_TITLE)
            it.setBackgroundDrawable(ColorDrawable(0x00000000))
            it.decorView.setPadding(0, 0, 0, 0)
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

            it.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            it.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)

            it.statusBarColor = Color.TRANSPARENT
        }

        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.invoke()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The bottom margin becomes the navigation bar height, or 0 when detached from an
        // activity; layout params that are not margin params are left as they are.
        super.onViewCreated(view, savedInstanceState)
        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let { it.bottomMargin = activity?.navigationBarHeight ?: 0 }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Any exception from the base show, such as one raised after state was saved, is
        // swallowed, so callers get no error.
        runCatching {
            super.show(manager, tag)
        }
    }
}
