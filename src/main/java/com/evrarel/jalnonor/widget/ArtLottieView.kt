/*
 * Lottie view that plays the favourite animation and clears its drawable when a run ends or is
 * cancelled. animateFavorite always posts a vibration event on RxBus and plays only when the item
 * became a favourite.
 */
package com.evrarel.jalnonor.widget

import event.AdvertAction
import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import com.airbnb.lottie.LottieAnimationView
import com.hwangjr.rxbus.RxBus

class ArtLottieView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LottieAnimationView(context, attrs, defStyleAttr) {
    /**
     * Set at start and cleared by the first end or cancel, so cleanup runs once per run even if
     * cancelAnimation calls back into these listeners.
     */
    private var animating = false

    init {
        // 空的动画更新监听
        addAnimatorUpdateListener { }
        addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                if (!animating) return
                animating = false

                cancelAnimation()

                // Removes the last frame so nothing stays visible after the animation.
                setImageDrawable(null)
            }

            override fun onAnimationCancel(animation: Animator) {
                if (!animating) return
                animating = false

                cancelAnimation()

                setImageDrawable(null)
            }

            override fun onAnimationStart(animation: Animator) {
                animating = true
            }
        })
    }

    private fun playCollectAnimation() {
        setAnimation("lottie/collect_common.json")
    }

    override fun onDetachedFromWindow() {
        cancelAnimation()
        super.onDetachedFromWindow()
    }

    fun animateFavorite(isFavorite: Boolean) {
        // Posted on every call, whether isFavorite is true or false.
        RxBus.get().post("draw-vibrator", VibrateCallback())
        if (isFavorite) {
            playCollectAnimation()
            playAnimation()
        }
    }

    /**
     * Empty AdvertAction used only as the payload of the vibration event.
     */
    class VibrateCallback : AdvertAction {

    }
}
