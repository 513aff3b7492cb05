/*
 * A status-bar widget for the driver app: it shows the current work status, an error subtitle, a
 * toggle switch or a custom action icon, a GPS icon and a geozone mode icon. It reads shared
 * global state from WorkStatusManager, StatusState and HashState rather than keeping its own copy.
 * The view registers with ViewStatusHub when attached and unregisters when detached, and the hub
 * drives it through the StatusView callbacks, which are posted to the main thread before they
 * touch the views. Taps open dialogs chosen by the current DriverStatus. Most of these dialogs are
 * built lazily, kept in fields for reuse, and all of them are dismissed on detach.
 */
package ru.seltetia.android.pult.ui.view

import unnamed.RequestSender

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import java.util.Locale
import org.json.JSONObject
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.ui.activity.AdminActivity
import ru.seltetia.android.pult.ui.activity.AutoInspectionActivity
import ru.seltetia.android.pult.ui.activity.GeozoneActivity
import ru.seltetia.android.pult.ui.screens.ap_settings.SelectionSettingsActivity
import unnamed.ConfirmDialog
import unnamed.AlertDialog2
import unnamed.BitmapUtils
import unnamed.CarSelector
import unnamed.ClickableLinkSpan
import unnamed.CloseBreakDialog
import unnamed.ColorResolver
import unnamed.ResponseParser
import unnamed.Dialer
import unnamed.DriverAccount
import unnamed.Api
import unnamed.ApiCacheRules
import unnamed.ApiEndpoint
import unnamed.ApiErrors
import unnamed.ApiError
import unnamed.GeozoneMode.GeozoneStatus
import unnamed.DriverStatus
import unnamed.LocaleHelper
import unnamed.OrderAction
import unnamed.OrdinalFormatter
import unnamed.PhoneContact
import unnamed.PolicyTextHelper
import unnamed.RealtimeSettingsManager
import unnamed.ServiceGroup
import unnamed.SpannableBuilder
import unnamed.StatusGuard
import unnamed.StatusView
import unnamed.ThemeHelper
import unnamed.ToastHelper
import unnamed.ViewStatusHub
import unnamed.WorkStatusManager
import unnamed.WorkStatusManager.HashState
import unnamed.WorkStatusManager.StatusChecks
import unnamed.WorkStatusManager.StatusState

class WorkStatusView : FrameLayout, StatusView {

    /**
     * Dialog fields stay null until first needed. Several of them are built once and reused, so
     * text fixed at build time does not change on later shows. All of them are dismissed in
     * onDetachedFromWindow.
     */
    private var workDialog: ConfirmDialog? = null
    private var breakDialog: ConfirmDialog? = null
    private var inspectionDialog: ConfirmDialog? = null
    private var homeDialog: ConfirmDialog? = null
    private var listDialog: AlertDialog2? = null
    private var extraDialog: ConfirmDialog? = null
    private var errorDialog: ConfirmDialog? = null
    private var departmentsList: AlertDialog2? = null
    private var loadingDialog: CarSelector? = null
    private var privacyDialog: ConfirmDialog? = null
    private var settingsPromptDialog: ConfirmDialog? = null
    private var geoModeDialog: ConfirmDialog? = null
    private var infoDialog: ConfirmDialog? = null

    /**
     * These view references stay null in edit mode, because the constructor only looks them up
     * outside the layout preview, so every use below goes through ?.
     */
    private var topPanel: View? = null
    private var contentLayout: LinearLayout? = null
    private var statusText: FontableTextView? = null
    private var subtitleText: FontableTextView? = null
    private var toggleSwitch: NonSwipableSwitch? = null
    private var actionIcon: ImageView? = null
    private var gpsIcon: ImageView? = null
    private var modeView: View? = null
    private var modeIcon: ImageView? = null

    /**
     * Set by setActionIcon and never cleared; it decides whether hide/showActionIcon act on the
     * action icon or on the toggle switch.
     */
    private var showingActionIcon = false

    private val greyColor = Color.parseColor("#757575")
    /**
     * Accent tint for the GPS icon when auto inspection is needed; greyColor is used otherwise.
     */
    private val activeColor = ColorResolver.resolveColor(context, R.color.colorAccent)
    /**
     * Main-looper handler so that hub callbacks from any thread reach the views on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var onClickAction: (() -> Unit)? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
        : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_work_status2, this, true)
        if (!isInEditMode) {
            topPanel = findViewById(R.id.top_panel)
            contentLayout = findViewById(R.id.content_layout)
            statusText = findViewById(R.id.status_text)
            subtitleText = findViewById(R.id.subtitle_text)
            toggleSwitch = findViewById(R.id.toggle_switch)
            actionIcon = findViewById(R.id.action_icon)
            val clickableLayout: View = findViewById(R.id.clickable_layout)
            // A short tap opens the status dialogs, and a long tap tries to open the admin screen,
            // which only testers can reach.
            clickableLayout.setOnClickListener { showStatusMessage() }
            clickableLayout.setOnLongClickListener {
                openAdmin()
                true
            }
            // Worked example: if 2dp converts to 4px and the text scale is 1.5, subtitleMargin = 4
            // + 4 * 1.5 = 10, so the subtitle is pulled up by 10px; at scale 1 or below it is
            // pulled up by 4px only.
            val margin = BitmapUtils.dpToPx(context, 2)
            val scaleFactor = ThemeHelper.getTextScale().scaleValue
            val subtitleMargin = margin + if (scaleFactor > 1) margin * scaleFactor else 0f
            calculateSubtitleMargin(subtitleText?.layoutParams as? LinearLayout.LayoutParams, subtitleMargin)
            gpsIcon = findViewById(R.id.gps_icon)

            modeView = findViewById(R.id.mode_view)
            modeIcon = findViewById(R.id.mode_icon)
            modeView?.setOnClickListener {
                ViewStatusHub.instance.bindMenu(this)
            }
            // The switch is first reset from isActive(), so a tap alone does not keep it flipped;
            // the hub then receives the tap and decides what to do.
            toggleSwitch?.setOnTapListener { view ->
                updateToggle(WorkStatusManager.status)
                ViewStatusHub.instance.onSwitchChanged(view.context, view.isChecked, this)
            }
            actionIcon?.setOnClickListener { onClickAction?.invoke() }
            gpsIcon?.setOnClickListener {
                onInspectionClick()
            }
            // The initial layout is applied without a transition or switch animation, because
            // nothing has been drawn yet.
            calculateStatusMargin(false)
            updateToggle(WorkStatusManager.status, true)
            toggleSwitch?.setThumbIconResource(BitmapUtils.instance.defaultIconResId)
        }
    }

    /**
     * Runs the action picked in the status list. CLOSE_BREAK has its own dialog; other actions go
     * through StatusGuard. In both cases the list dialog is dismissed when the callback fires. A
     * toast appears only when the action failed and a message was returned.
     */
    fun showStatusDialog(status: OrderAction) {
        listDialog?.setCancelableOnTouchOutside(true)
        when (status) {
            OrderAction.CLOSE_BREAK -> {
                val dialog = CloseBreakDialog(context) {
                    listDialog?.setCancelableOnTouchOutside(false)
                    listDialog?.dismiss()
                }
                dialog.show()
            }

            else -> StatusGuard.handleAction(context, status, { success, message ->
                listDialog?.setCancelableOnTouchOutside(false)
                listDialog?.dismiss()
                if (!success && message != null) {
                    ToastHelper.showError(context, message)
                }
            })
        }
    }


    fun openAdmin() {
        // Only users registered with the TESTER role can open the admin screen; for everyone else
        // the long tap does nothing.
        if (RealtimeSettingsManager.TesterRegistry.hasRole(RealtimeSettingsManager.TesterRegistry.UserRole.TESTER)) {
            context.startActivity(Intent(context, AdminActivity::class.java))
        }
    }

    /**
     * Replaces the toggle switch with an icon and a click handler. From this point on, the
     * *ActionIcon* show/hide calls target this icon instead of the switch.
     */
    fun setActionIcon(ic: Int, on_click: () -> Unit) {
        showingActionIcon = true
        onClickAction = on_click
        actionIcon?.setImageResource(ic)
        actionIcon?.visibility = View.VISIBLE
        toggleSwitch?.visibility = View.GONE
    }

    /**
     * The list items are built in the same order as c, so the selected index maps straight back to
     * a contact. Any earlier department list is dismissed before the new one is created.
     */
    fun showDepartments(c: List<PhoneContact>) {
        departmentsList?.dismiss()
        departmentsList = AlertDialog2.create(context)
            .setItemsFromStrings(c.map(PhoneContact::getLabel))
            .setNegativeButton(R.string.call) {
                // -1 stands for "no dialog or no selection" and skips the call. getOrNull protects
                // against an index outside c, and a contact with a null or empty number is
                // ignored.
                val index = departmentsList?.consumeSelection() ?: -1
                if (index >= 0) {
                    val contact = c.getOrNull(index)
                    val number = contact?.number
                    if (!number.isNullOrEmpty()) {
                        Dialer.instance.callNumber(context, number)
                    }
                }
            }
            .setPositiveButton(R.string.cancel).build()
        departmentsList?.clear()
    }

    fun onInspectionClick() {
        // Same gate as showStatusMessage and isActive: the view reacts when the zone state is
        // inactive or carries a positive error code.
        if (!StatusState.active || StatusState.errorCode > 0) {
            if (HashState.isAutoInspectionNeeded()) {
                context.startActivity(Intent(context, AutoInspectionActivity::class.java))
            } else {
                // The display name comes from the statusNames map first, then from the status
                // label resource. If neither exists, no dialog is shown.
                var statusText = WorkStatusManager.statusNames[WorkStatusManager.status]
                if (statusText == null && WorkStatusManager.status.getLabelRes() != null) {
                    statusText = context.getString(WorkStatusManager.status.getLabelRes()!!)
                }
                if (statusText != null) {
                    workDialog = ConfirmDialog.builder(context)
                        .setTitle(context.getString(R.string.status))
                        .setMessage(statusText)
                        .build()
                    workDialog?.clear()
                }
            }
        }
    }

    /**
     * The subtitle is shown only while StatusState is active with errorCode -1 or above 0. A -1
     * shows StatusState's own text. A positive code is formatted as an ordinal for the current
     * language and shown in bold inside order_error_with_value. A transition runs only when the
     * visibility actually changes.
     */
    fun calculateStatusMargin(animate: Boolean = true) {
        if (StatusState.active && (StatusState.errorCode > 0 || StatusState.errorCode == -1)) {
            if (subtitleText?.visibility != View.VISIBLE) {
                if (animate) contentLayout?.let { TransitionManager.beginDelayedTransition(it) }
                subtitleText?.visibility = View.VISIBLE
            }
            subtitleText?.let { subtitle ->
                if (StatusState.errorCode == -1) {
                    subtitle.text = StatusState.getStatusText(subtitle.context)
                } else {
                    val orderString = OrdinalFormatter.format(
                        StatusState.errorCode,
                        LocaleHelper.resolveLanguage(subtitle.context).getLanguageCode()
                    )
                    val text = subtitle.context.getString(R.string.order_error_with_value, orderString)
                    SpannableBuilder(subtitle)
                        .span(SpannableBuilder.bold(orderString))
                        .setText(text)
                }
            }
        } else {
            if (subtitleText?.visibility != View.GONE) {
                if (animate) contentLayout?.let { TransitionManager.beginDelayedTransition(it) }
                subtitleText?.visibility = View.GONE
            }
        }
    }

    override fun showError(error: ApiError): Boolean {
        if (context == null) {
            return false
        }
        // Network, timeout and auth errors get a modal dialog. Because that dialog is created
        // once, it keeps the message of the first such error. All other errors are shown as a
        // toast.
        if (error == ApiErrors.networkError() ||
            error == ApiErrors.timeoutError() ||
            error == ApiErrors.authError()
        ) {
            if (errorDialog == null) {
                errorDialog = ConfirmDialog.builder(context)
                    .setTitle(R.string.error)
                    .setMessage(error.message)
                    .setNegativeButton(R.string.ok)
                    .build()
            }
            errorDialog?.clear()
        } else {
            ToastHelper.showError(context, error)
        }
        // true means the error was shown; false is returned only when no context is available.
        return true
    }

    fun updateToggle(
        status: DriverStatus,
        without_animation: Boolean = false
    ) {
        // The switch state depends only on isActive(), which reads global StatusState.
        // setCheckedImmediately skips the thumb animation, which suits the first layout.
        val checked = isActive()
        if (without_animation) {
            toggleSwitch?.setCheckedImmediately(checked)
        } else {
            toggleSwitch?.isChecked = checked
        }
    }

    override fun showStatusMessage() {
        // Nothing happens while the zone state is active with no positive error code. Otherwise,
        // the branch is chosen by the current DriverStatus.
        if (!StatusState.active || StatusState.errorCode > 0) {
            if (WorkStatusManager.status == DriverStatus.CAR_IS_NOT_ON_THE_LINE) {
                if (loadingDialog == null) {
                    loadingDialog = CarSelector(context)
                }
                loadingDialog?.show()
            } else if (WorkStatusManager.status == DriverStatus.BREAK) {
                if (breakDialog == null) {
                    // setDismissOnClick(false) keeps this dialog open with its progress indicator
                    // shown until CloseBreakDialog reports back and dismisses it.
                    breakDialog = ConfirmDialog.builder(context)
                        .setDismissOnClick(false)
                        .setTitle(R.string.break_status)
                        .setMessage(R.string.close_break_question)
                        .setNegativeButton(R.string.close) {
                            breakDialog?.setProgressVisible(true)
                            val dialog = CloseBreakDialog(context) {
                                breakDialog?.setProgressVisible(false)
                                breakDialog?.dismiss()
                            }
                            dialog.show()
                        }
                        .setPositiveButton(R.string.cancel) {
                            breakDialog?.dismiss()
                        }
                        .build()
                }
                breakDialog?.clear()
            } else if (WorkStatusManager.status == DriverStatus.AUTO_INSPECTION_NOT_PASSED) {
                if (inspectionDialog == null) {
                    // GRUZ and TOW_TRUCK accounts get a plain information dialog. Other accounts
                    // get a Call button that loads department phone numbers.
                    if (DriverAccount.isTypeOneOf(ServiceGroup.GRUZ, ServiceGroup.TOW_TRUCK)
                    ) {
                        inspectionDialog = ConfirmDialog.builder(context)
                            .setTitle(R.string.push_notfications)
                            .setMessage(
                                getContext().getString(
                                    R.string.self_inspection_from_gruz
                                )
                            )
                            .setNegativeButton(R.string.refresh).build()
                    } else {
                        inspectionDialog = ConfirmDialog.builder(context)
                            .setTitle(R.string.push_notfications)
                            .setMessage(
                                getContext().getString(
                                    R.string.push_clear_inspection_info
                                )
                            ).setNegativeButton(R.string.call) {
                                inspectionDialog?.setProgressVisible(true)
                                // The request is sent with the cache rule for the departments
                                // endpoint. An empty parsed list is reported as emptyListError and
                                // a failed request as unknownError. In both cases the progress
                                // indicator is hidden first.
                                RequestSender.sendWithCache(
                                    Api.OrderApi.getPhonesDepartments(),
                                    { response: JSONObject ->
                                        inspectionDialog?.setProgressVisible(false)
                                        val data = ResponseParser.parsePhoneDepartments(response)
                                        if (!data.isEmpty()) {
                                            inspectionDialog?.dismiss()
                                            showDepartments(data)
                                        } else {
                                            showError(ApiErrors.emptyListError())
                                        }
                                    },
                                    { _, _ ->
                                        inspectionDialog?.setProgressVisible(false)
                                        showError(ApiErrors.unknownError())
                                    },
                                    ApiCacheRules.getRule(ApiEndpoint.PULT_GET_PHONES_DEPARTMENTS)
                                )
                            }
                            .setPositiveButton(R.string.cancel).build()
                    }
                }
                inspectionDialog?.clear()
            } else {
                // For any other status, the selectable actions come from StatusGuard. The list
                // dialog is rebuilt on every tap, so the list always matches the current actions.
                val statusList: List<OrderAction> = StatusGuard.getAvailableActions()
                if (!statusList.isEmpty()) {
                    listDialog = AlertDialog2.create(
                        context
                    )
                        .setTitle(R.string.select)
                        .setItemsFromStrings(
                            statusList.map { action ->
                                getContext().getString(action.status_name()).uppercase(Locale.ROOT)
                            }
                        ).setCancelable(false)
                        .setPositiveButton(R.string.cancel) {
                            listDialog?.dismiss()
                        }
                        .setNegativeButton(R.string.choose) {
                            val index = listDialog?.consumeSelection() ?: -1
                            // The index lines up with statusList because the items were built from
                            // it in the same order.
                            if (index >= 0) showStatusDialog(statusList[index])
                        }.build()

                    if (shouldShowWarning(statusList)) {
                        // The StatusGuard reason is added under the list with a "* " prefix
                        // whenever closing the order is blocked.
                        listDialog?.setMessage("* " + getContext().getString(StatusGuard.getTitleResId()))
                    } else {
                        listDialog?.setMessage("")
                    }
                    listDialog?.clear()
                } else if (shouldShowWarning(statusList)) {
                    if (infoDialog == null) {
                        infoDialog = ConfirmDialog
                            .builder(context)
                            .setTitle(R.string.push_notfications)
                            .setMessage(StatusGuard.getTitleResId())
                            .build()
                    }
                    infoDialog?.clear()
                } else {
                    onInspectionClick()
                }
            }
        }
    }

    /**
     * Example: status CLIENT_IN_CAR, an action list without CLOSE_ORDER, and canProceed false give
     * true. The same inputs with canProceed true give false, as does any status other than
     * CLIENT_IN_CAR or AT_UNLOADING.
     */
    private fun shouldShowWarning(statusList: List<OrderAction>): Boolean {
        return (WorkStatusManager.status == DriverStatus.CLIENT_IN_CAR
                || WorkStatusManager.status == DriverStatus.AT_UNLOADING)
                && !statusList.contains(OrderAction.CLOSE_ORDER)
                && !StatusGuard.canProceed
    }

    override fun showSettingsPrompt() {
        if (settingsPromptDialog == null) {
            // The dialog is built only when a context is present. If the context is missing,
            // clear() is called on nothing.
            context?.let { ctx ->
                settingsPromptDialog = ConfirmDialog.builder(ctx)
                    .setTitle(R.string.push_notfications)
                    .setMessage(R.string.geozone_settings_warning)
                    .setNegativeButton(R.string.choose) {
                        ctx.startActivity(
                            Intent(ctx, SelectionSettingsActivity::class.java)
                        )
                    }
                    .setPositiveButton(R.string.cancel)
                    .build()
            }
        }
        settingsPromptDialog?.clear()
    }

    override fun openGeozoneSetup() {
        context.startActivity(
            Intent(context, GeozoneActivity::class.java)
                .putExtra("EXTRA_SHOW_SETUP_HOME_MESSAGE", true)
        )
    }

    override fun openGeozone() {
        context.startActivity(Intent(context, GeozoneActivity::class.java))
    }

    override fun showHomeDialog() {
        if (homeDialog == null) {
            homeDialog = ConfirmDialog.builder(context)
                .setTitle(R.string.push_notfications)
                .setMessage(R.string.dialog_addr_not_set)
                .setNegativeButton(R.string.navigate) {
                    ViewStatusHub.instance.navigateHome(this)
                }
                .setPositiveButton(R.string.set_address) {
                    ViewStatusHub.instance.startRequest()
                }
                .build()
        }
        homeDialog?.clear()
    }

    override fun showGeoModeDialog(geo_mode: GeozoneStatus) {
        if (geoModeDialog == null) {
            context?.let { ctx ->
                geoModeDialog = ConfirmDialog.builder(ctx)
                    .setTitle(R.string.break_status)
                    .setMessage(ctx.getString(R.string.geo_mode, ctx.getString(geo_mode.title)))
                    .setNegativeButton(R.string.disable) { ViewStatusHub.instance.showNone() }
                    .setPositiveButton(R.string.cancel)
                    .build()
            }
        }
        geoModeDialog?.clear()
    }

    override fun showPrivacyDialog() {
        if (privacyDialog == null) {
            val policyName = context.getString(R.string.privacy_policy)
            var messageText: CharSequence = context.getString(
                R.string.order_ask_for_privacy,
                context.getString(R.string.app_name),
                policyName
            )
            // The policy name is found inside the formatted message and made clickable, opening
            // the policy URL for the account's app type. If a translation does not contain the
            // name verbatim, indexOf returns -1 and the message stays plain text.
            val start = messageText.indexOf(policyName)
            if (start != -1) {
                val text = SpannableStringBuilder(messageText)
                // Example: if the name starts at index 40 and has 14 characters, the span covers
                // indices 40 to 54, end exclusive.
                val end = start + policyName.length
                text.setSpan(
                    ClickableLinkSpan{
                        context.startActivity(
                            Intent(Intent.ACTION_VIEW)
                                .setData(Uri.parse(PolicyTextHelper.getPolicyUrl(DriverAccount.getAppType())))
                        )
                    },
                    start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                messageText = text
            }
            privacyDialog = ConfirmDialog.builder(context)
                .setTitle(R.string.push_notfications)
                .setMessage(messageText)
                .setNegativeButton(R.string.refresh)
                .build()
        }
        privacyDialog?.clear()
    }

    // The switch is on only when the zone queue is not blocking and the car is in a selection or arrival status
    fun isActive(): Boolean {
        // Example: inactive state, error code 0 and a selection status give true. Active state
        // with error code 0 gives false whatever the status.
        return (!StatusState.active || StatusState.errorCode > 0)
                && (StatusChecks.isSelectionStatus() || StatusChecks.isArrivalStatus())
    }

    override fun showMode(mode: GeozoneStatus) {
        // Unlike the handler-based callbacks, this uses View.post, so the change runs on the UI
        // thread through the view's own queue.
        post { applyMode(mode) }
    }

    private fun applyMode(mode: GeozoneStatus) {
        modeView?.visibility = VISIBLE
        modeIcon?.setImageResource(mode.icon)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isInEditMode) {
            return
        }
        // Registering lets the hub push status and mode updates to this view. Edit mode skips this
        // so the layout preview does not touch the hub.
        ViewStatusHub.instance.addView(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The view is unregistered first so no further callbacks arrive, then every dialog it may
        // have opened is dismissed; CarSelector uses its own dismissDialog.
        ViewStatusHub.instance.removeView(this)
        workDialog?.dismiss()
        breakDialog?.dismiss()
        inspectionDialog?.dismiss()
        homeDialog?.dismiss()
        listDialog?.dismiss()
        extraDialog?.dismiss()
        errorDialog?.dismiss()
        departmentsList?.dismiss()
        loadingDialog?.dismissDialog()
        privacyDialog?.dismiss()
        settingsPromptDialog?.dismiss()
        geoModeDialog?.dismiss()
        infoDialog?.dismiss()
    }

    /**
     * The width follows the parent spec, but the height is always fixed. Example: a 56px
     * status_bar_height with 8px top and bottom padding measures 72px, whatever the children ask
     * for.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val barHeight = context.resources.getDimensionPixelOffset(R.dimen.status_bar_height)
        setMeasuredDimension(
            MeasureSpec.getSize(widthMeasureSpec),
            barHeight + paddingBottom + paddingTop
        )
    }

    override fun set_status(status: DriverStatus) {
        // Status changes may come from any thread, so they are applied on the main looper.
        handler.post { applyStatus(status) }
    }

    private fun calculateSubtitleMargin(params: LinearLayout.LayoutParams?, margin: Float) {
        // A negative top margin pulls the subtitle up toward the status text. toInt truncates, so
        // 10.8 becomes -10.
        params?.topMargin = -(margin.toInt())
    }

    private fun applyStatus(status: DriverStatus) {
        // When the zone state is active with an error, its text replaces the status label.
        // Otherwise the label, or the description if there is no label, is shown with a ▼ marker
        // that hints the bar opens a list.
        if (StatusState.active && StatusState.hasError()) {
            statusText?.text = StatusState.getStatusText(context)
        } else {
            statusText?.text = context.getString(status.getLabelRes() ?: status.getDescriptionRes()) + "▼"
        }
        updateToggle(status)
        // Called with its default animate = true, so subtitle visibility changes are animated
        // here, unlike at construction.
        calculateStatusMargin()
        // When auto inspection is needed, the GPS icon is shown fixed in the accent colour, which
        // also marks it as the way into AutoInspectionActivity; otherwise it is shown off and
        // grey.
        if (HashState.isAutoInspectionNeeded()) {
            gpsIcon?.setColorFilter(activeColor)
            gpsIcon?.setImageResource(R.drawable.ic_gps_fixed_black_24dp)
        } else {
            gpsIcon?.setColorFilter(greyColor)
            gpsIcon?.setImageResource(R.drawable.ic_gps_off_black_24dp)
        }
    }

    private fun hideModeView() {
        modeView?.visibility = View.GONE
    }

    private fun hideTopPanel() {
        topPanel?.visibility = View.GONE
    }

    private fun hideActionIcon() {
        if (showingActionIcon) {
            // INVISIBLE keeps the control's space in the layout, so the status text does not
            // shift, unlike hideModeView, which uses GONE.
            actionIcon?.visibility = View.INVISIBLE
        } else {
            toggleSwitch?.visibility = View.INVISIBLE
        }
    }

    private fun showTopPanel() {
        topPanel?.visibility = View.VISIBLE
    }

    private fun showActionIcon() {
        if (showingActionIcon) {
            actionIcon?.visibility = View.VISIBLE
        } else {
            toggleSwitch?.visibility = View.VISIBLE
        }
    }

    override fun hideMode() {
        post { hideModeView() }
    }

    override fun hideActionIconLater() {
        // These *Later callbacks only post work to the main handler, so they can be called from
        // any thread; the views change on a later UI frame.
        handler.post { hideActionIcon() }
    }

    override fun hideTopPanelLater() {
        handler.post { hideTopPanel() }
    }

    override fun showTopPanelLater() {
        handler.post { showTopPanel() }
    }

    override fun showActionIconLater() {
        handler.post { showActionIcon() }
    }
}
