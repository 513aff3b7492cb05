/*
 * Shows a bank page in a WebView for adding a card and closes with RESULT_OK when the page reports
 * success. onCreate reads the page URL and title from the intent, sets up the WebView, and
 * installs BankPageWebViewClient and chromeClient before loading. When a page other than the
 * starting URL finishes, the client injects script that writes the page HTML to the console with a
 * PULT_CONSOLE_MSG prefix. chromeClient reads those messages and decides whether to finish with
 * success or just finish.
 */
package ru.seltetia.android.pult.ui.activity

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import ru.seltetia.android.pult.R
import unnamed.Analytics
import unnamed.AddBankCardBinding
import unnamed.BaseActivity

class AddBankCardActivity : BaseActivity() {

    private lateinit var binding: AddBankCardBinding
    /**
     * Starting page from EXTRA_PAGE_URL; onPageFinished compares each finished URL against it, so
     * it must be set before the first load.
     */
    private lateinit var url: String

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //draw behind the system bars
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        binding = AddBankCardBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Analytics.trackActivityScreen(this, "AddBankCardActivity")
        //set title
        val title = intent.getStringExtra("EXTRA_TITLE")
        //set url
        url = intent.getStringExtra("EXTRA_PAGE_URL") ?: ""
        // A missing extra becomes an empty string through the elvis above, and either case closes
        // the screen before the toolbar or WebView is set up.
        if (url.isEmpty()) {
            finish()
            return
        }

        //support actionbar
        setSupportActionBar(binding.toolbar)
        // A null or empty EXTRA_TITLE falls back to the string resource.
        supportActionBar?.title =
            if (title != null && title.isNotEmpty()) title else resources.getString(R.string.activity_add_bank_card)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        //layout
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.loadWithOverviewMode = true
        // The cache is cleared and then disabled, so every load fetches the bank page from the
        // network.
        binding.webView.clearCache(true)
        binding.webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        binding.webView.settings.setSupportZoom(false)
        binding.webView.settings.builtInZoomControls = false
        binding.webView.settings.defaultZoom = WebSettings.ZoomDensity.FAR
        binding.webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        binding.webView.setPadding(0, 0, 0, 0)
        // A 1 percent initial scale is below what the WebView allows, so together with
        // useWideViewPort and overview mode the page opens fully zoomed out.
        binding.webView.setInitialScale(1)
        binding.webView.settings.useWideViewPort = true
        binding.webView.isScrollbarFadingEnabled = false
        binding.webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        // The system http.agent property replaces the WebView's default user agent string.
        val ua = System.getProperty("http.agent")
        with(binding) {
            webView.webViewClient = BankPageWebViewClient()
            webView.webChromeClient = chromeClient
            webView.settings.userAgentString = ua
            webView.requestFocusFromTouch()
            //start loading
            webView.loadUrl(url)
        }
    }


    /**
     * Receives console output from the page, including the HTML dumps injected by onPageFinished;
     * returning true marks prefixed messages as consumed.
     */
    private val chromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
            if (consoleMessage.message().startsWith("PULT_CONSOLE_MSG")) {
                // Drops the 16-character PULT_CONSOLE_MSG prefix, leaving the dumped HTML.
                val code = consoleMessage.message().substring(16)
                // Success is any of three signals: a DONE status_msg in the HTML, the literal
                // card-added text, or a current WebView URL containing api_general_payture_html.
                // The FAIL check runs only when none of them matched.
                if ((code.contains("\"status_msg\":\"DONE\"") || code.contains("Карта добавлена")) || (binding.webView.url?.contains("api_general_payture_html") == true)
                ) {
                    //all ok and card added...

                    runOnUiThread {
                        // The result is set before finish so the calling activity receives
                        // RESULT_OK.
                        setResult(RESULT_OK)
                        finish()
                    }
                } else if (code.contains("\"status_msg\":\"FAIL\"")) {
                    //failed - close activity
                    finish()
                }
                return true
            }
            return super.onConsoleMessage(consoleMessage)
        }
    }

    /**
     * Hides the WebView behind the progress bar while each page loads, triggers the HTML dump when
     * a page finishes, and pushes back zoom changes.
     */
    inner class BankPageWebViewClient : WebViewClient() {
        private var lastZoomTime: Long = 0
        private val zoomDelayMs = 2000L
        /**
         * Creation time of the client, set during onCreate; scale changes within zoomDelayMs of it
         * count as the initial layout.
         */
        private val startTime = System.currentTimeMillis()
        private var lastScale: String = ""

        override fun onPageFinished(view: WebView?, url: String?) {
            // The starting page is never dumped; only pages reached after it are sent to the
            // console for chromeClient to inspect.
            if (url != this@AddBankCardActivity.url) {
                binding.webView.loadUrl("javascript:console.log('PULT_CONSOLE_MSG'+document.getElementsByTagName('html')[0].innerHTML);")
            }
            view?.visibility = View.VISIBLE
            binding.progressBar.visibility = View.GONE
            super.onPageFinished(view, url)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            view?.visibility = View.GONE
            binding.progressBar.visibility = View.VISIBLE
            super.onPageStarted(view, url, favicon)
        }

        /**
         * Worked example: the client is created at t=0, and the scale becomes 1.5 at t=500, so
         * lastScale is 1.5 and nothing else happens. A change to 2.0 at t=3000 differs, and 3000-0
         * is at least 2000, so it zooms out now and again at t=5000. Another change at t=4000 is
         * ignored because only 1000 ms have passed since t=3000.
         */
        override fun onScaleChanged(view: WebView, oldScale: Float, newScale: Float) {
            val currentTime = System.currentTimeMillis()
            if (currentTime - startTime < zoomDelayMs) {
                lastScale = "" + newScale
                return
            }
            // lastScale is written only during the startup window, so any later scale that differs
            // from the initial one triggers a zoom-out, limited to once per zoomDelayMs.
            if (lastScale != "" + newScale && !((currentTime - lastZoomTime) < zoomDelayMs)) {
                lastZoomTime = currentTime
                view.zoomOut()
                view.postDelayed({ view.zoomOut() }, zoomDelayMs)
            }
        }
    }

    /**
     * Any menu item, including the Up arrow enabled in onCreate, closes the screen without setting
     * a result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        return super.onOptionsItemSelected(item)
    }

    companion object

}
