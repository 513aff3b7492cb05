/*
 * Shows the about screen: descriptive text with the version and the server's current year, a
 * vendor-specific license page, partner and privacy-policy links, and an optional oferta button.
 * Tapping oferta shows a progress bar and sends the oferta request. The activity is registered for
 * GET_OFERTA in onCreate and unregistered in onDestroy. onResponse or onError hides the progress
 * bar, and onResponse either opens OfertaActivity with the returned URL or shows an error toast. A
 * long press on the app icon launches LogManager.hasOldLogs(0) on an IO coroutine.
 */
package ru.seltetia.android.pult.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import java.util.Calendar
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import ru.seltetia.android.pult.R
import unnamed.AccountManager
import unnamed.ActivityAboutBinding
import unnamed.Analytics
import unnamed.AppVariant
import unnamed.BaseActivity
import unnamed.BaseResponse
import unnamed.BuildConstants
import unnamed.AppConfig.LegalDocument
import unnamed.LogManager
import unnamed.OfertaResponse
import unnamed.PolicyTextHelper
import unnamed.PultRequests
import unnamed.RequestSender
import unnamed.RequestType
import unnamed.ServerTime
import unnamed.SettingsAccess
import unnamed.ToastHelper
import unnamed.TransactionCallbacks

class AboutAppActivity : BaseActivity(),
    TransactionCallbacks.TransactionCallback {

    private lateinit var binding: ActivityAboutBinding

    /**
     * Limits the long-press action to once per activity instance.
     */
    private var clicked = false

    /**
     * The empty exception handler swallows any exception from launched jobs, and SupervisorJob
     * keeps one failed job from cancelling the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO + CoroutineExceptionHandler { _, _ -> })

    fun onVersionLongClick(view: View): Boolean {
        if (clicked.not()) {
            clicked = true
            scope.launch {
                LogManager.hasOldLogs(0)
            }
            ToastHelper.showMessage(view.context, "OK")
        }
        // Returning true consumes the long press even after the first use.
        return true
    }

    fun onLicenseClick(view: View) {
        // Huawei builds get the HMS license page; every other vendor gets the GMS one.
        val url = if (AppVariant.vendor == AppVariant.Vendor.HUAWEI) {
            "file:///android_asset/html/license_hms.html"
        } else {
            "file:///android_asset/html/license_gms.html"
        }
        startActivity(Intent(this, URLViewerActivity::class.java)
            .putExtra("EXTRA_FULL_URL", url))
    }

    fun onPartnerLinkClick(link: String, view: View) {
        LegalDocument.openLink(view.context, link)
    }

    fun onPrivacyPolicyClick(link: String, view: View) {
        LegalDocument.openLink(view.context, link)
    }

    fun onPrivacyPolicyFallbackClick(link: String, view: View) {
        LegalDocument.openLink(view.context, link)
    }

    fun onOfertaClick(view: View) {
        binding.progress.visibility = View.VISIBLE
        RequestSender.send(PultRequests.oferta)
    }

    override fun onResponse(type: RequestType, result: BaseResponse) {
        binding.progress.visibility = View.GONE
        // A response that is not an OfertaResponse, or one with an empty URL, ends in the same
        // error toast.
        if (result is OfertaResponse) {
            if (result.url.isNotEmpty()) {
                startActivity(
                    Intent(this, OfertaActivity::class.java).putExtra("EXTRA_URL", result.url)
                        .putExtra("EXTRA_VIEW_MODE", true)
                )
            } else {
                ToastHelper.showErrorMessage(this, getString(R.string.error))
            }
        } else ToastHelper.showErrorMessage(this, getString(R.string.error))
    }

    override fun onError(type: RequestType) {
        // Errors only hide the progress bar; no message is shown.
        binding.progress.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the layout extend under the system bars.
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        binding = ActivityAboutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Analytics.trackActivityScreen(this, "AboutAppActivity")
        setSupportActionBar(binding.toolbarLayout.toolbar)
        supportActionBar?.setTitle(R.string.about_app)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        binding.appIcon.setOnLongClickListener { view -> onVersionLongClick(view) }
        binding.licenseButton.setOnClickListener { view -> onLicenseClick(view) }
        // The year comes from ServerTime rather than the device clock.
        binding.aboutText.setText(
            getString(
                R.string.about_application_text_v2,
                "2.43 beta (${BuildConstants.version})",
                ServerTime.calendar[Calendar.YEAR].toString()
            )
        )
        val partnerLinkName = PolicyTextHelper.getPartnerLinkName(AccountManager.appType)
        val privacyPolicyLink = PolicyTextHelper.getPrivacyPolicyLink(AccountManager.appType)
        // With a partner link name, the partner and privacy buttons are shown. Without one, only
        // the fallback privacy button appears. Both privacy buttons open the same link.
        if (!partnerLinkName.isNullOrEmpty()) {
            binding.partnerLinkButton.visibility = View.VISIBLE
            binding.privacyPolicyButton.visibility = View.VISIBLE
            binding.partnerLinkButton.setOnClickListener { view -> onPartnerLinkClick(partnerLinkName, view) }
            binding.privacyPolicyButton.setOnClickListener { view ->
                onPrivacyPolicyClick(
                    privacyPolicyLink,
                    view
                )
            }
        } else {
            binding.privacyPolicyFallbackButton.visibility = View.VISIBLE
            binding.privacyPolicyFallbackButton.setOnClickListener { view ->
                onPrivacyPolicyFallbackClick(
                    privacyPolicyLink,
                    view
                )
            }
        }

        // The button is hidden unless TEMP_OFERTA_EXISTS is set; the default is false.
        if (SettingsAccess.getBoolean("TEMP_OFERTA_EXISTS", false)) {
            binding.ofertaButton.visibility = View.VISIBLE
            binding.ofertaButton.setOnClickListener { view -> onOfertaClick(view) }
        } else binding.ofertaButton.visibility = View.GONE

        // Registering in onCreate means the listener exists before any oferta click can send a
        // request.
        TransactionCallbacks.register(this, RequestType.GET_OFERTA)
    }

    override fun onDestroy() {
        super.onDestroy()
        TransactionCallbacks.unregister(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any menu item, not only Up, closes the screen.
        finish()
        return super.onOptionsItemSelected(item)
    }
}
