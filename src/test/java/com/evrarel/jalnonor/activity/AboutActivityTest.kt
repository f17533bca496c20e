/*
 * Taps every entry of AboutActivity and checks what it starts. Web and mail entries become intents
 * whose data string is checked. The agreement entry starts WebActivity and leaves its URL and
 * title in KeyValueStore. The action button finishes the screen.
 */
package com.evrarel.jalnonor.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.core.KeyValueStore
import com.evrarel.jalnonor.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {

    @Test
    fun eachEntryOpensWhatItNames() {
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        // Clicks the view with that id and returns the next intent the activity started. It
        // returns null if none was started, so a later `.dataString` would fail.
        val started = { tap: Int ->
            activity.findViewById<View>(tap).performClick()
            shadowOf(activity).nextStartedActivity
        }
        assertTrue(activity.findViewById<TextView>(R.id.captionView).text.endsWith("1.0"))

        assertEquals("http://www.studio.example", started(R.id.footerView).dataString)

        val mail = started(R.id.valueView)
        // The support entry uses ACTION_SENDTO with a mailto URI rather than a share chooser.
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:support@contact.example", mail.dataString)

        // As on the launch screen, the agreement page goes through WebActivity, with the URL and
        // title put into KeyValueStore instead of intent extras.
        assertEquals(WebActivity::class.java.name, started(R.id.labelView).component?.className)
        assertEquals("file:///android_asset/user_agreement.html", KeyValueStore.getInstance().map[WebActivity.weburlKey])
        assertEquals("User agreement", KeyValueStore.getInstance().map[WebActivity.titleKey])

        // Without the Facebook app the page opens in the browser.
        assertEquals("https://www.facebook.example/jalnonor", started(R.id.iconView).dataString)
        assertEquals("https://www.studio.example/business", started(R.id.badgeView).dataString)

        // The action button has no intent to check. Only `isFinishing` shows that it closed the
        // screen.
        activity.findViewById<View>(R.id.actionButton).performClick()
        assertTrue(activity.isFinishing)
    }
}
