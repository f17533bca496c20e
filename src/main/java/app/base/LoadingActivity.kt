/*
 * Base activity that switches between a loading overlay and an empty view, and animates the
 * loading overlay away. initViews must run after the content view is set, because every other
 * method reaches the views through the fields it fills. hideLoading waits one second, shrinks the
 * circle weight from 1 to 0 over 600 ms, then stops the frame animation and circular-reveals
 * ringLayout from the loading image's center. The paused flag, kept by onPause and onResume, makes
 * revealFrom skip the reveal, and onPause cancels a running reveal.
 */
package app.base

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
import app.dialog.SimpleDialogFragment
import util.ViewUtils
import app.util2.setLightStatusBar
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.widget.LoadingFrameLayout
import java.util.concurrent.TimeUnit
import kotlin.math.max
import com.trello.rxlifecycle3.LifecycleTransformer
import com.trello.rxlifecycle3.android.ActivityEvent
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity

abstract class LoadingActivity: RxAppCompatActivity() {
    private var toast: Toast? = null
    private var animator: Animator? = null
    /**
     * Starts true even before the first onResume, while paused also starts true.
     */
    private var resumed: Boolean = true
    private var dialogFragment: SimpleDialogFragment? = null
    private var startAt: Long = 0
    private var isLoading: Boolean = false
    /**
     * While true, revealFrom runs its start callback without animating.
     */
    private var paused: Boolean = true
    private var loadingAnimation: AnimationDrawable? = null
    private var emptyView: View? = null
    private var loadingView: View? = null
    private var loadingImage: ImageView? = null
    private var hintImage: ImageView? = null
    private var rootLayout: LoadingFrameLayout? = null
    private var ringLayout: FrameLayout? = null

    companion object

    private fun isStopAllowed(): Boolean {
        return true
    }

    // Resets the requested orientation held in Activity.mActivityInfo through reflection
    @SuppressLint("PrivateApi")
    private fun unlockScreenOrientation(): Boolean {
        // Runs before super.onCreate on Android 8.0 only, because that release rejects a fixed
        // orientation for translucent or floating activities; returns false if the field can't be
        // read.
        try {
            val activityInfoField = Activity::class.java.getDeclaredField("mActivityInfo")
            activityInfoField.isAccessible = true
            val activityInfo = activityInfoField.get(this) as ActivityInfo
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            activityInfoField.isAccessible = false
            return true
        }  catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }
    @SuppressLint("PrivateApi")
    private fun isTranslucentOrFloating(): Boolean {
        var result = false
        try {
            // Reads the internal Window styleable array and passes the theme's attributes to
            // ActivityInfo's hidden static check; any reflection failure leaves the result false.
            val styleableClass = Class.forName("com.android.internal.R\$styleable")
            val windowField = styleableClass.getField("Window")
            val windowStyle = windowField.get(null) as IntArray
            val typedArray = obtainStyledAttributes(windowStyle)
            val m = ActivityInfo::class.java.getMethod("isTranslucentOrFloating", TypedArray::class.java)
            m.isAccessible = true
            result = m.invoke(null, typedArray) as Boolean
            typedArray.recycle()
            m.isAccessible = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    fun showEmptyView() {
        isLoading = false
        emptyView?.visibility = View.VISIBLE
        loadingView?.visibility = View.GONE
    }

    /**
     * Records the start time, then shows the loading view and hides the empty view.
     */
    fun showLoading(loading: (() -> Unit)?) {
        startAt = System.currentTimeMillis()
        isLoading = true
        loadingView?.visibility = View.VISIBLE
        emptyView?.visibility = View.GONE

        val wid = loadingImage?.measuredWidth ?: 0
        // If loadingImage is null while width is 0, neither the animation nor the callback runs.
        if (wid == 0) {
            // The image has not been measured yet, so start once it has been
            loadingImage?.let {
                ViewUtils.doOnMeasured(it) {
                    startLoadingAnimation()
                    loading?.invoke()
                }
            }
        } else {
            startLoadingAnimation()
            loading?.invoke()
        }

    }

    fun showLoadingDialog(loading: (() -> Unit)?) {
        // Any earlier dialog is dismissed first, so the field holds at most one.
        dismissLoadingDialog()
        dialogFragment = SimpleDialogFragment.show(supportFragmentManager)
        // The callback is handed to the dialog as its dismiss listener instead of being run here.
        dialogFragment?.setDismissListener {
            loading?.invoke()
        }
    }

    fun stopAnimation() {
        loadingAnimation?.stop()
    }

    fun showToast(text: Any, isLongTime: Boolean = false) {
        // Cancelling the previous toast keeps toasts from queueing. An Int is read as a string
        // resource id, so passing 42 looks up resource 42 rather than showing "42".
        toast?.cancel()
        val value = if (text is Int) {
            ViewUtils.getContext(this).getString(text)
        }else {
            text.toString()
        }
        toast = Toast.makeText(ViewUtils.getContext(this), value, if (isLongTime) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
        toast?.show()
    }

    /**
     * The returned transformer ends the stream when the activity reaches DESTROY.
     */
    fun <T> bindUntilDestroy(): LifecycleTransformer<T> {
        return bindUntilEvent(ActivityEvent.DESTROY)
    }

    fun onStopped() {
    }

    open fun onCloseRequested() {
    }

    /**
     * Milliseconds from the last showLoading call, or 0 before the first one.
     */
    fun getStartAt(): Long {
        return startAt
    }

    // Not isResumed(): that name is Activity's own (final) method.
    protected fun isResumedState(): Boolean {
        return resumed
    }

    fun hideLoading(win: (() -> Unit)?, complete: (() -> Unit)?, cancellation: (() -> Unit)?) {
        // Without initViews there is no root layout, and nothing runs, not even win.
        val layout = rootLayout ?: return

        win?.invoke()
        // This ValueAnimator is not stored in animator, so onPause does not cancel it.
        runDelayed {
            val va = ValueAnimator.ofFloat(1f, 0f)
            va.duration = 600
            va.interpolator = AccelerateDecelerateInterpolator()
            va.addUpdateListener {
                val f = it.animatedValue as Float
                layout.setCircleWeight(f)
            }
            // complete reaches LoadingHideAction through the reveal, and cancellation runs when
            // the reveal ends.
            va.addListener(LoadingAnimatorListener(this, complete, cancellation))
            va.start()
        }
    }

    fun dismissLoadingDialog() {
        dialogFragment?.dismissAllowingStateLoss()
        dialogFragment = null
    }

    /**
     * The !! calls need emptyLayout and loadingLayout in the current content view.
     */
    open fun initViews() {
        emptyView = findViewById(R.id.emptyLayout)
        emptyView!!.findViewById<ImageView>(R.id.ivBack).setOnClickListener { onCloseRequested() }
        hintImage = emptyView!!.findViewById(R.id.ivOops)

        loadingView = findViewById(R.id.loadingLayout)
        loadingImage = loadingView!!.findViewById(R.id.ivLoading)

        // Pick one of the three loading image sets at random
        when((1..3).shuffled().first()) {
            2-> {
                loadingImage?.setImageResource(R.drawable.img_loading_2)
                hintImage?.setImageResource(R.drawable.img_loading_empty_2)
            }
            3-> {
                loadingImage?.setImageResource(R.drawable.img_loading_3)
                hintImage?.setImageResource(R.drawable.img_loading_empty_3)
            }
            else-> {
                loadingImage?.setImageResource(R.drawable.img_loading_1)
                hintImage?.setImageResource(R.drawable.img_loading_empty_1)
            }
        }

        // Null when the chosen drawable is not an AnimationDrawable; start and stop then do
        // nothing.
        loadingAnimation = loadingImage?.drawable as? AnimationDrawable
        rootLayout = loadingView!!.findViewById(R.id.rootLayout)
        // Weight 1 is the full circle that hideLoading shrinks to 0.
        rootLayout?.setCircleWeight(1f)
        ringLayout = findViewById(R.id.ringLayout)
    }

    fun startLoadingAnimation() {
        rootLayout?.setCircleWeight(1f)
        loadingAnimation?.start()
    }

    fun isLoading(): Boolean {
        return isLoading
    }

    fun stopAnimationIfRunning() {
        if (loadingAnimation?.isRunning == true) {
            loadingAnimation?.stop()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // applyStatusBarStyle runs before super.onCreate, so subclasses can override it to change
        // the style.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            unlockScreenOrientation()
        }

        applyStatusBarStyle()
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after the base onDestroy, stopping the frame animation only when it is running.
        stopAnimationIfRunning()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home button acts as back.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        resumed = false
        paused = true
        if (animator?.isRunning == true) {
            // Cancels only the reveal animator; the delayed shrink in hideLoading carries on.
            animator?.cancel()
        }
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        paused = false
    }

    public override fun onStop() {
        super.onStop()
        // isStopAllowed always returns true, so onStopped runs on every stop.
        if (isStopAllowed()) {
            onStopped()
        }
    }

    fun runDelayed(delayMillis: Long = 1000, complete: () -> Unit) {
        // The observable completes at once, but subscribing is delayed by delayMillis on RxJava's
        // computation scheduler. observeOn then moves the completion onto the main thread, so
        // complete runs there after about delayMillis.
        io.reactivex.Observable.create<Unit> {
            it.onComplete()
        }.delaySubscription(delayMillis, TimeUnit.MILLISECONDS)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({}, {}, {
                complete()
            })
    }

    /**
     * Sets only the flag; the views' visibility is left unchanged.
     */
    fun setLoading(isLoading: Boolean) {
        this.isLoading = isLoading
    }

    open fun  applyStatusBarStyle() {
        setLightStatusBar()
    }

    fun revealFrom(centerView: View, revealView: View, start: () -> Unit, end: () -> Unit) {
        // When paused, start runs at once and end is never called.
        if (paused) {
            start()
            return
        }

        // The center uses centerView's position in its parent and is applied as a point inside
        // revealView.
        val cx = (centerView.left + centerView.right ) / 2
        val cy = (centerView.top + centerView.bottom) / 2
        // The end radius reaches the farthest corner of revealView. For example, a center at (100,
        // 300) in a 400x1000 view gives hypot(300, 700) ≈ 761.6.
        val endRadius = Math.hypot(max(cx, revealView.width - cx).toDouble(), max(cy, revealView.height - cy).toDouble()).toFloat()
        val startRadius = 0f
        // Stored so that onPause can cancel it.
        animator = io.codetail.animation.ViewAnimationUtils.createCircularReveal(revealView, cx, cy, startRadius, endRadius)
        animator?.interpolator = LinearInterpolator()
        animator?.duration = 500
        // The listener's arguments are in the order end, start: start runs when the reveal begins,
        // and end runs when it finishes.
        animator?.addListener(CallbackAnimatorListener(end, start))
        animator?.start()
    }

    private class CallbackAction(private val complete: (() -> Unit)?): () -> Unit {
        override fun invoke() {
            complete?.invoke()
        }
    }

    private class LoadingHideAction(
        private val activity: LoadingActivity,
        private val complete: (() -> Unit)?
    ): () -> Unit {
        override fun invoke() {
            // Hides both overlays, then runs the caller's complete callback.
            activity.isLoading = false
            activity.loadingView?.visibility = View.GONE
            activity.emptyView?.visibility = View.GONE
            complete?.invoke()
        }
    }

    private class CallbackAnimatorListener(
        private val complete: () -> Unit,
        private val win: () -> Unit) : Animator.AnimatorListener {

        override fun onAnimationRepeat(animation: Animator) {

        }

        override fun onAnimationEnd(animation: Animator) {
            complete()
        }

        override fun onAnimationCancel(animation: Animator) {

        }

        override fun onAnimationStart(animation: Animator) {
            win()
        }
    }

    private class LoadingAnimatorListener(
        private val activity: LoadingActivity,
        private val win: (() -> Unit)?,
        private val cancellation: (() -> Unit)?): Animator.AnimatorListener {

        /**
         * win here is the complete callback given to hideLoading.
         */
        override fun onAnimationRepeat(animation: Animator?) {

        }

        /**
         * When the shrink ends, the frame animation stops and the reveal starts. Both loadingImage
         * and ringLayout must have been found by initViews.
         */
        override fun onAnimationEnd(animation: Animator?) {
            activity.loadingAnimation?.stop()
            activity.revealFrom(activity.loadingImage!!, activity.ringLayout!!,
                LoadingHideAction(activity, win),
                CallbackAction(cancellation)
            )
        }

        override fun onAnimationCancel(animation: Animator?) {

        }

        override fun onAnimationStart(animation: Animator?) {

        }

    }
}
