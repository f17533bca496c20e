/*
 * Drives a loading and error overlay for a fragment. bindViews must run first: it looks up the
 * overlay views, picks one of three image sets at random and grabs the frame animation.
 * showLoading shows the loading layer, then starts the animation and the caller's fetch once the
 * image is measured. revealAfterInit runs init work, waits, shrinks the loading circle from weight
 * 1 to 0, then stops the frame animation. It then circularly reveals revealLayout from the loading
 * image's center, hiding both overlays as the reveal starts. The paused flag, kept by onPause and
 * onResume, makes the reveal skip straight to its callback.
 */
package app.base

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import ext.whenMeasured
import io.reactivex.Observable
import com.trello.rxlifecycle3.LifecycleTransformer
import com.trello.rxlifecycle3.android.FragmentEvent
import com.trello.rxlifecycle3.components.support.RxFragment
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.widget.LoadingFrameLayout
import java.util.concurrent.TimeUnit
import kotlin.math.hypot
import kotlin.math.max

open class LoadingFragment : RxFragment() {

    private var errorView: View? = null
    private var loadingView: View? = null

    private var loadingCircle: LoadingFrameLayout? = null
    private var revealLayout: FrameLayout? = null
    private var loadingImage: ImageView? = null
    private var errorImage: ImageView? = null
    private var loadingAnimation: AnimationDrawable? = null

    private var baseActivity: LoadingActivity? = null

    private var revealAnimator: Animator? = null
    /**
     * Set to the current time on each showLoading call.
     */
    var startTime = 0L
        private set

    private var finished = false
    /**
     * Starts true, so any reveal requested before the first onResume skips its animation.
     */
    private var paused = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (activity is LoadingActivity) {
            baseActivity = activity as LoadingActivity
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        stopAnimationIfRunning()
    }

    override fun onPause() {
        super.onPause()
        paused = true
        // A reveal cancelled here never reaches onAnimationStart, so its start callback is not
        // run.
        revealAnimator?.apply {
            if (isRunning) cancel()
        }
    }

    override fun onResume() {
        super.onResume()
        paused = false
    }

    fun hideViews() {
        errorView?.visibility = View.GONE
        loadingView?.visibility = View.GONE
    }

    /**
     * contentView must contain errorLayout (with retryView and errorImageView), loadingLayout
     * (with loadingImageView and loadingCircle) and revealLayout. Tapping retryView calls retry().
     */
    open fun bindViews(contentView: View) {
        errorView = contentView.findViewById(R.id.errorLayout)
        errorView!!.findViewById<ImageView>(R.id.retryView).setOnClickListener(::onRetryClick)
        loadingView = contentView.findViewById(R.id.loadingLayout)

        errorImage = errorView!!.findViewById(R.id.errorImageView)
        loadingImage = loadingView!!.findViewById(R.id.loadingImageView)

        // Pick one of three loading/error image sets at random
        val position = (1..3).shuffled().first()
        Log.e("BaseFragment", "loadingrange fragment = ${javaClass.name} range = $position")
        when (position) {
            2 -> {
                loadingImage?.setImageResource(R.drawable.img_loading1_2)
                errorImage?.setImageResource(R.drawable.img_error_3)
            }
            3 -> {
                loadingImage?.setImageResource(R.drawable.img_loading1_3)
                errorImage?.setImageResource(R.drawable.img_error_4)
            }
            else -> {
                loadingImage?.setImageResource(R.drawable.img_loading1)
                errorImage?.setImageResource(R.drawable.img_error_2)
            }
        }

        // Null when the chosen drawable is not an AnimationDrawable, turning every start and stop
        // call into a no-op.
        loadingAnimation = loadingImage?.drawable as? AnimationDrawable

        loadingCircle = loadingView!!.findViewById(R.id.loadingCircle)
        loadingCircle?.setCircleWeight(1f)

        revealLayout = contentView.findViewById(R.id.revealLayout)
    }

    fun startLoadingAnimation() {
        loadingCircle?.setCircleWeight(1f)
        loadingAnimation?.start()
    }

    fun stopAnimationIfRunning() {
        loadingAnimation?.apply {
            if (isRunning) stop()
        }
    }

    fun stopLoadingAnimation() {
        loadingAnimation?.stop()
    }

    // Circular reveal over revealView, centered on centerView
    fun revealFrom(centerView: View, revealView: View, start: (() -> Unit)?) {
        // While paused, the callback runs at once, so the overlays are still hidden without
        // animation.
        if (paused) {
            start?.invoke()
            return
        }
        val cx = (centerView.left + centerView.right) / 2
        val cy = (centerView.top + centerView.bottom) / 2
        // The radius reaches the farthest corner. For example, cx=100 with width 300 gives dx=200,
        // and cy=50 with height 400 gives dy=350, so the radius is hypot(200,350), about 403.
        val dx = max(cx, revealView.width - cx)
        val dy = max(cy, revealView.height - cy)
        Log.e("showAnima", "cx = ${cx}  cy = ${cy} dx = ${dx}  dy = $dy")
        val radius = hypot(dx.toDouble(), dy.toDouble()).toFloat()
        revealAnimator = io.codetail.animation.ViewAnimationUtils.createCircularReveal(revealView, cx, cy, 0f, radius)
        revealAnimator?.interpolator = LinearInterpolator()
        revealAnimator?.duration = 500
        // The callback fires when the animation starts, not when it ends, so views hide as the
        // reveal begins.
        revealAnimator?.addListener(StartCallbackListener(start))
        revealAnimator?.start()
    }

    fun showContent() {
        errorView?.visibility = View.VISIBLE
        loadingView?.visibility = View.GONE
    }

    fun showLoading(getService: (() -> Unit)?) {
        startTime = System.currentTimeMillis()
        finished = false
        loadingView?.visibility = View.VISIBLE
        errorView?.visibility = View.GONE
        // A measured width of 0 means the image has not been laid out yet, so the animation and
        // getService wait for the whenMeasured callback.
        if ((loadingImage?.measuredWidth ?: 0) == 0) {
            loadingImage?.whenMeasured {
                startLoadingAnimation()
                getService?.invoke()
            }
        } else {
            startLoadingAnimation()
            getService?.invoke()
        }
    }

    fun revealAfterInit(initData: (() -> Unit)?) {
        // Without a bound loadingCircle, initData is not run either.
        val circle = loadingCircle ?: return

        initData?.invoke()
        // Uses the default 1000 ms delay before shrinking the circle.
        postDelayedByOb {
            startCircleAnimation(circle, this@LoadingFragment)
        }
    }

    private fun startCircleAnimation(circle: LoadingFrameLayout, fragment: LoadingFragment) {
        // Animates the circle weight from 1 down to 0 over 600 ms; on completion
        // RevealAnimatorListener starts the reveal.
        val valueAnimator = ValueAnimator.ofFloat(1f, 0f)
        valueAnimator.duration = 600
        valueAnimator.interpolator = AccelerateDecelerateInterpolator()
        valueAnimator.addUpdateListener {
            updateCircleWeight(circle, it)
        }
        valueAnimator.addListener(RevealAnimatorListener(fragment))
        valueAnimator.start()
    }

    private fun updateCircleWeight(circle: LoadingFrameLayout, it: ValueAnimator) {
        val animationWeight = (it.animatedValue as Float)
        circle.setCircleWeight(animationWeight)
    }

    open fun retry() {

    }

    private fun onRetryClick(it: View?) {
        retry()
    }

    /**
     * The source completes immediately. delaySubscription postpones that completion by time
     * milliseconds, and it is delivered on the main thread, where complete runs. Items and errors
     * are ignored.
     */
    fun postDelayedByOb(time: Long = 1000, complete: () -> Unit) {
        Observable.create<Unit> {
            it.onComplete()
        }
                .delaySubscription(time, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({ }, { }, {
                    complete()
                })
    }

    /**
     * Bridges the circle-shrink animation to the circular reveal: when the shrink ends it stops
     * the frame animation and reveals from the loading image.
     */
    private class RevealAnimatorListener constructor(private val fragment: LoadingFragment) : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {

        }

        override fun onAnimationEnd(animation: Animator?) {
            fragment.loadingAnimation?.stop()
            fragment.revealFrom(fragment.loadingImage!!, fragment.revealLayout!!, HideViewsAction(fragment))
        }

        override fun onAnimationCancel(animation: Animator?) {

        }

        override fun onAnimationStart(animation: Animator?) {

        }

    }

    /**
     * Reveal start callback that hides both overlay layers.
     */
    private class HideViewsAction constructor(private val fragment: LoadingFragment) : () -> Unit {
        override fun invoke() {
            fragment.loadingView?.visibility = View.GONE
            fragment.errorView?.visibility = View.GONE
        }

    }

    /**
     * Runs the given callback only in onAnimationStart; end, cancel and repeat do nothing.
     */
    private class StartCallbackListener constructor(private val start: (() -> Unit)?) : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {

        }

        override fun onAnimationEnd(animation: Animator) {

        }

        override fun onAnimationCancel(animation: Animator) {

        }

        override fun onAnimationStart(animation: Animator) {
            start?.invoke()
        }

    }

    /**
     * Returns an RxLifecycle transformer that ends the upstream when this fragment's view is
     * destroyed.
     */
    fun <T> bindUntilDestroyView(): LifecycleTransformer<T> {
        return bindUntilEvent(FragmentEvent.DESTROY_VIEW)
    }
}
