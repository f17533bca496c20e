/*
 * Shows a full-screen, transparent, undimmed dialog whose content scales in from zero and then
 * closes on its own. onCreateDialog strips the window chrome, and onCreateView inflates the layout
 * and wires the close button. Once the content has been laid out, a 600 ms scale-in runs; when it
 * ends, a listener waits another 600 ms and dismisses. The callback given to newInstance is held
 * only in memory and runs from onDismiss, whether the close button or the timer closed the dialog.
 */
package app.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import util.ViewUtils
import com.evrarel.jalnonor.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class ScaleDialogFragment : DialogFragment() {
    /**
     * mClLayout is bound to the view with id btnClose; both lateinit fields are assigned in
     * setupViews during onCreateView, and reading either one earlier throws.
     */
    lateinit var mClLayout: ConstraintLayout
    lateinit var mClContent: ConstraintLayout
    private var dismissCallback: (() -> Unit)? = null

    private fun setupViews(rootView: View) {
        mClLayout = rootView.findViewById(R.id.btnClose)
        mClLayout.setOnClickListener { onCloseClicked(it) }

        mClContent = rootView.findViewById(R.id.content)
        // Waiting for layout lets the scale run on a view that has its measured size, so the
        // default centre pivot is known.
        ViewUtils.afterLayout(mClContent) {
            startEntranceAnimation()
        }
    }

    private fun onCloseClicked(view: View) {
        dismissAllowingStateLoss()
    }

    private fun startEntranceAnimation() {
        // Both axes go from 0 to 1 over 600 ms with the same interpolator, so the content grows
        // uniformly.
        val animX = ObjectAnimator.ofFloat(mClContent, "scaleX", 0f, 1f)
        val animY = ObjectAnimator.ofFloat(mClContent, "scaleY", 0f, 1f)
        animX.duration = 600L
        animX.interpolator = ScaleInterpolator()

        animY.duration = 600L
        animY.interpolator = ScaleInterpolator()

        val animSet = AnimatorSet()
        animSet.addListener(DismissAnimatorListener(this))
        animSet.playTogether(animX, animY)
        animSet.start()
    }

    /**
     * Keeps a reference to the fragment; only start and end do work, while cancel and repeat are
     * ignored.
     */
    class DismissAnimatorListener(private val fragment: ScaleDialogFragment) : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {
        }

        override fun onAnimationEnd(animation: Animator) {
            // Close the dialog 600 ms after the scale-in has finished
            Observable.create<Unit> {
                it.onComplete()
            }
            .delaySubscription(600L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({}, {}) {
                fragment.dismissAllowingStateLoss()
            }
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationStart(animation: Animator) {
            // Makes the content visible as the scale begins at 0.
            fragment.mClContent.visibility = View.VISIBLE
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.apply {
            // requestFeature has to happen before the window's content is set, which is why it is
            // done here and not in onCreateView.
            requestFeature(Window.FEATURE_NO_TITLE)
            // A transparent background and zero decor padding let the MATCH_PARENT layout cover
            // the whole screen.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            decorView.setPadding(0, 0, 0, 0)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.window?.apply {
            // Applies the ScaleDialogStyle window animations to this dialog's window.
            setWindowAnimations(R.style.ScaleDialogStyle)
        }

        val rootView = inflater.inflate(R.layout.dialog_scale, container, false)
        setupViews(rootView)

        return rootView
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissCallback?.invoke()
    }

    override fun onStart() {
        super.onStart()
        // Remove the dim behind the dialog
        var lp: WindowManager.LayoutParams? = null
        dialog?.run {
            lp = window?.attributes
        }

        lp?.run {
            dimAmount = 0f
        }

        dialog?.run {
            // The attributes are written back so the window applies the changed dimAmount; if the
            // dialog or window is null, nothing changes.
            window?.attributes = lp
        }
    }

    fun setOnDismissCallback(callback: (() -> Unit)?) {
        dismissCallback = callback
    }

    /**
     * A plain commit throws if the manager has already saved its state, and the dialog appears
     * only once the transaction executes.
     */
    fun showDialog(manager: FragmentManager, tag: String) {
        val ft = manager.beginTransaction()
        ft.setTransition(FragmentTransaction.TRANSIT_NONE)
        ft.add(this, tag)
        ft.commit()
    }

    companion object {

        fun newInstance(callback: (() -> Unit)?): ScaleDialogFragment {
            val fragment = ScaleDialogFragment()
            // The callback lives only on this instance; the arguments Bundle stays empty.
            fragment.arguments = Bundle()
            fragment.setOnDismissCallback(callback)
            return fragment
        }
    }
}
