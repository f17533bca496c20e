/*
 * Small UI helpers: a luminance test for colours, a layout-direction test from the default locale,
 * and toast shortcuts that always use the application context.
 */
package app.util2

import android.content.Context
import android.text.TextUtils
import android.view.View
import androidx.core.graphics.ColorUtils
import common.appContext
import java.util.Locale

fun isDarkColor(color: Int): Boolean {
    // Exactly 0.5 counts as dark; black (0) is dark and white (1) is not.
    return ColorUtils.calculateLuminance(color) <= 0.5
}

fun Context.isRtlLayout(): Boolean {
    val directionality = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
    return directionality == View.LAYOUT_DIRECTION_RTL
}

fun Any.showToast(text: Any, isLong: Boolean = false) {
    val application = appContext()

    Toaster.showText(application, text, isLong)
}

fun Any.showCustomToast(text: Any, isLong: Boolean = false) {
    val application = appContext()

    Toaster.showCustomText(application, text, isLong)
}
