/*
 * Shows a web page inside the app, with its title in a custom action-bar view. The caller leaves
 * the title and URL in the shared KeyValueStore map under titleKey and weburlKey. onCreate takes
 * them out, sets up the bar, installs a client that sends mailto links out of the WebView, and
 * loads the URL last.
 */
package com.evrarel.jalnonor.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import app.base.LoadingActivity
import app.core.KeyValueStore
import app.ui.binding.WebViewBinding
import app.intents.sendEmail

class WebActivity : LoadingActivity() {

    private lateinit var binding: WebViewBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = WebViewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val key = KeyValueStore.getInstance()

        // remove consumes the entries, so each hand-off serves a single onCreate. A missing entry,
        // or a value that is not a String, gives null, which leaves the title empty and loads no
        // page.
        val title = key.map.remove(titleKey) as? String
        val url = key.map.remove(weburlKey) as? String

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
            setDisplayShowCustomEnabled(true)
            setCustomView(com.evrarel.jalnonor.R.layout.actionbar_custom_title)

            // The page title goes into the action bar's title view
            val tv = customView.findViewById<TextView>(com.evrarel.jalnonor.R.id.toolbar_title)
            if (tv != null) {
                tv.visibility = View.VISIBLE
                tv.text = title
            }
        }

        binding.webView.webViewClient = object : WebViewClient() {

            @Suppress("DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                url ?: return super.shouldOverrideUrlLoading(view, url as String?)

                // A URL that is not mailto, or a mailto link that no installed app can take, falls
                // through to the default handling, which lets the WebView load it itself.
                if (url.startsWith("mailto:")) {
                    // This one mailto link opens the app's own contact mail to that address; any
                    // other mailto link goes to an app handling ACTION_SENDTO.
                    if (url == "mailto:support@contact.example") {
                        val title = getString(com.evrarel.jalnonor.R.string.menu_contact_us)
                        sendEmail(url.removePrefix("mailto:"))
                        return true
                    }

                    val uri = Uri.parse(url)
                    val  i = Intent(Intent.ACTION_SENDTO, uri)
                    // resolveActivity guards startActivity, which would throw
                    // ActivityNotFoundException if no app matched the intent.
                    if (i.resolveActivity(packageManager) != null) {
                        startActivity(i)
                        return true
                    }
                }

                return super.shouldOverrideUrlLoading(view, url)
            }
        }

        binding.webView.webChromeClient = WebChromeClient()

        val settings = binding.webView.settings
        // LOAD_NO_CACHE makes every load go to the network instead of using cached content.
        settings.cacheMode = android.webkit.WebSettings.LOAD_NO_CACHE
        settings.javaScriptEnabled = true

        if (url != null) {
            binding.webView.loadUrl(url)
        }
    }

    companion object {
        /**
         * Each key is the class name plus a suffix, e.g.
         * "com.evrarel.jalnonor.activity.WebActivity.title", and callers must use the same key
         * when filling the map.
         */
        @JvmField val titleKey = WebActivity::class.java.name + ".title"
        @JvmField val weburlKey = WebActivity::class.java.name + ".weburl"

        fun getTitleKey() = titleKey
        fun getWeburlKey() = weburlKey
    }
}
