/*
 * Shows a web page full screen in a WebView with a close button and a loading spinner. onCreate
 * loads EXTRA_FULL_URL as given; otherwise it appends EXTRA_URL and a query string of account data
 * and a location to the API base address. The inner WebClient swaps the spinner and the page on
 * each load.
 */
package ru.seltetia.android.pult.ui.activity

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import ru.seltetia.android.pult.helper.LocationHelper
import unnamed.AccountManager
import unnamed.Analytics
import unnamed.ApiConfig
import unnamed.BaseActivity
import unnamed.CircularWebBinding
import unnamed.NumberFormatter
import unnamed.TaxiCity
import unnamed.toGeoPoint

class URLViewerActivity : BaseActivity() {
    /**
     * Assigned in onCreate before WebClient is attached, because WebClient's callbacks read it.
     */
    lateinit var binding: CircularWebBinding

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        binding = CircularWebBinding.inflate(layoutInflater)
        setContentView(binding.root)

        Analytics.instance.trackActivityScreen(this, "URLViewerActivity")

        // Close the screen when the close button is clicked.
        binding.imageView.setOnClickListener(this::onCloseButtonClick)

        val url = intent.getStringExtra(EXTRA_URL)
        val fullUrl = intent.getStringExtra(EXTRA_FULL_URL)
        // With both extras missing or empty, the screen ends before the web view is set up, so
        // past this check at least one extra is non-empty.
        if (url.isNullOrEmpty() && fullUrl.isNullOrEmpty()) {
            finish()
            return
        }

        // Loading indefinite spinner.
        binding.webView.webViewClient = WebClient()

        // Black background for the web view.
        binding.webView.setBackgroundColor(Color.BLACK)

        binding.webView.settings.setSupportZoom(true)

        binding.webView.settings.builtInZoomControls = true

        // Do not load cached resources.
        binding.webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        binding.webView.setPadding(0, 0, 0, 0)
        binding.webView.isScrollbarFadingEnabled = true
        binding.webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        binding.webView.settings.javaScriptEnabled = true

        // Load the full URL as is when it is given.
        if (!fullUrl.isNullOrEmpty()) {
            binding.webView.loadUrl(fullUrl)
        } else {
            // Build param string.
            val builder = StringBuilder()
            builder.append("?phone=${AccountManager.getPassword(true)}")
            builder.append("&city=${AccountManager.driverCity}")
            builder.append("&type=${AccountManager.appType.name}")
            (LocationHelper.recentLocation?.toGeoPoint()
                ?: TaxiCity.currentCountryLocation())
                ?.let {
                    // The location is the last known one, else the country location; if both are
                    // null, X and Y are left out. X carries latitude and Y carries longitude.
                    builder.append("&X=${NumberFormatter.formatCoordinate(it.latitude)}")
                    builder.append("&Y=${NumberFormatter.formatCoordinate(it.longitude)}")
                }

            // This runs only when fullUrl is empty, so url is non-empty here. For example, url
            // "news" gives base + "news" + "?phone=…&city=…&type=…", plus X and Y when there is a
            // location.
            val fullAddress = ApiConfig.baseUrl.resolve() + url + builder.toString()
            binding.webView.loadUrl(fullAddress)
        }
    }

    private fun onCloseButtonClick(view: View) {
        finish()
    }

    // Manages the behavior when URLs are loaded
    inner class WebClient : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            // This undoes onPageStarted, so the page is hidden exactly while a load is in
            // progress.
            binding.webView.visibility = View.VISIBLE
            binding.progressView.visibility = View.GONE
            super.onPageFinished(view, url)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            binding.webView.visibility = View.GONE
            binding.progressView.visibility = View.VISIBLE
            super.onPageStarted(view, url, favicon)
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Every followed link loads in this same view, which starts the spinner again.
            // Returning true tells the WebView the host has handled the URL.
            view.loadUrl(url)
            return true
        }
    }

    companion object {
        const val EXTRA_URL = "EXTRA_URL"
        const val EXTRA_FULL_URL = "EXTRA_FULL_URL"
    }
}
