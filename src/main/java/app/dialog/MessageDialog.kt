/*
 * Configures a confirm dialog through setters that only store values, then builds its content in
 * initViews from whatever was stored. Callers set the title, message, buttons, icon or custom view
 * before the dialog's views are created. initViews either inflates a title/subtitle pair or adds a
 * custom view into contentFrame, then shows or hides the cancel row and styles the ok button.
 * Button clicks run the stored actions and dismiss, while the framework's cancel and dismiss
 * callbacks forward to cancelAction and dismissAction.
 */
package app.dialog

import android.content.DialogInterface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import app.ui.binding.TextPairBinding
import util.ViewUtils
import com.evrarel.jalnonor.R

class MessageDialog: ConfirmDialog() {
    private var iconRes = 0
    private var title: String? = null
    private var message: String? = null
    private var centered: Boolean = false
    private var positiveText: String? = null
    private var positiveColor: Int? = null
    private var positiveAction: (() -> Unit)? = null
    private var negativeText: String? = null
    private var negativeAction: (() -> Unit)? = null
    private var dismissOnPositive = true
    private var customViewId: Int? = null
    private var customViewInit: ((FrameLayout) -> View)? = null
    private var cancelAction: (() -> Unit)? = null
    private var dismissAction: (() -> Unit)? = null
    /**
     * _b is set only on the built-in text path and cleared in onDestroyView; b throws if it is
     * read while _b is null.
     */
    private var _b: TextPairBinding? = null
    private val b get() = _b!!

    override fun onDestroyView() {
        super.onDestroyView()
        _b = null
    }

    override fun initViews(rootView: View) {
        super.initViews(rootView)

        // Nothing to show: no title, no message and no custom view
        if (title.isNullOrEmpty() && message.isNullOrEmpty() && customViewId == null) {
            // Returning here leaves the buttons unconfigured; dismissAllowingStateLoss does not
            // throw even if state has already been saved.
            dismissAllowingStateLoss()
            return
        }

        // customViewId only decides which branch runs; its value is never inflated, and the shown
        // view comes from customViewInit.
        val vId = customViewId
        if (vId == null) {
            val inflater = LayoutInflater.from(requireActivity())
            // Inflated with no parent and not attached, then added to contentFrame explicitly on
            // the next line.
            _b = TextPairBinding.inflate(inflater, null, false)
            contentFrame.addView(b.root)
            b.subtitleView.text = message
            b.titleView.text = title

            if (centered) {
                b.titleView.gravity = Gravity.CENTER
            }
        } else {
            val v = contentFrame
            // The lambda gets contentFrame and returns the view, which addView then attaches to
            // that same frame, so the lambda returns the view rather than attaching it.
            val init = customViewInit?.invoke(v)
            contentFrame.addView(init)
        }

        // A negative label is what makes the cancel row and close button visible; without one the
        // ok button gets the table_bg background, so calling only setPositiveButton gives a
        // single-button dialog.
        if (negativeText != null) {
            cancelLayout.visibility = View.VISIBLE
            cancelButton.text = negativeText
            closeButton.visibility = View.VISIBLE
        } else {
            cancelLayout.visibility = View.GONE
            closeButton.visibility = View.GONE
            okButton.setBackgroundResource(R.drawable.table_bg)
        }

        // An iconRes of 0 means no icon, and iconView keeps whatever visibility the base layout
        // gives it.
        if (iconRes != 0) {
            iconView.visibility = View.VISIBLE
            iconView.setImageResource(iconRes)
        }

        // A null positiveColor falls back to colorAccent; a color int passed to setPositiveButton
        // overrides it.
        if (positiveColor == null) {
            okButton.setTextColor(ContextCompat.getColor(ViewUtils.context(this), R.color.colorAccent))
        } else {
            okButton.setTextColor(positiveColor!!)
        }

        // If setPositiveButton was never called, positiveText is null here and the button label is
        // empty.
        okButton.text = positiveText

        cancelButton.setOnClickListener {
            onNegativeClicked(it)
        }

        okButton.setOnClickListener {
            onPositiveClicked(it)
        }
    }

    /**
     * A cancel (back press or outside touch) is followed by a dismiss, so a cancelled dialog runs
     * cancelAction and then dismissAction.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        cancelAction?.invoke()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissAction?.invoke()
    }

    /**
     * With dismissOnPositive false, the action runs and the dialog stays open.
     */
    private fun onPositiveClicked(view: View) {
        positiveAction?.invoke()
        if (dismissOnPositive) {
            dismissAllowingStateLoss()
        }
    }

    /**
     * The negative path always dismisses after its action, which in turn fires dismissAction
     * through onDismiss.
     */
    private fun onNegativeClicked(view: View) {
        negativeAction?.invoke()
        dismissAllowingStateLoss()
    }

    fun setDismissAction(action: (() -> Unit)?) {
        dismissAction = action
    }

    fun setCancelAction(action: (() -> Unit)?) {
        cancelAction = action
    }

    /**
     * viewId only marks that a custom view exists; init must return the view to show.
     */
    fun setCustomView(viewId: Int, init: (FrameLayout) -> View) {
        customViewId = viewId
        customViewInit = init
    }

    /**
     * Each call replaces all four positive settings, so omitted arguments reset the color to
     * accent, dismissal to true and the action to none.
     */
    fun setPositiveButton(buttonText: String, textColor: Int? = null, okDismiss: Boolean = true, onClicked: (() -> Unit)? = null) {
        this.positiveText = buttonText
        this.positiveColor = textColor
        this.positiveAction = onClicked
        dismissOnPositive = okDismiss
    }

    fun setNegativeButton(buttonText: String, onClicked: (() -> Unit)? = null) {
        this.negativeText = buttonText
        this.negativeAction = onClicked
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    fun setMessage(message: String?) {
        this.message = message
    }

    fun setIconRes(id: Int) {
        iconRes = id
    }

    fun setCentered(centered: Boolean) {
        this.centered = centered
    }

}
