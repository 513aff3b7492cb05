/*
 * Runs the driver registration flow. It picks a country and an operator, loads cities, requests
 * and verifies an SMS code, opens a key session, reads the application status and uploads the
 * encrypted form. Entered values live in a private RegistrationStore that copies each one into
 * AppSettings, while the presenter keeps the status, the city list and the resend timer. Most
 * actions end in updateScreen, which checks the stored values in a fixed order and either tells
 * the view what to show or starts the next network step. Requests go through executeRequest, and a
 * -405 status clears the SmsKeyExchange session.
 */
package ru.seltetia.android.pult.mvp.presenter.registration

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import moxy.InjectViewState
import moxy.MvpPresenter
import org.json.JSONObject
import ru.seltetia.android.pult.crypter.CryptoGost89
import ru.seltetia.android.pult.ui.activity.registration.BaseRegistrationActivity
import unnamed.ApiRequest
import unnamed.AppSettings
import unnamed.AppVariant
import unnamed.Codecs
import unnamed.CountryCode
import unnamed.CountryDetector
import unnamed.ErrorInfo
import unnamed.FieldForm
import unnamed.Logger
import unnamed.PultRequests
import unnamed.RegistrationDriverView
import unnamed.RegistrationErrorFragment
import unnamed.RepeatingTimer
import unnamed.RequestSender
import unnamed.ResponseParser
import unnamed.ServiceFormFields
import unnamed.ServiceGroup
import unnamed.ServiceType
import unnamed.SmsKeyExchange
import unnamed.YandexMetricaReporter

@InjectViewState
class RegistrationDriverPresenter : MvpPresenter<RegistrationDriverView>() {

    /**
     * Country detection in attachContext runs in this main-thread scope; the SupervisorJob keeps
     * one failed child from cancelling the others.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * Posts work back to the main looper from request callbacks in submitRegistrationData and from
     * the resend timer ticks.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Holds milliseconds since the epoch. Starting at -1 makes the first elapsed value the whole
     * clock reading, which is far above resendDelaySec, so the first SMS request always passes the
     * delay check.
     */
    private var lastRequestTime: Long = -1
    /**
     * Blocks overlapping SMS requests, including forced ones; both callbacks of requestSmsCode
     * clear it.
     */
    private var requestInProgress: Boolean = false
    /**
     * Sets the minimum number of seconds between SMS requests unless the caller forces one.
     */
    private var resendDelaySec = 90
    private var resendTimer: RepeatingTimer? = null

    private var context: Context? = null
    /**
     * Filled asynchronously by attachContext, so it stays null until detection has finished.
     */
    private var detectedCountry: CountryCode? = null
    /**
     * Set to true once the country prompt has been shown or the user has confirmed, so
     * updateScreen never shows the prompt a second time.
     */
    private var countryConfirmed = false
    /**
     * Built lazily in updateScreen once an operator, a city and a context are all known. Members
     * that use it without an isInitialized check rely on that having happened first.
     */
    private lateinit var config: ServiceFormFields
    private val store = RegistrationStore()

    /**
     * Remains UNKNOWN until loadApplicationStatus or a successful upload sets it; updateScreen
     * treats UNKNOWN as the cue to fetch the status.
     */
    private var status: ApplicationStatus = ApplicationStatus.UNKNOWN
    /**
     * Holds the id and name pairs from the last successful loadCities response, sorted by name.
     */
    private val cities = mutableListOf<Pair<Int, String>>()
    
    /**
     * updateScreen shows REJECTED, PASSED and WAITING_FOR_CHECK as a plain state, while the other
     * known values lead to editable fields.
     */
    enum class ApplicationStatus {
        UNKNOWN, NEW_APPLICATION, NEED_FIXING, WAITING_FOR_CHECK, PASSED, REJECTED, BANNED
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // Tries to preselect an operator before the first render so updateScreen can skip the
        // operator step.
        autoSelectOperator()
        updateScreen()
    }

    /**
     * Detection finishes after this method returns and does not call updateScreen, so the detected
     * country only affects a later render. A null code reaches fromCode as an empty string.
     */
    fun attachContext(context: Context) {
        this.context = context
        scope.launch {
            var code = CountryDetector.detectCountry(context)
            detectedCountry = CountryCode.fromCode(code ?: "")
        }
    }

    /**
     * Skipped for the JUSGO variant. The method goes on only when the stored operator is exactly
     * UNKNOWN; a null operator also returns early.
     */
    fun autoSelectOperator() {
        if (AppVariant.getVariant() == AppVariant.Variant.JUSGO) {
            return
        }
        val store = store
        if (store.getOperator() != ServiceType.UNKNOWN) {
            return
        }
        val context = context ?: return
        // The asynchronously detected country takes precedence; otherwise
        // CountryDetector.getSimCountry is asked directly. If neither yields a code, nothing is
        // chosen.
        var code = detectedCountry?.code ?:
            CountryDetector.getSimCountry(context) ?:
            return
        // An operator is chosen only when exactly one ServiceType matches the country code. For
        // example, two matching types give a size of 2, and nothing is stored.
        var services = ServiceType.values().toList()
            .filter { it.country.code.equals(code, ignoreCase = true) }
        if (services.size == 1) {
            store.setOperator(services[0])
        }
    }

    /**
     * These on...Requested entry points only forward to the matching loaders.
     */
    fun onStatusRequested() {
        loadApplicationStatus()
    }

    fun onCitiesRequested() {
        loadCities()
    }

    fun onLoginRequested() {
        loginWithCredentials()
    }

    fun onSubmitRequested(){
        submitRegistrationData()
    }

    /**
     * Saves the country through the store and renders again; the stored operator is left
     * unchanged.
     */
    fun selectCountry(country: CountryCode) {
        val store = store
        store.setCountry(country)
        updateScreen()
    }

    /**
     * With no country stored, the group is ignored and the method only renders again.
     */
    fun selectGroup(group: ServiceGroup) {
        val store = store
        val location = store.getCountry()
        if (location != null) {
            val selectedService = ServiceFormFields.findService(group, location)
            store.setOperator(selectedService)
        }
        updateScreen()
    }

    fun selectCity(id: Int) {
        store.setCity(id)
        updateScreen()
    }

    fun confirmCountry() {
        countryConfirmed = true
        updateScreen()
    }

    /**
     * Needs a stored phone, an SMS code and a city; without them it renders again instead of
     * making the request.
     */
    fun loadApplicationStatus() {
        val phone = store.getPhone()
        val smsCode = store.getSmsCode()
        if (phone.isNullOrEmpty() || smsCode.isNullOrEmpty() || store.getCity() == -1) {
            updateScreen()
            return
        }
        viewState.showFullscreenProgress()
        executeRequest(
            request = PultRequests.Ut.getUtStatus(phone, smsCode, store.getCity()),
            onResponse = { response ->
                viewState.hideFullscreenProgress()
                val status = response.optInt("status")
                Logger.d("RegistrationActivity", "load_application_status [status=$status]")
                when (status) {
                    -405 -> {
                        // A -405 reply drops the key session, so updateScreen logs in again before
                        // retrying.
                        SmsKeyExchange.clearSession()
                        updateScreen()
                    }
                    1 -> {
                        val stateFromJson = ResponseParser.parseSelectionState(response)
                        Logger.d("RegistrationAutoActivity", "load_application_status [ch=${stateFromJson.channel}, loaded=${stateFromJson.status}, to_reload${stateFromJson.message}]")
                        // Channel 1 means PASSED and 2 means REJECTED. Otherwise the form is
                        // updated: non-empty channelNames means fields need fixing; an empty
                        // registeredChannels list means a new application; all required fields
                        // filled means it waits for checking; anything else narrows the form to
                        // the registered ids and asks for fixes.
                        this@RegistrationDriverPresenter.status = when (stateFromJson.channel) {
                            1 -> ApplicationStatus.PASSED
                            2 -> ApplicationStatus.REJECTED
                            else -> {
                                config.setSubItemValues(stateFromJson.channelPairs)
                                if(stateFromJson.channelNames.isNotEmpty()) {
                                    config.setValues(stateFromJson.channelNames)
                                    ApplicationStatus.NEED_FIXING
                                } else {
                                    if(stateFromJson.registeredChannels.isEmpty()) {
                                        ApplicationStatus.NEW_APPLICATION
                                    } else if(config.areRequiredFieldsFilled(stateFromJson.registeredChannels)) {
                                        ApplicationStatus.WAITING_FOR_CHECK
                                    } else {
                                        config.filterByIds(stateFromJson.registeredChannels)
                                        ApplicationStatus.NEED_FIXING
                                    }
                                }
                            }
                        }
                        val newStatus = this@RegistrationDriverPresenter.status
                        // Every status that implies an application already exists sets the sent
                        // flag; NEW_APPLICATION leaves it unset.
                        if(newStatus == ApplicationStatus.WAITING_FOR_CHECK
                            || newStatus == ApplicationStatus.NEED_FIXING
                            || newStatus == ApplicationStatus.PASSED
                            || newStatus == ApplicationStatus.REJECTED) {
                            AppSettings.putBoolean("REGISTRATION_HAS_SENT_APPLICATION", true)
                        }
                        updateScreen()
                    }
                    2, 3 -> {
                        // Clears phone, code and city in memory and in AppSettings. With the city
                        // back at -1, updateScreen starts again by loading cities.
                        store.reset()
                        SmsKeyExchange.clearSession()
                        updateScreen()
                    }
                    else -> {
                        viewState.showRetry()
                    }
                }
            },
            onError = { e ->
                viewState.hideFullscreenProgress()
                viewState.showRetry()
            }
        )
    }

    fun loadCities() {
        val operator = store.getOperator()
        if (operator == null || operator == ServiceType.UNKNOWN) {
            updateScreen()
            return
        }
        viewState.showFullscreenProgress()
        // The lowercased operator id is what the cities request receives.
        val operatorName = operator.id.lowercase()
        executeRequest(
            request = PultRequests.Ut.getCities(operatorName),
            onResponse = { response ->
                viewState.hideFullscreenProgress()
                val status = response.optInt("status")
                when (status) {
                    -405 -> {
                        SmsKeyExchange.clearSession()
                        updateScreen()
                    }
                    1 -> {
                        this@RegistrationDriverPresenter.cities.clear()
                        this@RegistrationDriverPresenter.cities.addAll(ResponseParser.parseIdNamePairs(response))
                        if (this@RegistrationDriverPresenter.cities.size > 1) {
                            this@RegistrationDriverPresenter.cities.sortBy { it.second }
                        }
                        // No cities shows an error and several open the picker. One city is chosen
                        // automatically: a single pair (7, "A") stores city 7 and renders again,
                        // which moves on to the phone step.
                        when (this@RegistrationDriverPresenter.cities.size) {
                            0 -> viewState.showValidationError(RegistrationErrorFragment.ErrorType.UT_THROUGH_OPERATOR)
                            1 -> {
                                val store = store
                                store.setCity(this@RegistrationDriverPresenter.cities.first().first)
                                updateScreen()
                            }
                            else -> viewState.showCities(this@RegistrationDriverPresenter.cities)
                        }
                    }
                    else -> {
                        // Any status other than 1 or -405, and also any network error, sends the
                        // user back to operator selection.
                        viewState.showOperatorSelection()
                    }
                }
            },
            onError = { e ->
                viewState.hideFullscreenProgress()
                viewState.showOperatorSelection()
            }
        )
    }

    fun verifySmsCode(phone: String, code: String) {
        viewState.blockPhoneEditing()
        viewState.blockSmsCodeEditing()
        viewState.disableConfirmButton()
        // The code is encoded before sending, and the encoded form is what gets stored, so later
        // login and status requests reuse it as it is.
        val smsCode = Codecs.KeyCodec.encode(code)
        executeRequest(
            request = PultRequests.Ut.activateUt(phone, smsCode, store.getCity()),
            onResponse = { response ->
                viewState.enableConfirmButton()
                val status = response.optInt("status")
                when (status) {
                    // Storing the phone and code makes updateScreen go on to log in with them.
                    1 -> {
                        store.setPhone(phone)
                        store.setSmsCode(smsCode)
                        updateScreen()
                    }
                    2 -> {
                        viewState.clearFields()
                    }
                    3 -> {
                        viewState.showNextStep()
                    }
                    4 -> {
                        viewState.showValidationError(RegistrationErrorFragment.ErrorType.UT_THROUGH_OPERATOR)
                    }
                    -405 -> {
                        SmsKeyExchange.clearSession()
                        updateScreen()
                    }
                    else -> viewState.showError(ErrorInfo.getDefaultError())
                }
                if (status != 1) {
                    viewState.unblockPhoneEditing()
                    viewState.unblockSmsCodeEditing()
                    viewState.goBack()
                }
            },
            onError = { ex ->
                store.setSmsCode(null)
                viewState.enableConfirmButton()
                viewState.unblockPhoneEditing()
                viewState.unblockSmsCodeEditing()
                viewState.goBack()
                viewState.showError(ErrorInfo.getNetworkError())
            }
        )
    }

    fun requestSmsCode(phone: String, anyway: Boolean) {
        val currentTime = System.currentTimeMillis()
        // If the last request was 30 s ago, 30 >= 90 is false, so a call without anyway returns at
        // once.
        val isTimerExpired = (currentTime - lastRequestTime) / 1000 >= resendDelaySec

        if (requestInProgress || (!isTimerExpired && !anyway)) {
            return
        }

        requestInProgress = true

        // A forced request skips the delay and stops the running countdown, but requestInProgress
        // still blocks it.
        if (anyway) {
            resendTimer?.cancel()
        }

        viewState.blockPhoneEditing()
        viewState.showCodeRequestProgress()

        executeRequest(
            request = PultRequests.Ut.generateSms(phone, store.getCity(), AppVariant.getGcmType()),
            onResponse = { response ->
                requestInProgress = false
                viewState.hideCodeRequestProgress()
                val status = response.optInt("status")

                when (status) {
                    // Statuses 1 and 2 both count as a sent code; status 2 also opens the
                    // registration form.
                    1, 2 -> {
                        if (status == 2) {
                            viewState.showRegistrationForm()
                        }
                        // Запускаем таймер повторной отправки
                        lastRequestTime = System.currentTimeMillis()
                        startResendTimer()
                        viewState.disableRequestCodeButton()
                        viewState.showRegistrationSuccess()
                        viewState.goBack()
                    }
                    else -> {
                        // After clearing the session, a -405 reply still goes on to unblock the
                        // phone field and show a message.
                        if (status == -405) {
                            SmsKeyExchange.clearSession()
                            updateScreen()
                        }
                        viewState.unblockPhoneEditing()
                        val customMessage = response.optString("custom_msg")
                        if (customMessage.isNotEmpty()) {
                            viewState.showToast(customMessage)
                        } else {
                            viewState.showError(ErrorInfo.getDefaultError())
                        }
                    }
                }
            },
            onError = { ex ->
                requestInProgress = false
                viewState.hideCodeRequestProgress()
                viewState.unblockPhoneEditing()
                viewState.hideKeyboard()
            }
        )
    }

    /**
     * The view gets the saved data only when operator, city, phone and code are all present and
     * non-empty.
     */
    fun showSavedRegistrationData() {
        val store = store
        val operator = store.getOperator()
        if (operator == null || operator == ServiceType.UNKNOWN) return

        val city = store.getCity()
        if (city == -1) return

        val savedPhone = store.getPhone() ?: return
        if (savedPhone.isEmpty()) return

        val savedSmsCode = store.getSmsCode() ?: return
        if (savedSmsCode.isEmpty()) return

        viewState.restoreRegistrationData(savedPhone, savedSmsCode, city, operator)
    }

    fun showRegistrationForm() {
        viewState.hideFragment()
    }

    /** Send application to server */
    fun submitRegistrationData() {
        val phoneNumber = store.getPhone()
        val smsCode = store.getSmsCode()
        if(phoneNumber.isNullOrEmpty() || smsCode.isNullOrEmpty()) {
            updateScreen()
            return
        }

        // The form JSON is built on the calling thread before the background hand-off, with
        // config's JSON placed under "data".
        val formData = JSONObject().apply { put("data", config.toJson()) }
        val keyData = SmsKeyExchange.session
        // Without a valid session key nothing is sent and no progress is shown.
        if (keyData == null || !keyData.isValid()) {
            return
        }

        viewState.showFullscreenProgress()

        // Running on background thread
        unnamed.Dispatchers.execute({
            val encryptedData = CryptoGost89.nativeGostEncrypt(
                formData.toString(), keyData.value
            )

            // The upload gets a 90-second timeout instead of the 10-second default.
            executeRequest(
                request = PultRequests.Ut.uploadUtData(
                    phoneNumber, store.getCity(), smsCode,
                    encryptedData, keyData.id
                ),
                onResponse = { response ->
                    handler.post {
                        viewState.hideFullscreenProgress()
                        val status = response.optInt("status")
                        when (status) {
                            1 -> {
                                AppSettings.putBoolean("REGISTRATION_HAS_SENT_APPLICATION", true)
                                this@RegistrationDriverPresenter.status = ApplicationStatus.WAITING_FOR_CHECK
                                viewState.showState(this@RegistrationDriverPresenter.status)
                                viewState.onApplicationSent()
                                val phone = store.getPhone()
                                // The analytics report receives the city and the phone, or an
                                // empty string when no phone is stored.
                                YandexMetricaReporter.reportNewDriver(store.getCity(), phone ?: "", "")
                            }
                            -405 -> {
                                SmsKeyExchange.clearSession()
                                updateScreen()
                            }
                            else -> {
                                viewState.showSendError()
                            }
                        }
                    }
                },
                onError = { ex ->
                    handler.post {
                        viewState.hideFullscreenProgress()
                        viewState.showSendError()
                    }
                },
                timeoutSeconds = 90
            )
        }, unnamed.Dispatchers.Priority.HEAVY)
    }

    /**
     * Returns a copy, so callers cannot change the presenter's list.
     */
    fun getCitiesSnapshot(): List<Pair<Int, String>> {
        return cities.toList()
    }

    fun getCityOptions(): List<FieldForm.FormField> {
        // When the form is not built yet, this triggers a render that may build it and returns an
        // empty list this time.
        if (!::config.isInitialized) {
            updateScreen()
            return emptyList()
        }
        return config.getVisibleFields()
    }

    /**
     * Reads config directly, so it must only be called after updateScreen has built it.
     */
    fun getDefaultOperator(): ServiceType = config.service

    /**
     * Builds config once the operator is valid, a city is set and a context exists. It then checks
     * in order: no country, an unsupported country, no operator, an unsupported operator, no city,
     * no phone or code, no session, unknown status, a final status, and otherwise editable fields.
     */
    private fun updateScreen() {
        val operator = store.getOperator()
        val country = store.getCountry()
        if (!::config.isInitialized && operator != null && operator != ServiceType.UNKNOWN && store.getCity() != -1) {
            val context = context
            if (context != null) {
                config = ServiceFormFields(operator, store.getCity(), context, { viewState.showMainScreen() })
            }
        }
        if (country == null) {
            // Without a detected country, or once the prompt has been shown, the fragment is
            // hidden instead of asking again.
            if (detectedCountry == null || countryConfirmed) {
                viewState.hideFragment()
            } else {
                viewState.showCountrySelection(detectedCountry!!)
                countryConfirmed = true
            }
        } else if (!ServiceFormFields.hasServiceIn(country)) {
            viewState.showValidationError(RegistrationErrorFragment.ErrorType.REGION_IS_NOT_SUPPORTED)
        } else if (operator == null || operator == ServiceType.UNKNOWN) {
            viewState.showCountry(country)
        } else if (!ServiceFormFields.isSupported(operator)) {
            viewState.showValidationError(RegistrationErrorFragment.ErrorType.UT_THROUGH_OPERATOR)
        } else if (store.getCity() == -1) {
            loadCities()
        } else {
            val smsCode = store.getSmsCode()
            val phoneNumber = store.getPhone()
            if (smsCode.isNullOrEmpty() || phoneNumber.isNullOrEmpty()) {
                viewState.showService(operator)
            } else {
                // Login and the status load each call updateScreen again on success, so the chain
                // moves forward one step per round trip.
                if (!SmsKeyExchange.hasActiveSession()) {
                    loginWithCredentials()
                } else if (status == ApplicationStatus.UNKNOWN) {
                    loadApplicationStatus()
                } else if (status == ApplicationStatus.REJECTED
                    || status == ApplicationStatus.PASSED
                    || status == ApplicationStatus.WAITING_FOR_CHECK) {
                    viewState.showState(status)
                } else {
                    if (::config.isInitialized) {
                        viewState.showFields(config.getVisibleFields(), status)
                    }
                }
            }
        }
    }

    /**
     * Packs the stored phone, city and operator for the activity; the first field is always null
     * here.
     */
    fun buildViewModel(): BaseRegistrationActivity.RegistrationDetails {
        val store = store
        return BaseRegistrationActivity.RegistrationDetails(
            null,
            store.getPhone(),
            store.getCity(),
            store.getOperator()
        )
    }

    fun getCurrentStatus(): ApplicationStatus = status

    /**
     * On success updateScreen finds an active session and goes on to load the status; on failure
     * only the login error is shown.
     */
    private fun loginWithCredentials() {
        val phone = store.getPhone()
        val code = store.getSmsCode()
        if (phone.isNullOrEmpty() || code.isNullOrEmpty()) {
            updateScreen()
            return
        }
        viewState.showFullscreenProgress()
        SmsKeyExchange.sendSmsCode(phone, code,
            {
                viewState.hideFullscreenProgress()
                updateScreen()
            },
            {
                viewState.hideFullscreenProgress()
                viewState.showLoginError()
            }
        )
    }

    /**
     * Every request shares RequestSender with SmsKeyExchange passed in, and uses a 10-second
     * default timeout.
     */
    private fun executeRequest(
        request: ApiRequest,
        onResponse: (JSONObject) -> Unit,
        onError: (IOException?) -> Unit,
        timeoutSeconds: Long = 10L
    ) {
        RequestSender.sendHttp(
            request,
            onResponse,
            onError,
            SmsKeyExchange,
            timeoutSeconds
        )
    }

    /**
     * Keeps at most one running countdown. It ticks every 250 ms and posts the seconds left: 30 s
     * after a request it shows 60. Once the elapsed time reaches the delay, it enables the button
     * and cancels itself.
     */
    private fun startResendTimer() {
        if (resendTimer == null || resendTimer?.isRunning() == false) {
            val timer = RepeatingTimer()
            resendTimer = timer
            timer.start({
                val elapsedTime = (System.currentTimeMillis() - lastRequestTime) / 1000
                if (elapsedTime >= resendDelaySec) {
                    handler.post { viewState.enableRequestCodeButton() }
                    resendTimer?.cancel()
                } else {
                    handler.post { viewState.showResendTimer(resendDelaySec - elapsedTime) }
                }
            }, 250L, 250L, TimeUnit.MILLISECONDS)
        }
    }

    /**
     * Each setter writes through to AppSettings and init reads the values back, so the
     * registration data outlives the presenter. A city of -1 means none is chosen, and an empty
     * phone or code counts as missing.
     */
    private class RegistrationStore {

        private var country: CountryCode? = null
        private var operator: ServiceType? = null
        private var city: Int = -1
        private var phone: String? = null
        private var smsCode: String? = null

        fun getCountry(): CountryCode? = country

        /**
         * Unlike the other setters, this writes to AppSettings even when the value has not
         * changed.
         */
        fun setCountry(value: CountryCode?) {
            if (country != value) {
                country = value
            }
            if (value != null) {
                AppSettings.putString("REGISTRATION_COUNTRY_CODE", value.code)
            } else {
                AppSettings.remove("REGISTRATION_COUNTRY_CODE")
            }
        }

        fun getOperator() = operator

        /**
         * The operator is saved by enum name, and init finds it again by that name.
         */
        fun setOperator(value: ServiceType?) {
            if (operator != value) {
                operator = value
                if (value != null) {
                    AppSettings.putString("REGISTRATION_CITY_TYPE", value.name)
                } else {
                    AppSettings.remove("REGISTRATION_CITY_TYPE")
                }
            }
        }

        fun setCity(value: Int) {
            if (city != value) {
                city = value
                AppSettings.putInt("REGISTRATION_CITY", value)
            }
        }

        init {
            phone = AppSettings.getString("REGISTRATION_PHONE", "")
            smsCode = AppSettings.getString("REGISTRATION_SMS_CODE", "")
            city = AppSettings.getInt("REGISTRATION_CITY", -1)

            val operatorString = AppSettings.getString("REGISTRATION_CITY_TYPE", "")
            operator = ServiceType.values().find { it.name == operatorString }

            val countryString = AppSettings.getString("REGISTRATION_COUNTRY_CODE", "")
            // When the saved code matches no country, the country falls back to the restored
            // operator's country.
            country = CountryCode.values().find { it.code.equals(countryString, true) } ?: operator?.country
        }

        fun getPhone() = phone

        fun getCity() = city

        fun getSmsCode(): String? = smsCode

        fun setPhone(value: String?) {
            if (phone != value) {
                phone = value
                AppSettings.putString("REGISTRATION_PHONE", value ?: "")
            }
        }

        fun setSmsCode(value: String?) {
            if (smsCode != value) {
                smsCode = value
                AppSettings.putString("REGISTRATION_SMS_CODE", value ?: "")
            }
        }

        /**
         * Country and operator survive a reset, so the flow goes back only as far as choosing a
         * city.
         */
        fun reset() {
            setPhone(null)
            setSmsCode(null)
            setCity(-1)
        }

    }

}
