/*
 * Builds a base full-screen confirm dialog: onCreateView is final, inflates dialog_confirm and
 * hands the root to the overridable initViews. initViews binds six views and makes the close
 * button dismiss the dialog, while OK and cancel are left for subclasses to wire.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import app.base.FullScreenDialogFragment
import com.evrarel.jalnonor.R

open class ConfirmDialog : FullScreenDialogFragment() {

    /**
     * These lateinit fields are set in initViews; reading one before onCreateView throws.
     */
    protected lateinit var mFlContent: FrameLayout
    protected lateinit var mBtnOK: Button
    protected lateinit var mBtnCancel: Button
    protected lateinit var mLlCancel: ViewGroup
    protected lateinit var mBtnClose: ImageButton
    protected lateinit var mIvIcon: ImageView

    // The same views under their layout ids, as MessageDialog reads them.
    protected val contentFrame get() = mFlContent
    protected val okButton get() = mBtnOK
    protected val cancelButton get() = mBtnCancel
    protected val cancelLayout get() = mLlCancel
    protected val closeButton get() = mBtnClose
    protected val iconView get() = mIvIcon

    /**
     * Final, so every subclass uses this layout and customizes only through initViews.
     */
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.dialog_confirm, container, false)
        initViews(rootView)
        return rootView
    }

    /**
     * An override that skips super leaves these fields unset and the close button without a
     * listener.
     */
    protected open fun initViews(rootView: View) {
        mFlContent = rootView.findViewById(R.id.contentFrame)
        mBtnOK = rootView.findViewById(R.id.okButton)
        mBtnCancel = rootView.findViewById(R.id.cancelButton)
        mBtnClose = rootView.findViewById(R.id.closeButton)
        mIvIcon = rootView.findViewById(R.id.iconView)
        mLlCancel = rootView.findViewById(R.id.cancelLayout)

        // Only the close button gets a listener here.
        mBtnClose.setOnClickListener { dismissAllowingStateLoss() }
    }

}
