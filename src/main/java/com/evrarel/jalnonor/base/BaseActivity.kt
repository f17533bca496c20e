/*
 * Gives subclass activities a shared loading screen, an empty/error screen with a refresh button,
 * a single toast and a single dialog, plus an animated hand-off from loading to content. initViews
 * must run after the content view is set, because showLoading, showEmptyView and
 * dismissLoadingAnimated only toggle the views it looks up. Dismissal is a chain: runAfterDelay
 * waits, LoadingWeightAnimator shrinks the loading circle, and its listener then starts a circular
 * reveal whose start callback hides the loading and empty views. The pause flag, set in onPause
 * and cleared in onResume, decides whether that reveal plays or is skipped.
 */
package com.evrarel.jalnonor.base

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.TypedArray
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import com.evrarel.jalnonor.R
import app.dialog.SimpleDialogFragment
import app.util2.setLightStatusBar
import com.evrarel.jalnonor.widget.LoadingFrameLayout
import com.trello.rxlifecycle3.LifecycleTransformer
import com.trello.rxlifecycle3.android.ActivityEvent
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity

import io.codetail.animation.ViewAnimationUtils
import util.ViewUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import kotlin.math.hypot
import kotlin.math.max

abstract class BaseActivity: RxAppCompatActivity() {

    companion object

    /**
     * Never assigned in the shown code, so assertNoPending in onStop only throws if a subclass
     * path sets it.
     */
    private var pendingTask: SimpleDialogFragment? = null
    private var dialogFragment: SimpleDialogFragment? = null
    /**
     * Kept so showToast can cancel the previous toast, leaving at most one on screen.
     */
    private var toast: Toast? = null
    /**
     * Held so onPause can cancel a reveal that is still running.
     */
    private var revealAnimator: Animator? = null
    private var emptyView: View? = null
    private var emptyImage: ImageView? = null
    private var loadingView: View? = null
    private var loadingImage: ImageView? = null
    private var loadingAnimation: AnimationDrawable? = null
    private var loadingLayout: LoadingFrameLayout? = null
    private var animFrame: FrameLayout? = null
    var isLoading: Boolean = false
    /**
     * Wall-clock millis of the last showLoading call; 0 until loading has been shown once.
     */
    private var startTime = 0L
    protected var isInForeground = true
        private set
    // While paused the reveal animation is skipped and only its start callback runs
    private var isPaused = true


    /**
     * Lets callers measure how long loading has been visible, e.g. System.currentTimeMillis() -
     * getStartTime().
     */
    fun getStartTime(): Long {
        return startTime
    }

    private fun handleRefreshClick(view: View) {
        onRefresh()
    }

    @Suppress("UNCHECKED_CAST")
    private fun isTranslucent(): Boolean {
        // Stays false if any reflective step below fails, so the caller treats unknown as opaque.
        var isTranslucent = false
        try {
            // Reads the internal Window styleable array by reflection and passes this activity's
            // styled attributes to the hidden static ActivityInfo.isTranslucentOrFloating.
            val styleableClass = Class.forName("com.android.internal.R\$styleable")
            val windowStyleableField = styleableClass.getField("Window")
            val windowStyleable = windowStyleableField.get(null) as IntArray
            val a = obtainStyledAttributes(windowStyleable)
            val isTranslucentOrFloatingMethod = ActivityInfo::class.java.getMethod("isTranslucentOrFloating", TypedArray::class.java)
            isTranslucentOrFloatingMethod.isAccessible = true
            isTranslucent = isTranslucentOrFloatingMethod.invoke(null, a) as Boolean
            a.recycle()
            isTranslucentOrFloatingMethod.isAccessible = false
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return isTranslucent
    }

    // Clears the fixed screen orientation stored in the activity info
    private fun forceUnlockOrientation(): Boolean {
        try {
            val activityField = Activity::class.java.getDeclaredField("mActivityInfo")
            activityField.isAccessible = true
            val a = activityField.get(this) as ActivityInfo
            a.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            activityField.isAccessible = false
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * beforeAnimation runs at once; the shrink starts 1000 ms later. If initViews never ran,
     * loadingLayout is null and none of the three callbacks is called.
     */
    fun dismissLoadingAnimated(beforeAnimation: (()->Unit)?, onRevealStart: (()->Unit)?, onRevealEnd: (()->Unit)?)  {
        val layout = loadingLayout?: return
        val action = LoadingWeightAnimator(layout, this, onRevealStart, onRevealEnd)
        beforeAnimation?.invoke()
        runAfterDelay(complete = action)
    }

    fun dismissDialog() {
        dialogFragment?.dismissAllowingStateLoss()
        dialogFragment = null
    }

    open fun initViews() {
        emptyView = findViewById(R.id.emptyView)
        // The layout must contain emptyView with ivRefresh and ivEmptyView, and emptyLoadView with
        // ivLoading; otherwise these !! lookups throw.
        emptyView!!.findViewById<ImageView>(R.id.ivRefresh).setOnClickListener { handleRefreshClick(it) }
        emptyImage = emptyView!!.findViewById(R.id.ivEmptyView)

        loadingView = findViewById(R.id.emptyLoadView)
        loadingImage = loadingView!!.findViewById(R.id.ivLoading)
        // Picks 1, 2 or 3 at random; 1 falls to the else branch. Each branch pairs a loading
        // animation with its matching error image.
        when((1..3).shuffled().first()) {
            2 -> {
                loadingImage?.setImageResource(R.drawable.empty_anim_2)
                emptyImage?.setImageResource(R.drawable.img_loading_error2)
            }
            3 -> {
                loadingImage?.setImageResource(R.drawable.empty_anim_3)
                emptyImage?.setImageResource(R.drawable.img_loading_error3)
            }
            else -> {
                loadingImage?.setImageResource(R.drawable.empty_anim)
                emptyImage?.setImageResource(R.drawable.img_loading_error)
            }
        }

        // Null when the drawable is not an AnimationDrawable, which makes startLoading and the
        // stop calls no-ops.
        loadingAnimation = loadingImage?.drawable as? AnimationDrawable
        loadingLayout = loadingView!!.findViewById(R.id.fcImage)
        // Weight 1 is the full circle, the value LoadingWeightAnimator later animates from.
        loadingLayout?.setCircleWeight(1f)
        animFrame = findViewById(R.id.flAnim)
    }

    fun startLoading() {
        loadingLayout?.setCircleWeight(1f)
        loadingAnimation?.start()
    }

    fun stopIfRunning() {
        if (loadingAnimation?.isRunning == true) loadingAnimation!!.stop()
    }


    @SuppressLint("CheckResult")
    fun runAfterDelay(duration: Long = 1000, complete: ()->Unit) {
        // Completes at once; delaySubscription postpones the subscription, so the onComplete
        // handler fires after the delay on the main thread. Errors are ignored.
        Observable.create<Unit> {
            it.onComplete()
        }.delaySubscription(duration, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({}, {}, {
                complete()
            })
    }

    open fun setupWindow() {
        setLightStatusBar()
    }

    /**
     * The circle is centred on the middle of center (from its left/right/top/bottom) and grows to
     * reach radius's farthest corner.
     */
    fun revealAnimate(center: View, radius: View, start: ()->Unit, end: ()->Unit) {
        if (isPaused) {
            start()
            return
        }

        val cx = (center.left + center.right) / 2
        val cy = (center.top + center.bottom) / 2
        // Example: cx=200, cy=500 in a 1080x1920 view gives hypot(max(200,880), max(500,1420)) =
        // hypot(880,1420) ≈ 1670.6.
        val finalRadius = hypot(max(cx, radius.width - cx).toDouble(), max(cy, radius.height - cy).toDouble()).toFloat()
        revealAnimator = ViewAnimationUtils.createCircularReveal(radius, cx, cy, 0f, finalRadius)
        revealAnimator?.interpolator = LinearInterpolator()
        revealAnimator?.duration = 500
        // Constructor order is (onEnd, onStart), so start runs when the reveal begins and end when
        // it finishes.
        revealAnimator?.addListener(CallbackAnimatorListener(end, start))
        revealAnimator?.start()
    }

    fun showEmptyView() {
        // Shows the error screen in place of the loading screen, e.g. after a failed load; its
        // refresh image calls onRefresh.
        isLoading = false
        emptyView?.visibility = View.VISIBLE
        loadingView?.visibility = View.GONE
    }

    fun showLoading(onStarted: (()->Unit)?) {
        startTime = System.currentTimeMillis()
        // The flag stays set until the loading view is hidden or the empty view is shown.
        isLoading = true
        loadingView?.visibility = View.VISIBLE
        emptyView?.visibility = View.GONE

        // A measured width of 0 is taken to mean layout has not happened yet.
        val width = loadingImage?.measuredWidth?: 0
        if (width == 0) {
            // Not measured yet: start once the image has a size
            loadingImage?.let {
                ViewUtils.doOnMeasured(it) {
                    startLoading()
                    onStarted?.invoke()
                }
            }
        } else {
            startLoading()
            onStarted?.invoke()
        }

    }

    fun showDialog(callback: (()->Unit)?) {
        // Dismisses any existing dialog first, so only one is tracked at a time.
        dismissDialog()

        dialogFragment = SimpleDialogFragment.show(supportFragmentManager)
        // The callback, even null, is wrapped into a non-null listener and runs when the dialog is
        // dismissed.
        dialogFragment?.setDismissListener(InvokeCallbackRunner(callback))
    }

    fun stopLoadingAnim() {
        loadingAnimation?.stop()
    }

    fun showToast(text: Any, actLength: Boolean = false) {
        toast?.cancel()
        // Any Int is resolved as a string resource id, so a number meant as text must be passed as
        // a String.
        val content = if(text is Int) {
            ViewUtils.getContext(this).getString(text)
        } else {
            text.toString()
        }
        toast = Toast.makeText(
            ViewUtils.getContext(this),
            content,
            if (actLength) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
        ).apply {
            show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Only on API level 26 exactly, and only for translucent or floating windows, the fixed
        // orientation is cleared before super.onCreate runs.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucent()) {
            forceUnlockOrientation()
        }
        // Window setup also runs before super.onCreate, ahead of any content view set by
        // subclasses.
        setupWindow()
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the frame animation if it is still running when the activity is destroyed.
        stopIfRunning()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home/up button behaves like the back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        isInForeground = false
        isPaused = true
        // Cancelling here stops a reveal from playing while the activity is not visible; later
        // reveals are skipped until onResume clears isPaused.
        if (revealAnimator?.isRunning == true) {
            revealAnimator?.cancel()
        }
    }

    override fun onResume() {
        super.onResume()
        isInForeground = true
        isPaused = false
    }

    public override fun onStop() {
        super.onStop()
        // shouldReleasePending always returns true, so every onStop runs the pending-dialog check.
        if (shouldReleasePending()) {
            assertNoPending()
        }
    }

    /**
     * RxLifecycle transformer that ends the bound stream when this activity reaches DESTROY.
     */
    fun <T> bindUntilDestroy(): LifecycleTransformer<T> {
        return bindUntilEvent(ActivityEvent.DESTROY)
    }

    // Throws while a pending dialog is still held
    @Suppress("MemberVisibilityCanBePrivate")
    fun assertNoPending() {
        if (pendingTask != null) {
            throw NullPointerException()
        }
    }

    private fun shouldReleasePending(): Boolean {
        return true
    }

    /**
     * Called from the empty view's refresh image; subclasses override it to reload.
     */
    open fun onRefresh() {}

    /**
     * Cancel and repeat events are ignored; only start and end are forwarded.
     */
    private class CallbackAnimatorListener(private val onEnd: ()->Unit,
                                          private val onStart: ()->Unit): Animator.AnimatorListener {

        override fun onAnimationEnd(animation: Animator?) {
            onEnd()
        }

        override fun onAnimationRepeat(animation: Animator?) {

        }

        override fun onAnimationCancel(animation: Animator?) {

        }

        override fun onAnimationStart(animation: Animator?) {
            onStart()
        }
    }

    /**
     * Adapts a nullable callback to a non-null function type, doing nothing when it is null.
     */
    private class InvokeCallbackRunner(private val callback: (()->Unit)?): () -> Unit {

        override fun invoke() {
            callback?.invoke()
        }

    }

    // Shrinks the loading circle, then reveals the content
    private class LoadingWeightAnimator(private val layout: LoadingFrameLayout, private val activity: BaseActivity,
                                        private val onRevealStart: (()->Unit)?,
                                        private val onRevealEnd: (()->Unit)?): () -> Unit {
        override fun invoke() {
            animateWeight()
        }

        private fun animateWeight() {
            // Animates the circle weight from 1 to 0 over 600 ms, pushing each value to the
            // layout.
            ValueAnimator.ofFloat(1f, 0f).apply {
                duration = 600
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener {
                    updateCircleWeight(layout, it)
                }
                addListener(RevealAnimatorListener(activity, onRevealStart, onRevealEnd))
                start()
            }
        }

        private fun updateCircleWeight(layout: LoadingFrameLayout, animator: ValueAnimator) {
            layout.setCircleWeight(animator.animatedValue as Float)
        }

        private class InvokeCallbackAction(private val callback: (()->Unit)?): () -> Unit {

            override fun invoke() {
                invokeCallback()
            }

            private fun invokeCallback() {
                callback?.invoke()
            }
        }

        private class RevealAnimatorListener(private val activity: BaseActivity,
                                             private val onRevealStart: (()->Unit)?,
                                             private val onRevealEnd: (()->Unit)?): Animator.AnimatorListener{
            override fun onAnimationRepeat(animator: Animator) {

            }

            /**
             * Once the circle is gone, the frame animation stops and the reveal runs from the
             * loading image's centre over animFrame. If the activity is paused, revealAnimate only
             * runs HideViewsAction, so onRevealEnd is not called.
             */
            override fun onAnimationEnd(animator: Animator) {
                activity.loadingAnimation?.stop()
                // Both views are read with !!, so initViews must have run and the layout must
                // contain ivLoading and flAnim.
                activity.revealAnimate(activity.loadingImage!!, activity.animFrame!!, HideViewsAction(activity, onRevealStart), InvokeCallbackAction(onRevealEnd))
            }

            override fun onAnimationCancel(animator: Animator) {

            }

            override fun onAnimationStart(animator: Animator) {

            }
        }

        private class HideViewsAction(private val activity: BaseActivity,
                                      private val callback: (()->Unit)?): () -> Unit {

            override fun invoke() {
                hideViews()
            }

            /**
             * Runs when the reveal starts: clears isLoading, hides both overlay views so the
             * revealed content is visible, then calls onRevealStart.
             */
            private fun hideViews() {
                activity.isLoading = false
                activity.loadingView?.visibility = View.GONE
                activity.emptyView?.visibility = View.GONE
                callback?.invoke()
            }

        }
    }
}
