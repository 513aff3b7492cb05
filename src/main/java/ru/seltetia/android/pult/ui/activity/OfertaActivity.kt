package ru.seltetia.android.pult.ui.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Button
import ru.seltetia.android.pult.R
import unnamed.BaseActivity
import unnamed.BaseResponse
import unnamed.PolicyAcceptedResponse
import unnamed.PultRequests
import unnamed.RequestSender
import unnamed.RequestType
import unnamed.ToastHelper
import unnamed.TransactionCallbacks

/**
 * The public offer (oferta) at EXTRA_URL. In view mode (EXTRA_VIEW_MODE, from About) it is only
 * shown; otherwise (sign-in, the service) the driver accepts the offer EXTRA_ID: the server records
 * it (sts 195 clears TEMP_OFERTA_NEED_ACCEPT) and the screen closes with RESULT_OK, which the
 * sign-in screen takes as the go-ahead to enter again (request 142).
 */
class OfertaActivity : BaseActivity(), TransactionCallbacks.TransactionCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oferta)
        setTitle(R.string.about_oferta)
        findViewById<WebView>(R.id.web_view).loadUrl(intent.getStringExtra("EXTRA_URL") ?: "")
        val accept = findViewById<Button>(R.id.accept_button)
        if (intent.getBooleanExtra("EXTRA_VIEW_MODE", false)) {
            accept.visibility = View.GONE
        } else {
            TransactionCallbacks.register(this, RequestType.ACCEPT_OFERTA)
            accept.setOnClickListener {
                RequestSender.send(PultRequests.acceptOferta(intent.getStringExtra("EXTRA_ID") ?: ""))
            }
        }
    }

    override fun onResponse(type: RequestType, response: BaseResponse) {
        if (response is PolicyAcceptedResponse) {
            setResult(Activity.RESULT_OK)
            finish()
        } else ToastHelper.showErrorMessage(this, getString(R.string.error))
    }

    override fun onError(type: RequestType) = ToastHelper.showErrorMessage(this, getString(R.string.error))

    override fun onDestroy() {
        TransactionCallbacks.unregister(this)
        super.onDestroy()
    }
}
