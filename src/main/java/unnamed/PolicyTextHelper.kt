package unnamed

import android.text.Html
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.annotation.StringRes
import ru.seltetia.android.pult.R

/** The privacy policy of a service: a document on the app's server, one per service. */
val ServiceType.policy: String
    get() = "/privacy_policy/" + id.lowercase()

/**
 * Texts and links of the privacy policy the driver accepts. Documents live on the app's server, so
 * a policy path becomes an address under the server's root.
 */
object PolicyTextHelper {

    fun getPolicyUrl(service: ServiceType?): String =
        ApiConfig.baseUrl.toFullUrl((service ?: ServiceType.UNKNOWN).policy)

    fun getPrivacyPolicyLink(service: ServiceType?): String = getPolicyUrl(service)

    /** A partner's own terms exist only for the services run under another brand. */
    fun getPartnerLinkName(service: ServiceType?): String? {
        val provider = (service ?: return null).provider
        return if (provider == ServiceProvider.SELTETIA) null else ApiConfig.baseUrl.toFullUrl("/partner_terms/" + provider.appN)
    }

    /** "By pressing <button> you accept the privacy policy", the policy a link. */
    fun setPolicyText(view: TextView, @StringRes buttonText: Int, policy: String?) {
        val context = view.context
        showLink(view, context.getString(R.string.policy_accept_text, context.getString(buttonText), fullUrl(policy)))
    }

    /** [text] is a format whose one argument is the policy's address. */
    fun bindPolicyText(view: TextView, @StringRes text: Int, policy: String?) {
        showLink(view, view.context.getString(text, fullUrl(policy)))
    }

    private fun fullUrl(policy: String?): String =
        ApiConfig.baseUrl.toFullUrl(policy ?: ServiceType.UNKNOWN.policy)

    private fun showLink(view: TextView, html: String) {
        view.text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        view.movementMethod = LinkMovementMethod.getInstance()
    }
}
