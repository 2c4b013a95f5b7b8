/*
 * getInstance stores the URL and title in the fragment's arguments. onCreateView builds a WebView
 * that loads the URL with JavaScript on and exposes the bridge to the page. When the page calls
 * the bridge, the callback given to setOnCompleteCallback runs on the view's thread.
 */
package com.garrevio.whitelabel.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.DialogFragment
import rx.functions.Action0

/** Shows a web page; the page calls WhiteLabel.complete() from its script when its job is done. */
class SimpleWebViewDialog : DialogFragment() {
    private var onComplete: Action0? = null

    fun setOnCompleteCallback(callback: Action0) {
        onComplete = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dialog?.setTitle(requireArguments().getString(TITLE))
        val webView = WebView(requireContext())
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.webViewClient = WebViewClient()
        webView.addJavascriptInterface(CompletionBridge(), "WhiteLabel")
        webView.loadUrl(requireArguments().getString(URL)!!)
        return webView
    }

    private inner class CompletionBridge {
        @JavascriptInterface
        fun complete() {
            // Bridge calls arrive on a WebView background thread, so the callback is posted to the
            // view; once the view is gone the call is dropped.
            view?.post { onComplete?.call() }
        }
    }

    companion object {
        private const val URL = "url"
        private const val TITLE = "title"

        @JvmStatic
        fun getInstance(url: String, title: String) = SimpleWebViewDialog().apply {
            arguments = Bundle().apply {
                putString(URL, url)
                putString(TITLE, title)
            }
        }
    }
}
