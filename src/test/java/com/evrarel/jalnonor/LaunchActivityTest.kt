/*
 * Runs LaunchActivity under Robolectric with a paused main looper and moves the clock forward by
 * hand with `idle`. A first run waits out the splash, agrees on the consent panel, and expects the
 * consent flag in prefs, MainActivity started and the launch screen finishing. A returning user,
 * whose flag is stored first, is sent to MainActivity somewhere between 1800 and 2300 ms after
 * setup. The terms link is found as a ClickableSpan inside the panel text. Its WebActivity is then
 * built from the very intent it started, to check the page loaded and the title shown.
 */
package com.evrarel.jalnonor

import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import app.core.KeyValueStore
import app.util2.StorageHelper
import com.evrarel.jalnonor.activity.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Advances the main looper's clock by `millis` and runs every task that falls due in that
     * time.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun firstRunAgreeStoresConsentAndOpensMain() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val agree = activity.findViewById<TextView>(R.id.secondButton)
        // 3500 ms covers the splash and the panel's fade-in, so the alpha and enabled checks see
        // their end state.
        idle(3500)
        // After the splash the consent panel has faded in and the agree button is enabled.
        assertEquals(1f, activity.findViewById<TextView>(R.id.firstText).alpha)
        assertTrue(agree.isEnabled)

        agree.performClick()

        // The consent is kept as a boolean pref under this versioned key, which the next test sets
        // to skip the panel.
        assertTrue(StorageHelper.getBooleanPref(app, "KEY_CONFIRM_PRIVACY_V2.0.0", false))
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun returningUserGoesToMainAfterSplash() {
        // Stored before the activity is built, so it takes the returning-user path from its first
        // frame.
        StorageHelper.putPref(app, "KEY_CONFIRM_PRIVACY_V2.0.0", true)
        val start = SystemClock.uptimeMillis()
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        // Measured from before setup, so the idle ends exactly 1800 ms after the activity began,
        // whatever time setup used. Nothing has started by then, and the next 500 ms does start
        // MainActivity.
        idle(start + 1800 - SystemClock.uptimeMillis())
        assertEquals(null, shadowOf(app).nextStartedActivity)
        idle(500)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun termsLinkOpensWebActivityOnTheAgreementAsset() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val text = activity.findViewById<TextView>(R.id.firstText)
        val spanned = text.text as Spanned
        val terms = activity.getString(R.string.terms)
        // Finds where the terms text sits in the panel text. `single()` fails if that range
        // carries no ClickableSpan or more than one.
        val start = spanned.toString().indexOf(terms)
        val span = spanned.getSpans(start, start + terms.length, ClickableSpan::class.java).single()

        span.onClick(text)

        val intent = shadowOf(app).nextStartedActivity
        assertEquals(WebActivity::class.java.name, intent.component?.className)
        // The URL reaches WebActivity through KeyValueStore's shared map under weburlKey, not
        // through the intent.
        assertEquals("file:///android_asset/user_agreement.html", KeyValueStore.getInstance().map[WebActivity.weburlKey])
        // Builds the started intent into a real WebActivity, so the WebView load and the toolbar
        // title are checked, not only the request.
        val web = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        val webView = web.findViewById<android.webkit.WebView>(R.id.webContent)
        assertEquals("file:///android_asset/user_agreement.html", shadowOf(webView).lastLoadedUrl)
        assertEquals(terms, web.supportActionBar?.customView?.findViewById<TextView>(R.id.toolbar_title)?.text.toString())
    }
}
