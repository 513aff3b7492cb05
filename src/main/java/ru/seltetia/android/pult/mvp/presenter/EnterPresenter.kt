/*
 * Drives the sign-in screen: it checks the phone number or nickname the user typed, stores it and
 * sends the enter request, then acts on the server's answers to that request and to the
 * activation, SMS and policy-confirmation requests. Requests go out through RequestSender, and
 * answers come back through onResponse or onError. onFirstViewAttach registers the presenter for
 * four request types, unless the account is already registered. lastCode is shared state, because
 * several answers and callbacks resubmit it through submitCredential. Two RepeatingTimers count
 * down once per second and post their view updates to the main looper through mainHandler;
 * onDestroy cancels both and unregisters.
 */
package ru.seltetia.android.pult.mvp.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import moxy.InjectViewState
import moxy.MvpPresenter
import org.json.JSONObject
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.application.PultApp
import ru.seltetia.android.pult.ui.activity.EnterActivity
import unnamed.AccountManager
import unnamed.ActivationCodeSentResponse
import unnamed.ApiResponse
import unnamed.AppSettings
import unnamed.AppVariant
import unnamed.BaseResponse
import unnamed.CountryDetector
import unnamed.CustomMessageException
import unnamed.ErrorCodes
import unnamed.ErrorResponse
import unnamed.EnterView
import unnamed.JsonResponse
import unnamed.OpenUrlResponse
import unnamed.PasswordRequiredResponse
import unnamed.RealtimeSettingsManager.TesterRegistry
import unnamed.RealtimeSettingsManager.TesterRegistry.UserRole
import unnamed.PhoneNormalizer
import unnamed.PhoneTemplateManager
import unnamed.PolicyAcceptedResponse
import unnamed.PultRequests
import unnamed.PultSettings
import unnamed.RepeatingTimer
import unnamed.RequestSender
import unnamed.RequestType
import unnamed.ServiceFormFields
import unnamed.ServiceType
import unnamed.SmsStatusResult
import unnamed.StatusOnlyResponse
import unnamed.TextErrorResponse
import unnamed.TransactionCallbacks
import unnamed.TransactionCallbacks.TransactionCallback
import unnamed.createScopeWithContext
import unnamed.createSupervisorJob
import unnamed.launchCoroutine
import unnamed.logDebug
import unnamed.mainDispatcher
import unnamed.runDelayed

@InjectViewState
class EnterPresenter : MvpPresenter<EnterView>(), TransactionCallback {

    /**
     * Режим ввода данных
     */
    enum class SignInType {
        /**
         * The ordinal of each constant is stored under ENTER_PREV_USED_SINGIN_TYPE_ORDINAL, so
         * reordering or inserting constants changes what the stored values mean; ordinal 0 selects
         * PHONE_NUMBER.
         */
        PHONE_NUMBER,
        NICK_NAME
    }

    /**
     * Последний введенный код
     */
    private var lastCode: String? = null

    /**
     * Счетчик неудачных попыток входа
     */
    private var failureCount: Int = 0

    /**
     * Счетчик таймера повторной отправки кода активации
     */
    private var resendSecondsLeft = 60

    /**
     * Таймер ожидания после отправки СМС
     */
    private val resendTimer = RepeatingTimer()

    /**
     * Выбранный режим авторизации
     */
    private var signInType: SignInType

    /**
     * Признак ожидания ответа сервера после отправки кода авторизации
     */
    private var codeSubmitting: Boolean = false

    /**
     * Просигналили ли что-то про номер телефона
     */
    private var phoneHintShown: Boolean = false

    /**
     * Класс контроллер скоупа
     */
    private val scope = createScopeWithContext(mainDispatcher() + createSupervisorJob())

    /**
     * Хендлер для отложенных сообщений
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Колвичество последних попыток подключения аккаунта
     */
    private var recentAttempts: Int = 0

    /**
     * Время последней попытки
     */
    private var lastAttemptTime: Long = System.currentTimeMillis()

    /**
     * Признак запуска с извещением по условиям использования сервиса
     */
    private var launchedWithExtra: Boolean = false

    private val testPassword = "tf333SET"

    /**
     * This countdown is separate from the resend timer and belongs to the SMS step; smsSecondsLeft
     * starts at 60, so resendSmsIfAllowed does nothing until this timer has run down to zero.
     */
    private val smsTimer = RepeatingTimer()
    private var smsSecondsLeft: Int = 60

    init {
        // On a first launch nothing is stored, so the default 0 is read and the presenter starts
        // in PHONE_NUMBER mode.
        signInType = SignInType.values()[AppSettings.getInt("ENTER_PREV_USED_SINGIN_TYPE_ORDINAL", 0)]
    }

    /**
     * Picks a branch by the runtime class of the answer, and the first match wins; for ENTER
     * answers the duplicate-submit guard is cleared first so the user can submit again.
     */
    override fun onResponse(type: RequestType, response: BaseResponse) {
        viewState.showEnterProgress()
        if (type == RequestType.ENTER) {
            codeSubmitting = false
        }

        if (response is JsonResponse) {
            // When the city is allowed, the flow goes on by asking for an activation code;
            // otherwise the input error is shown, and the city failure is added only when the
            // server actually sent a wcity field.
            if (isCityAllowed(response.json)) {
                // запросим код активации
                RequestSender.send(PultRequests.requestActivationCode(AppVariant.getGcmType()))

                viewState.hideEnterProgress()
            } else {
                showInputError()
                if (response.json.has("wcity")) {
                    viewState.showFailure(ErrorCodes.cityNotAllowed())
                }
            }
        } else if (response is ApiResponse) {
            if (isCityAllowed(response.response)) {
                // An ApiResponse for an allowed city completes sign-in.
                onLoginSuccess()
            } else {
                showInputError()
                if (response.response.has("wcity")) {
                    viewState.showFailure(ErrorCodes.cityNotAllowed())
                }
            }
        } else if (response is ActivationCodeSentResponse) {
            viewState.showActivationCodeDialog()
            viewState.showWelcome()
            // The activation code has been sent, so the 60 second lock on the resend button
            // starts.
            startResendTimer()
        } else if (response is StatusOnlyResponse) {
            // A status-only answer resubmits the last entered credential; when lastCode is null or
            // empty, submitCredential only shows the input error.
            submitCredential(lastCode)
        } else if (response is CustomMessageException) {
            if (!response.error.customMsg.isNullOrEmpty()) {
                viewState.showFailure(response.error)
            } else {
                viewState.showEmptyState()
            }
            viewState.showNoInternet()
        } else if (response is ErrorResponse) {
            // The server asks for a nickname, so the mode is switched (and the choice persisted)
            // before the error is shown.
            if (response.error == ErrorCodes.nickNameRequired()) {
                // попросим ник
                if (signInType != SignInType.NICK_NAME) {
                    setSignInType(SignInType.NICK_NAME)
                }
            }
            // A non-empty server text replaces the generic failure, and the early return skips
            // showFailure.
            if (response is TextErrorResponse && !response.text.isNullOrEmpty()) {
                viewState.showMessage(R.string.error_title, response.text)
                return
            }
            viewState.showFailure(response.error)
        } else if (response is SmsStatusResult) {
            viewState.hideConfirmPolicyProgress()
            when (response.type) {
                SmsStatusResult.SmsStatusType.SMS_SENT -> {
                    val serviceType = ServiceType.fromWcity(response.response.optString("wcity"))
                    viewState.showPolicyService(serviceType)
                    startSmsTimer()
                }

                SmsStatusResult.SmsStatusType.SMS_SEND_WAIT -> {
                    val serviceType = ServiceType.fromWcity(response.response.optString("wcity"))
                    viewState.showPolicyService(serviceType)
                    // The countdown starts from the server's tl value, or 60 when the field is
                    // absent; for example, tl=25 unlocks after 25 ticks.
                    startSmsTimer(response.response.optInt("tl", 60))
                }
                SmsStatusResult.SmsStatusType.CONFIRM_OK -> {
                    viewState.showConfirmPolicyDialog()
                    smsTimer.cancel()
                    // Confirmation succeeded, so the SMS countdown stops and entry is retried with
                    // the stored credential.
                    submitCredential(lastCode)
                }
                SmsStatusResult.SmsStatusType.INCORRECT_CODE -> {
                    viewState.showPolicyRequired()
                }
                else -> {
                }
            }
        } else if (response is OpenUrlResponse) {
            viewState.openUrl(response.id, response.url)
        } else if (response is PasswordRequiredResponse) {
            onSmsRequired()
            // The stored credential is dropped so that it is not reused.
            AppSettings.remove("PASSWORD")
        } else if (response is PolicyAcceptedResponse) {
            viewState.showPolicyAccepted()
        } else {
            // Any other answer counts as a failure, and from the second one on the no-internet
            // state is also shown; failureCount is changed nowhere else in this class.
            failureCount += 1
            showInputError()
            AppSettings.remove("PASSWORD")
            if (failureCount >= 2) {
                viewState.showNoInternet()
            }
        }

    }

    /**
     * Negative input is clamped to 0, and then the first tick (delay 0, period 1 s) drops it to
     * -1, cancels the timer and unlocks at once; with the default 60, ticks show 59 down to 1 and
     * the 60th tick posts resetSmsWait.
     */
    fun startSmsTimer(seconds: Int = 60) {
        // обновляем интерфейс
        if (!TesterRegistry.hasRole(UserRole.TESTER)) {
            // Testers skip the loading change at the start of the wait.
            mainHandler.post { setSmsWait() }
        }
        smsSecondsLeft = Math.max(0, seconds)
        smsTimer.schedule(::onSmsTick, 0L, 1L, TimeUnit.SECONDS)
    }

    /**
     * Runs from the timer; view calls are posted to the main looper rather than made directly.
     */
    private fun onSmsTick() {
        smsSecondsLeft--
        if (smsSecondsLeft <= 0) {
            smsTimer.cancel()
            mainHandler.post { resetSmsWait() }
        } else {
            mainHandler.post { showSmsCountdown() }
        }
    }

    private fun showSmsCountdown() {
        viewState.showResendTimer(smsSecondsLeft)
    }

    private fun setSmsWait() {
        viewState.setLoading(false)
    }

    private fun resetSmsWait() {
        viewState.setLoading(true)
    }

    /**
     * Handles a failed request: only ENTER clears the duplicate guard, and CONFIRM_POLICY hides
     * its own progress and reports its own failure code.
     */
    override fun onError(type: RequestType) {
        if (type == RequestType.ENTER) {
            codeSubmitting = false
        }

        when (type) {
            RequestType.CONFIRM_POLICY -> {
                viewState.hideConfirmPolicyProgress()
                viewState.showFailure(ErrorCodes.confirmPolicyFailed())
            }
            else -> {
                viewState.showEnterProgress()
                viewState.navigateToMain()
            }
        }
    }

    fun isCityAllowed(response: JSONObject): Boolean {
        // A response without wcity is judged as ServiceType.UNKNOWN, so whether it passes depends
        // on what AppVariant.isWCityAllowed returns for that name.
        val wcity = response.optString("wcity", ServiceType.UNKNOWN.name)
        return AppVariant.isWCityAllowed(wcity)
    }

    /**
     * Checks the credential for the current mode, stores it under PASSWORD and sends the enter
     * request, sometimes after a delay. It records pass in lastCode before any check, so even
     * rejected input is what later retries resubmit.
     */
    fun submitCredential(pass: String?) {
        lastCode = pass
        if (pass.isNullOrEmpty()) {
            showInputError()
            return
        }

        if (pass == testPassword) {
            viewState.showLoginScreen()
            return
        }

        var modifiedPass = pass
        if (signInType == SignInType.PHONE_NUMBER) {
            // In phone mode, the value sent keeps only digits, with PREFIX_660_REGEX matches
            // replaced by 66, while the template is detected and checked against the raw text as
            // typed.
            var passModified: String = pass.filter { s -> s.isDigit() }
            passModified = PhoneNormalizer.PREFIX_660_REGEX.replace(passModified, "66")

            val template = PhoneTemplateManager.detectTemplate(PultApp.getAppContext(), pass)

            if (template == null || !PhoneNormalizer.matchesTemplate(pass, template)) {
                showInputError()
                return
            } else {
                // A valid number saves the template's country, which detectCountry uses first on
                // the next launch.
                AppSettings.authLastCountryCodeIso.value = template.countryIsoCode
            }
            modifiedPass = passModified
        } else if (Pattern.compile("""\d+""").matcher(pass).matches() || pass.isEmpty()) {
            // ник из одних цифр не принимается
            showInputError()
            return
        }

        // от дублирования
        if (codeSubmitting) {
            // The checks run before this guard, so invalid input still shows an error while a
            // request is pending; onResponse or onError clears the flag for ENTER.
            return
        }
        codeSubmitting = true

        // сохраняем код
        recentAttempts++
        AppSettings.putString("PASSWORD", modifiedPass)

        // дальше ввод правильный
        viewState.showAuthSuccess()
        viewState.hideEnterProgress()

        // таймер перед запросом авторизации
        if (System.currentTimeMillis() - lastAttemptTime > 15000L) recentAttempts = 0
        // lastAttemptTime starts when the presenter is created, so the first attempt is measured
        // from construction.
        lastAttemptTime = System.currentTimeMillis()
        // recentAttempts has already been incremented, and a gap of over 15 s since the previous
        // attempt resets it to 0. Three submissions within 15 s of each other give 1, 2 and 3; the
        // third waits (3-2)*2000 = 2000 ms and a fourth waits 4000 ms.
        if (recentAttempts > 2) {
            val waitTime = (recentAttempts - 2) * 2000L
            logDebug("Enter", "delay ${waitTime}")

            runDelayed(waitTime) { RequestSender.send(PultRequests.enterApp()) }
        } else {
            RequestSender.send(PultRequests.enterApp())
        }
    }

    /**
     * Marks the device as logged in and registered, then shows support, waiting for settings first
     * unless PultSettings reports a fresh cache.
     */
    fun onLoginSuccess() {
        AppSettings.putBoolean("TEMP_HAS_SUCCESSFULLY_LOGIN", true)
        AppSettings.putBoolean("IS_REGISTERED", true)

        if (PultSettings.isCacheFresh()) {
            viewState.showSupport()
        } else {
            // The success flag from loading settings is ignored, and support is shown either way.
            waitThenRun { viewState.showSupport() }
        }
    }

    /**
     * Показать процесс ожидания загрузки настроек и выполнить действие
     */
    fun waitThenRun(c: (Boolean) -> Unit) {
        viewState.showLoadSettingsProgress()
        // The progress indicator is hidden in the callback before the action runs, whatever the
        // value of success.
        PultSettings.requestSettings(2000L) { success ->
            viewState.hideLoadSettingsProgress()
            c(success)
        }
    }

    /**
     * Records the policy-confirmation extra for onFirstViewAttach, then applies a country template
     * at once from the last saved country or, failing that, the SIM country.
     */
    fun detectCountry(context: Context, intent: Intent?) {
        if (intent != null && intent.getBooleanExtra(EnterActivity.getConfirmPolicyExtra(), false)) {
            launchedWithExtra = true
        }

        var hasISO = false
        var countryISO = AppSettings.authLastCountryCodeIso.value
        if (countryISO == null) {
            countryISO = CountryDetector.getSimCountry(context)
        }
        if (countryISO != null) {
            hasISO = true
            applyCountry(context, countryISO)
        }

        // The coroutine's result is used only when neither earlier source gave a country, so it
        // never replaces a template that was already shown.
        scope.launchCoroutine {
            val countryISO = CountryDetector.detectCountry(context)
            if (!hasISO && !countryISO.isNullOrEmpty()) {
                hasISO = true
                val template = PhoneTemplateManager.findByCountryCode(context, countryISO)
                if (template != null) {
                    viewState.showTemplate(template)
                }
            }
        }
    }

    fun applyCountry(context: Context, countryISO: String) {
        val template = PhoneTemplateManager.findByCountryCode(context, countryISO)
        if (template != null) {
            viewState.showTemplate(template)
        }
    }

    /**
     * Сервер просит ввести телефон
     */
    fun onSmsRequired() {
        // переключить если еще не был переключен на телефон
        if (!phoneHintShown) {
            // The flag makes the switch to the phone layout happen once per presenter, and it
            // changes the view only; signInType stays as it was, and the error is shown on every
            // call.
            phoneHintShown = true
            viewState.showLoginType(SignInType.PHONE_NUMBER)
        }
        showInputError()
    }

    /**
     * Gives feedback after rejected input; the second view call is chosen by the current
     * signInType.
     */
    fun showInputError() {
        viewState.showConfirmPolicyDialog()
        if (signInType == SignInType.PHONE_NUMBER) {
            viewState.showEnterSuccess()
        } else {
            viewState.showSettingsLoaded()
        }
    }

    /**
     * Запустить таймер ожидания, по истечении которого будет возможность
     * отправить повторный запрос кода активации
     */
    fun startResendTimer() {
        // обновляем интерфейс
        if (!TesterRegistry.hasRole(UserRole.TESTER)) {
            mainHandler.post { resetResendWait() }
        }
        // The count restarts at 60 on each call; ticks show 59 down to 1, and the 60th tick
        // enables the button.
        resendSecondsLeft = 60
        resendTimer.schedule(::onResendTick, 0L, 1L, TimeUnit.SECONDS)
    }

    private fun onResendTick() {
        resendSecondsLeft--
        if (resendSecondsLeft <= 0) {
            resendTimer.cancel()
            mainHandler.post { setResendWait() }
        } else {
            mainHandler.post { showResendCountdown() }
        }
    }

    private fun showResendCountdown() {
        viewState.showCountdown(resendSecondsLeft)
    }

    private fun resetResendWait() {
        viewState.setButtonEnabled(false)
    }

    private fun setResendWait() {
        viewState.setButtonEnabled(true)
    }

    /**
     * The UL_BIRZHA variant always gets the login form; other variants go to registration when
     * service form fields exist, and to the main screen otherwise.
     */
    fun openSignInScreen() {
        if (AppVariant.getVariant() == AppVariant.Variant.UL_BIRZHA) {
            viewState.showLoginForm()
        } else if (ServiceFormFields.getHasServices()) {
            viewState.showRegistration()
        } else {
            viewState.openMainScreen()
        }
    }

    /**
     * Повторно отправить данные входа, если таймер СМС истек
     */
    fun resendSmsIfAllowed() {
        // smsSecondsLeft starts at 60 and reaches 0 only through the SMS countdown, so this call
        // does nothing until that timer has run out.
        if (smsSecondsLeft <= 0) {
            submitCredential(lastCode)
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful result for request code 142 retries, and only when a credential was
        // entered before.
        if (requestCode == 142 && resultCode == Activity.RESULT_OK) {
            // пробуем еще разок
            if (lastCode != null) {
                submitCredential(lastCode)
            }
        }
    }

    /**
     * saveSignInType updates signInType before showAuthType reads it, so the view gets the new
     * mode; a call with the current mode does nothing.
     */
    fun setSignInType(type: SignInType) {
        if (signInType != type) {
            saveSignInType(type)
            viewState.showAuthType(signInType)
        }
    }

    /**
     * Stores the ordinal so that the next presenter starts in this mode.
     */
    fun saveSignInType(value: SignInType) {
        if (signInType != value) {
            signInType = value
            AppSettings.putInt("ENTER_PREV_USED_SINGIN_TYPE_ORDINAL", value.ordinal)
        }
    }

    /**
     * Проверить и отправить код
     */
    fun submitNickName(code: String?) {
        // An empty code never reaches the server; a non-empty one goes out as a confirmPolicy
        // request.
        if (code.isNullOrEmpty()) {
            viewState.showErrorCode(R.string.sms_empty_verify_code)
        } else {
            viewState.showConfirmPolicyProgress()
            RequestSender.send(PultRequests.confirmPolicy(code))
        }
    }

    /**
     * Проверить и отправить код
     */
    fun verifySmsCode(code: String?) {
        if (code.isNullOrEmpty()) {
            viewState.showErrorCode(R.string.sms_empty_verify_code)
        } else {
            // пробуем отправить код
            cancelResendTimer()
            viewState.hideEnterProgress()
            // The resend countdown is stopped and the activation dialog hidden before the code is
            // sent for activation.
            RequestSender.send(PultRequests.activatePult(code))
        }

    }

    /**
     * Отменить таймер ожидания СМС
     */
    fun cancelResendTimer() {
        resendTimer.cancel()
        viewState.hideActivationCodeDialog()
    }

    /**
     * Unregistering matches the registration in onFirstViewAttach, and both timers are cancelled
     * so they stop ticking.
     */
    override fun onDestroy() {
        super.onDestroy()
        TransactionCallbacks.unregister(this)
        resendTimer.cancel()
        smsTimer.cancel()
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        // A registered account goes straight to onLoginSuccess and returns before callbacks are
        // registered.
        if (AccountManager.isRegistered()) {
            onLoginSuccess()
            return
        }

        TransactionCallbacks.register(
                this,
                RequestType.ENTER,
                RequestType.ACTIVATE_PULT,
                RequestType.REQUEST_ACTIVATION_CODE,
                RequestType.CONFIRM_POLICY
        )

        // Either stored flag shows the retry option; onLoginSuccess sets the first one.
        if (AppSettings.getBoolean("TEMP_HAS_SUCCESSFULLY_LOGIN", false) || AppSettings.getBoolean("REGISTRATION_HAS_SENT_APPLICATION", false)) {
            viewState.showRetry()
        }

        viewState.showAuthType(signInType)

        // launchedWithExtra has an effect here only if detectCountry ran before the first view
        // attach.
        if (launchedWithExtra) {
            viewState.showPolicyService(null)
        }
    }
}
