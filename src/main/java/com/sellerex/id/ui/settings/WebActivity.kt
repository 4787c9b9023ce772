/*
 * Shows a single web page: onCreate makes a WebView the whole content and loads the URL from the
 * EXTRA_URL extra. Subclasses differ only in the intents they build.
 */
package com.sellerex.id.ui.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * A plain web view of the page the intent names; links open in the same view.
 */
open class WebActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to
        // another app.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        // Without the extra the view stays blank.
        intent.getStringExtra(EXTRA_URL)?.let { webView.loadUrl(it) }
    }

    companion object {
        const val EXTRA_URL = "url"

        fun createIntent(context: Context, url: String?): Intent {
            return Intent(context, WebActivity::class.java).putExtra(EXTRA_URL, url)
        }
    }
}
