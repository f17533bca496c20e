package ext

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import util.ViewUtils

/**
 * Small view extensions that the app imports from several packages (app.util, app.view,
 * extensions): they point here.
 */
fun View.whenMeasured(action: () -> Unit) = ViewUtils.doOnMeasured(this, action)
fun View.whenLaidOut(action: () -> Unit) = ViewUtils.doOnMeasured(this, action)
fun View.afterLayout(action: () -> Unit) = ViewUtils.doOnMeasured(this, action)

/** The activity this view is shown in, if any. */
fun View.findActivity(): Activity? = ViewUtils.hostActivity(this)

fun Fragment.hostContext(): Context = requireContext()

fun dp(value: Int): Int = ViewUtils.dpToPx(value)

/** The application (GodApp). */
val Any.app: android.app.Application get() = ViewUtils.getApplication(this)

/** Recycles a bitmap that is not recycled yet. */
fun android.graphics.Bitmap?.recycleSafely() = ViewUtils.recycleBitmap(this)

/** Sets the click listener (ImagePixelActivity's name). */
fun View.onClick(action: (View) -> Unit) = setOnClickListener(action)

/** Recycles a bitmap that is not recycled yet (ImagePixelActivity's name). */
fun android.graphics.Bitmap?.release() = ViewUtils.recycleBitmap(this)

/** This context itself (AboutActivity imports extensions.context). */
val Context.context: Context get() = this
