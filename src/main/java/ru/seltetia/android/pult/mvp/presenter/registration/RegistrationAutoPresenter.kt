/*
 * Drives the vehicle registration screen through a small state machine. handleIntent reads the
 * launch extras once, and onFirstViewAttach starts proceed(). proceed builds the field config,
 * rejects unsupported city types, gets an SMS session in the standard flow, then loads the
 * application status or shows the matching fragment or fields. Sending serializes the config to
 * JSON, encodes it and uploads it on a HEAVY dispatcher thread. The result is posted back to the
 * main thread through a handler, where it may reload the status or clear the session.
 */
package ru.seltetia.android.pult.mvp.presenter.registration

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import java.io.IOException
import moxy.InjectViewState
import moxy.MvpPresenter
import org.json.JSONObject
import ru.seltetia.android.pult.mvp.presenter.registration.RegistrationDriverPresenter.ApplicationStatus
import ru.seltetia.android.pult.ui.activity.registration.BaseRegistrationActivity
import unnamed.AccountManager
import unnamed.ApiRequest
import unnamed.AppSettings
import unnamed.AppType
import unnamed.Codecs
import unnamed.Dispatchers
import unnamed.FieldForm
import unnamed.PultRequests
import unnamed.RegistrationAutoView
import unnamed.RequestSender
import unnamed.ResponseParser
import unnamed.SmsKeyExchange
import unnamed.VehicleRegistrationFields
import unnamed.YandexMetricaReporter
import unnamed.logDebug

@InjectViewState
class RegistrationAutoPresenter : MvpPresenter<RegistrationAutoView>() {

    /**
     * In the standard flow, status and upload requests need both phone and smsCode; if either is
     * missing the presenter finishes or re-runs proceed.
     */
    private var phone: String? = null
    private var smsCode: String? = null
    private var context: Context? = null

    /**
     * Upload callbacks arrive off the main thread because sendRequest runs on a dispatcher, so
     * their view updates are posted through this main-looper handler.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Starting at UNKNOWN makes the first proceed() request the status; only loadApplicationStatus
     * changes it afterwards.
     */
    private var applicationStatus = ApplicationStatus.UNKNOWN
    /**
     * Cleared only when EXTRA_TYPE is "TYPE_INTERNAL". In the standard flow, requests carry phone
     * and code and pass SmsKeyExchange to the sender.
     */
    private var standardFlow = true
    private var argsLoaded = false
    private var internalCheckStatus = false

    private var cityType = AppType.UNKNOWN
    private var cityId = -1
    /**
     * Built lazily in proceed() once the city type, city id and context are known, so most readers
     * check isInitialized first.
     */
    private lateinit var config: VehicleRegistrationFields
    private var autoId = ""
    /**
     * Captured when the presenter is created and sent as the start time only with a
     * NEW_APPLICATION upload.
     */
    private val startTime = System.currentTimeMillis()

    fun handleIntent(ctx: Context, intent: Intent) {
        context = ctx
        // The context is stored before this guard, so each call refreshes it, but the extras are
        // parsed only on the first call.
        if (argsLoaded) return
        argsLoaded = true

        if (intent.getStringExtra("EXTRA_TYPE") == "TYPE_INTERNAL") {
            standardFlow = false
        }

        internalCheckStatus = intent.getBooleanExtra("EXTRA_INTERNAL_CHECK_STATUS", false)

        phone = intent.getStringExtra("EXTRA_PHONE")
        smsCode = intent.getStringExtra("EXTRA_SMS_CODE")
        cityId = intent.getIntExtra("EXTRA_CITY", -1)
        // The current cityType (UNKNOWN at this point) is passed as the fallback for fromString.
        cityType = AppType.fromString(intent.getStringExtra("EXTRA_CITY_TYPE"), cityType)
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        proceed()
    }

    /**
     * Each exit path below ends by showing something or by starting an async step that calls
     * proceed() again when it finishes.
     */
    private fun proceed() {
        // With cityType UNKNOWN, cityId -1 or no context, config stays unbuilt and getConfigItems
        // keeps returning an empty list.
        if (!::config.isInitialized && cityType != AppType.UNKNOWN && cityId != -1) {
            val ctx = context
            if (ctx != null) {
                config = VehicleRegistrationFields(cityType, cityId, ctx,
                    { viewState.showLoading() },
                    { indices, scroll -> viewState.setFieldsVisible(indices, scroll) })
            }
        }

        if (!VehicleRegistrationFields.containsCityType(cityType)) {
            viewState.showBack()
            return
        }

        // A successful SMS exchange calls proceed() again, and by then hasActiveSession holds.
        if (standardFlow && !SmsKeyExchange.hasActiveSession()) {
            checkAuthOrStart()
            return
        }

        when (applicationStatus) {
            ApplicationStatus.UNKNOWN -> loadApplicationStatus()
            ApplicationStatus.PASSED, ApplicationStatus.REJECTED, ApplicationStatus.BANNED, ApplicationStatus.WAITING_FOR_CHECK -> {
                viewState.showFragment(applicationStatus)
            }
            else -> {
                if (::config.isInitialized) {
                    viewState.showFields(config.getVisibleFields(), applicationStatus)
                }
            }
        }
    }

    fun onConfirmClick() = checkAuthOrStart()

    fun onStatusRefresh() = loadApplicationStatus()

    fun onSendClick() = sendApplication()

    private fun checkAuthOrStart() {
        val p = phone
        val s = smsCode

        // With missing credentials, the standard flow without a session finishes instead of
        // looping back through proceed(), which would call here again.
        if (p.isNullOrEmpty() || s.isNullOrEmpty()) {
            if (standardFlow && !SmsKeyExchange.hasActiveSession()) viewState.showFinish() else proceed()
            return
        }

        viewState.showFullscreenProgress()
        SmsKeyExchange.sendSmsCode(p, s, {
            viewState.hideFullscreenProgress()
            proceed()
        }, {
            viewState.hideFullscreenProgress()
            viewState.showHint()
        })
    }

    private fun executeRequest(
        request: ApiRequest,
        onResponse: (JSONObject) -> Unit,
        onError: (IOException?) -> Unit,
        timeoutSeconds: Long = 10
    ) {
        // Only the standard flow passes the SMS session to the sender; the timeout defaults to 10
        // seconds.
        RequestSender.sendHttp(request, onResponse, onError,
            if (standardFlow) SmsKeyExchange else null, timeoutSeconds)
    }

    private fun loadApplicationStatus() {
        val p = phone
        val s = smsCode
        // If the status is still UNKNOWN, there is nothing to show, so the screen finishes;
        // otherwise proceed() re-renders the known status.
        if (standardFlow && (p.isNullOrEmpty() || s.isNullOrEmpty() || cityId == -1)) {
            if (applicationStatus == ApplicationStatus.UNKNOWN) viewState.showFinish() else proceed()
            return
        }
        viewState.showFullscreenProgress()

        val request = if (standardFlow)
            PultRequests.PultUtApi.getUtAutoStatus(p ?: "", s ?: "", cityId)
        else
            PultRequests.PultUtApi.getAutoStatus()

        executeRequest(request, { json ->
            viewState.hideFullscreenProgress()
            val status = json.optInt("status")
            logDebug(
                "RegistrationActivity",
                "load_application_status [status=$status]"
            )
            // Status 1 carries the application state. -405, 2 and 3 drop the session, so proceed()
            // re-authenticates in the standard flow. Any other value finishes the screen.
            when (status) {
                1 -> {
                    val selectionState = ResponseParser.parseSelectionState(json)
                    if (::config.isInitialized) config.setSubItemValues(selectionState.channelPairs)
                    autoId = json.optString("_id_auto")
                    logDebug(
                        "RegistrationAutoActivity",
                        "load_application_status [ch=${selectionState.channel}, loaded=${selectionState.status}, to_reload${selectionState.message}]"
                    )
                    // Example: channel 0 with non-empty channelNames fills the fields and gives
                    // NEED_FIXING. Channel 0 with no names gives WAITING_FOR_CHECK only if the
                    // registered channels cover the required fields; otherwise the fields are
                    // filtered to those ids.
                    applicationStatus = when (selectionState.channel) {
                        -1 -> ApplicationStatus.NEW_APPLICATION
                        1 -> ApplicationStatus.PASSED
                        2 -> ApplicationStatus.REJECTED
                        3 -> ApplicationStatus.BANNED
                        else -> {
                            if (selectionState.channelNames.isNotEmpty()) {
                                if (::config.isInitialized) config.setValues(selectionState.channelNames)
                                ApplicationStatus.NEED_FIXING
                            } else {
                                if (::config.isInitialized && config.areRequiredFieldsFilled(selectionState.registeredChannels)) {
                                    ApplicationStatus.WAITING_FOR_CHECK
                                } else {
                                    if (::config.isInitialized) config.filterByIds(selectionState.registeredChannels)
                                    ApplicationStatus.NEED_FIXING
                                }
                            }
                        }
                    }
                    // Any known non-new status means an application already exists for this phone,
                    // which is recorded in settings.
                    if (standardFlow && applicationStatus != ApplicationStatus.NEW_APPLICATION
                        && applicationStatus != ApplicationStatus.UNKNOWN)
                        AppSettings.putBoolean("REGISTRATION_UT_AUTO_WAS_SEND", true)

                    // An internal status check that finds no application closes the screen, yet
                    // proceed() still runs afterwards.
                    if (!standardFlow && internalCheckStatus
                        && applicationStatus == ApplicationStatus.NEW_APPLICATION) {

                        viewState.closeScreen()
                    }
                    proceed()
                }
                -405 -> {
                    SmsKeyExchange.clearSession()
                    proceed()
                }
                2, 3 -> {
                    SmsKeyExchange.clearSession()
                    proceed()
                }
                else -> viewState.showFinish()
            }
        }, {
            viewState.hideFullscreenProgress()
            viewState.showFinish()
        })
    }

    /**
     * Calling this before config exists triggers proceed() to try building it, and returns empty
     * for now.
     */
    fun getConfigItems(): List<FieldForm.FormField> {
        return if (!::config.isInitialized) {
            proceed()
            emptyList()
        } else {
            config.getVisibleFields()
        }
    }

    fun buildRegistrationInfo(): BaseRegistrationActivity.RegistrationDetails {
        return BaseRegistrationActivity.RegistrationDetails(
            AccountManager.getDriverId(), phone, cityId, cityType)
    }

    fun getApplicationStatus() = applicationStatus

    private fun sendApplication() {
        val p = phone
        val s = smsCode
        // If credentials are missing, the standard flow re-runs proceed() instead of uploading.
        if (standardFlow && (p.isNullOrEmpty() || s.isNullOrEmpty())) {
            proceed()
            return
        }

        val dataArray = JSONObject().apply { put("data", config.toJson()) }

        // In the standard flow, an absent or invalid session aborts silently, before any progress
        // is shown.
        val cp = SmsKeyExchange.session
        if (standardFlow) {
            if (cp == null || !cp.isValid()) {
                return
            }
        }

        viewState.showFullscreenProgress()
        // Building and encoding the payload runs on a HEAVY dispatcher task, not on the main
        // thread.
        Dispatchers.execute(Runnable { sendRequest(p, s, dataArray) }, Dispatchers.Priority.HEAVY)
    }

    private fun sendRequest(phone: String?, smsCode: String?, dataArray: JSONObject) {
        // -1 marks an update to an existing application; only new applications report when the
        // screen was opened.
        val startedAt = if (applicationStatus == ApplicationStatus.NEW_APPLICATION) startTime else -1L
        val json = dataArray.toString()

        val request = if (standardFlow) {
            PultRequests.PultUtApi.uploadUtAutoData(phone ?: "", smsCode ?: "",
                cityId, Codecs.encodeText(json), autoId, startedAt)
        } else {
            PultRequests.PultUtApi.uploadAutoData(Codecs.encodeText(json), autoId, startedAt)
        }

        // Uploads get a 90-second timeout, and both outcomes are posted to the main-thread
        // handler.
        executeRequest(
            request,
            { response -> handler.post { processResponse(response, phone) } },
            { handler.post { handleError() } },
            90
        )
    }

    private fun processResponse(response: JSONObject, phone: String?) {
        viewState.hideFullscreenProgress()
        // Status 1 advances and reports the driver type to analytics. Status 2 shows success and
        // reloads the status. -405 drops the session. Otherwise, error_no 11 shows the keyboard
        // and anything else cancels.
        when (response.optInt("status")) {
            1 -> {
                if (standardFlow) {
                    AppSettings.putBoolean("REGISTRATION_UT_AUTO_WAS_SEND", true)
                }
                viewState.showNext()
                if (standardFlow) {
                    YandexMetricaReporter.reportNewCarNewDriver(cityId, phone ?: "", "")
                } else {
                    YandexMetricaReporter.reportNewCarExistingDriver(cityId,
                        AccountManager.getDriverId())
                }
            }
            2 -> {
                viewState.showSuccess()
                loadApplicationStatus()
            }
            -405 -> {
                SmsKeyExchange.clearSession()
                proceed()
            }
            else -> if (response.optInt("error_no") == 11) {
                viewState.showKeyboard()
            } else {
                viewState.showCancel()
            }
        }
    }

    /**
     * A transport failure hides the progress and shows the same cancel state as an unrecognised
     * server error.
     */
    private fun handleError() {
        viewState.hideFullscreenProgress()
        viewState.showCancel()
    }
}
