/*
 * Shows a completion card with a title and two images, and plays an entrance animation when it
 * opens. Once the card layout is handed to whenLaidOut, the card scales from half size and fades
 * in, the first image does the same while spinning one turn every 4 seconds without end, and 300
 * ms later the second image pops in. The title is taken once from KeyValueStore, and tapping the
 * second image closes the dialog. Animators stored in spinSet and spinAnimator are cancelled in
 * onDestroyView before the binding is released.
 */
package app.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.base.FullScreenDialogFragment
import app.core.KeyValueStore
import app.ui.binding.CardBinding
import ext.whenLaidOut
import com.evrarel.jalnonor.R

class CompleteDialog : FullScreenDialogFragment() {

    private var _binding: CardBinding? = null
    /**
     * Valid only from inflation in onCreateView until onDestroyView clears it.
     */
    private val binding get() = _binding!!

    private var title: String? = null
    private var cardLayout: ConstraintLayout? = null
    private var rotatingImage: ImageView? = null
    private var iconImage: ImageView? = null
    private var spinAnimator: ObjectAnimator? = null
    private var spinSet: AnimatorSet? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Applied to the dialog window if one exists at this point; with no dialog the call is
        // skipped.
        dialog?.window?.setWindowAnimations(R.style.DialogWindowAnimation)
        _binding = CardBinding.inflate(inflater, container, false)
        // Runs before the root is returned, but the animators are only built by the whenLaidOut
        // callback on the card layout.
        startEntranceAnimations()
        return binding.root
    }

    private fun startEntranceAnimations() {
        // Initialize views
        cardLayout = binding.contentLayout
        rotatingImage = binding.imageOne
        iconImage = binding.imageTwo

        cardLayout?.let { layout ->
            layout.whenLaidOut { animateCardAndRotation() }
        }
    }

    private fun animateCardAndRotation() {
        // Create animations for the card layout
        val cardScaleX = ObjectAnimator.ofFloat(cardLayout, "scaleX", 0.5f, 1f)
        val cardScaleY = ObjectAnimator.ofFloat(cardLayout, "scaleY", 0.5f, 1f)
        val cardAlpha = ObjectAnimator.ofFloat(cardLayout, "alpha", 0f, 1f)

        // Set durations and interpolators
        cardScaleX.duration = 500
        cardScaleX.interpolator = ScaleInterpolator()
        cardScaleY.duration = 500
        cardScaleY.interpolator = ScaleInterpolator()
        cardAlpha.duration = 300

        // Create AnimatorSet and set listener for start event
        val animatorSet = AnimatorSet()
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // Visibility is switched on as the set starts, together with its scale and alpha
                // animations.
                cardLayout?.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        animatorSet.playTogether(cardScaleX, cardScaleY, cardAlpha)
        animatorSet.start()

        // Create and play the rotation animation for the image immediately
        val rotationX = ObjectAnimator.ofFloat(rotatingImage, "scaleX", 0.5f, 1f)
        val rotationY = ObjectAnimator.ofFloat(rotatingImage, "scaleY", 0.5f,1f)
        val rotationAlpha = ObjectAnimator.ofFloat(rotatingImage, "alpha", 0f, 1f)

        // 4000 ms per 360°, linear and restarting forever, gives a steady 90° per second.
        val rotation = ObjectAnimator.ofFloat(rotatingImage, "rotation", 0f, 360f).apply {
            duration = 4000 // Duration of one full rotation
        }
        // Set durations and interpolators
        rotationX.duration = 500
        rotationX.interpolator = ScaleInterpolator()
        rotationY.duration = 500
        rotationY.interpolator = ScaleInterpolator()
        rotationAlpha.duration = 300

        rotation.repeatCount = ObjectAnimator.INFINITE
        rotation.repeatMode = ObjectAnimator.RESTART
        rotation.interpolator = LinearInterpolator() // Set linear interpolator for constant speed
        rotation.start()
        // Kept so onDestroyView can cancel this endless animator; it is also added to the set
        // below.
        spinAnimator = rotation

        // Create AnimatorSet and set listener for start event
        val animatorSetRotate = AnimatorSet()
        spinSet = animatorSetRotate
        animatorSetRotate.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // Sets the card, not the image, visible; the image appears through rotationAlpha.
                cardLayout?.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                // Deals with rotation
                val rotationSuc = ObjectAnimator.ofFloat(rotatingImage, "rotation", 0f, 360f).apply {
                    duration = 4000 // Duration of one full rotation
                    repeatCount = ObjectAnimator.INFINITE
                    repeatMode = ObjectAnimator.RESTART
                }
                rotationSuc.start()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        animatorSetRotate.playTogether(rotationX, rotationY, rotationAlpha, rotation)
        animatorSetRotate.start()

        // Start the icon image animation after the rotation starts
        iconImage?.postDelayed({ animateIcon() }, 300)
    }

    private fun animateIcon() {
        // Create animations for the icon
        val iconScaleX = ObjectAnimator.ofFloat(iconImage, "scaleX", 0.5f, 1f).apply {
            duration = 200
            interpolator = ScaleInterpolator()
        }
        val iconScaleY = ObjectAnimator.ofFloat(iconImage, "scaleY", 0.5f, 1f).apply {
            duration = 200
            interpolator = ScaleInterpolator()
        }
        val iconAlpha = ObjectAnimator.ofFloat(iconImage, "alpha", 0f, 1f).apply {
            duration = 200
        }

        // Create AnimatorSet and set listener for start event
        val animatorSet = AnimatorSet()
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                iconImage?.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        animatorSet.playTogether(iconScaleX, iconScaleY, iconAlpha)
        animatorSet.start()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Removing the entry means the title is shown once; a missing or non-String value falls
        // back to R.string.great.
        title = KeyValueStore.instance.map.remove("KEY_COMPLETE_TITLE") as? String

        binding.titleText.text = title ?: getString(R.string.great)

        // The second image doubles as the close button.
        binding.imageTwo.setOnClickListener { onCloseClicked(it) }
    }

    override fun onDestroyView() {
        // Listeners go first because cancelling a set also reports its end, which would otherwise
        // start a new spin in onAnimationEnd during teardown.
        spinSet?.removeAllListeners()
        spinSet?.cancel()
        spinSet = null
        // Cancelled before super.onDestroyView and before the binding is cleared.
        spinAnimator?.cancel()
        spinAnimator = null
        super.onDestroyView()
        _binding = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    private fun onCloseClicked(view: View) {
        // Allowing state loss lets the tap close the dialog even after the host has saved its
        // state.
        dismissAllowingStateLoss()
    }

    companion object
}
