/*
 * Measures the display and the system bars, and styles the bars for an Activity. The window and
 * real screen sizes come from the default display's WindowManager. Bar heights come from the
 * platform's dimension resources, and contentSize compares these values to size the strip the
 * window does not cover.
 */
package app.util2

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import util.ViewUtils.getContext

fun Any.getWindowSize(): Point {
    val wm = (getContext(this)).getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val wd = wm.defaultDisplay
    val screenSize = Point()
    wd.getSize(screenSize)
    return screenSize
}

val Any.realScreenSize: Point
    get() {
        val wm = (getContext(this)).getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val wd = wm.defaultDisplay
        val realSize = Point()
        wd.getRealSize(realSize)
        return realSize
    }

val Context.statusBarHeight: Int
    get() {
        val resources = resources
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        var result = 0
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

private fun Context.hasNavigationBar(): Boolean {
    val id = resources.getIdentifier("config_showNavigationBar", "bool", "android")
    // A missing resource counts as no navigation bar.
    var hasNav = if (id > 0) resources.getBoolean(id) else false

    // The qemu.hw.mainkeys system property overrides the resource value
    try {
        val systemPropertiesClass = Class.forName("android.os.SystemProperties")
        val method = systemPropertiesClass.getMethod("get", String::class.java)
        val navBarOverride = method.invoke(systemPropertiesClass, "qemu.hw.mainkeys")
        // Only "1" and "0" override the resource value. Any other value, or any failure to reach
        // SystemProperties by reflection, keeps it.
        when (navBarOverride) {
            "1" -> hasNav = false
            "0" -> hasNav = true
        }
    } catch (e: Exception) {
    }
    return hasNav
}


val Context.navigationBarHeight: Int
    get() {
        val hasNav = hasNavigationBar()
        if (hasNav) {
            val resources = resources
            val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            var result = 0
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId)
            }
            return result
        }
        return 0
    }

/**
 * Unlike navigationBarHeight, this getter does not check hasNavigationBar, so it returns the
 * resource height even when no bar is shown.
 */
val Any.navBarHeight: Int
    get() {
        val resourceId =
            (getContext(this)).resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            (getContext(this)).resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
    }

/**
 * Returns the size of the area the window leaves uncovered, or (0,0) when the window fills the
 * screen.
 */
val Any.contentSize: Point
    get() {
        val screenSize = getWindowSize()
        val realSize = realScreenSize
        val navBarHeight = navBarHeight
        val rs = Point()
        when {
            // The window is narrower than the screen, so the bar is on the side. For example, real
            // 2340x1080 and window 2214x1080 give (126,1080).
            screenSize.x < realSize.x -> {
                rs.x = realSize.x - screenSize.x
                rs.y = screenSize.y
            }
            screenSize.y < realSize.y -> {
                // The height gap is capped at the bar height. With real 1080x2340, window
                // 1080x2140 and a 126px bar, the gap of 200 gives (1080,126); a gap of 126 gives
                // (1080,126) through the else branch.
                if (navBarHeight > 0 && realSize.y - screenSize.y > navBarHeight) {
                    rs.x = screenSize.x
                    rs.y = navBarHeight
                } else {
                    rs.x = screenSize.x
                    rs.y = realSize.y - screenSize.y
                }
            }
        }
        return rs
    }

fun Activity.setTransparentBars() {
    window.clearFlags(
        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
    )

    // Setting statusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS. The
    // translucent navigation flag lets content extend under the navigation bar.
    window.addFlags(
        WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
    )

    window.statusBarColor = Color.TRANSPARENT
    window.navigationBarColor = Color.BLACK
    var view = window.findViewById<ViewGroup>(android.R.id.content)
    var params = view.layoutParams
    if (params is ViewGroup.MarginLayoutParams) {  // have to cast it to subclass instance

        // This bottom margin keeps the content view clear of the translucent navigation bar. It is
        // set only when the layout params support margins.
        params.bottomMargin = navigationBarHeight
    }
}

fun Activity.setLightStatusBar() {
    // Light status bar icons exist only from API 23. OR-ing the flag keeps the visibility flags
    // already set.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val decor = this.getWindow().getDecorView()
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
    }
}
