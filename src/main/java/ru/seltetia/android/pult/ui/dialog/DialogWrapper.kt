/*
 * Shows one-off dialogs chosen by the "EXTRA_TYPE" string of each intent, both the one that
 * creates the activity and any delivered later through onNewIntent, and stays alive only while one
 * of them is on screen. handleIntent routes each type to a dialog that is usually kept in a field
 * and reused, and nearly every dialog calls finish() when dismissed. The overridden finish()
 * refuses to close while any BaseDialog field is visible or a push preview is still open, so the
 * activity closes only when its last dialog goes. Between onCreate and onDestroy the activity
 * listens to driver status changes and closes the status dialogs the new status makes moot. Button
 * actions reach other parts of the app through StatusGuard, RequestSender, MapNavigator and
 * SessionGuard, and their callbacks hide the dialog's progress when they finish.
 */
package ru.seltetia.android.pult.ui.dialog

import unnamed.ErrorCodes

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import java.io.IOException
import org.json.JSONObject
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.ui.activity.DetailsOrderActivity
import ru.seltetia.android.pult.ui.activity.OrderDocumentsActivity
import ru.seltetia.android.pult.ui.activity.RateFranchActivity
import ru.seltetia.android.pult.ui.activity.TaximeterActivity
import ru.seltetia.android.pult.ui.activity.pools.PoolOpenActivity
import ru.seltetia.android.pult.ui.screens.chat.ChatActivity
import ru.seltetia.android.pult.ui.view.FontableTextView
import unnamed.AccountManager
import unnamed.AddressFormatter
import unnamed.Analytics
import unnamed.EncryptedRequest
import unnamed.AppDatabase
import unnamed.BaseDialog
import unnamed.BatteryOptimizationHelper
import unnamed.ConfirmDialog
import unnamed.ExecutingOrders
import unnamed.LocalizedActivity
import unnamed.PhoneContact
import unnamed.MapNavigator
import unnamed.Message
import unnamed.MessageNotifier
import unnamed.NoticeItem
import unnamed.OrderAction
import unnamed.DriverStatus
import unnamed.OrderTimerHelper
import unnamed.PaidWaitingHelper
import unnamed.PhoneUtils
import unnamed.PultRequests
import unnamed.PushMessageDialog
import unnamed.RateAppDialog
import unnamed.RateOrderDialog
import unnamed.RequestSender
import unnamed.ResponseParser
import unnamed.SelectionDialog
import unnamed.ServerErrors
import unnamed.SessionGuard
import unnamed.SettingsStore
import unnamed.SoundPlayer
import unnamed.SoundRepository
import unnamed.StatusGuard
import unnamed.StatusListener
import unnamed.TaximeterHelper
import unnamed.TimestampHolder
import unnamed.ToastHelper
import unnamed.RealtimeSettingsManager
import unnamed.ServiceGroup
import unnamed.WorkStatusManager

/**
 * finish() and onDestroy() look at every field declared in this class by reflection and act on any
 * value that is a BaseDialog, so a new dialog only takes part in the "stay open while visible"
 * rule if it is kept in such a field. Dialogs held only in local variables, such as the preview
 * dialogs, are not seen by that loop.
 */
class DialogWrapper : LocalizedActivity(), StatusListener {

    /**
     * Never reused: showVersionDialog dismisses the old instance and builds a new one for every
     * version intent, because the button action and the note text depend on the type.
     */
    private var newVersionDialog: BaseDialog? = null
    private var terminalAuthDialog: BaseDialog? = null
    private var callChoiceDialog: BaseDialog? = null
    private var rateAppDialog: BaseDialog? = null
    /**
     * Rebuilt only when no earlier copy is visible, so repeated intents of this type do not stack
     * dialogs. The alert sound still plays for every such intent.
     */
    private var paidWaitingTurnOffDialog: BaseDialog? = null
    private var routeDialog: BaseDialog? = null
    private var buildRouteDialog: BaseDialog? = null
    private var appVersionDialog: BaseDialog? = null
    private var accelerationDialog: BaseDialog? = null
    private var poolOpenDialog: BaseDialog? = null
    private var bridgeAttentionDialog: BaseDialog? = null
    private var clientInCarDialog: BaseDialog? = null
    private var arrivedDialog: BaseDialog? = null
    private var offerCloseDialog: BaseDialog? = null
    private var ordersChangedDialog: BaseDialog? = null
    private var pultDisabledDialog: BaseDialog? = null
    private var closeOrderDocsDialog: BaseDialog? = null
    private var stopPaidWaitingDialog: BaseDialog? = null
    private var gfTimerDialog: BaseDialog? = null
    private var firstPointRouteDialog: BaseDialog? = null
    private var rateFranchDialog: BaseDialog? = null
    private var mockLocationDialog: BaseDialog? = null
    private var gruzTimerDialog: BaseDialog? = null
    private var errorDialog: BaseDialog? = null
    private var batteryOptimizationDialog: BaseDialog? = null
    private var gpsDialog: BaseDialog? = null
    private var rateOrderDialog: BaseDialog? = null
    /**
     * Number of PushMessageDialog previews shown and not yet dismissed; finish() returns early
     * while it is above zero. Example: two push intents arrive, so the count is 2; dismissing the
     * first makes it 1, and the finish() that follows does nothing; dismissing the second makes it
     * 0, and the activity closes if no dialog field is visible.
     */
    private var pendingPreviewCount: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before the first intent is handled so that a status change arriving while the
        // first dialog is up can already dismiss it; the matching unregister is in onDestroy.
        WorkStatusManager.StatusSubscription.register(this)

        // Later intents reach this same instance through onNewIntent, where cached dialogs are
        // shown again instead of being rebuilt.
        handleIntent(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        WorkStatusManager.StatusSubscription.unregister(this)

        // Dismisses every BaseDialog held in a field so none is left attached to the destroyed
        // window. Values that are not dialogs, such as pendingPreviewCount, are skipped by the
        // safe cast, and any throwable from the reflection is swallowed.
        try {
            javaClass.declaredFields.forEach {
                (it.get(this) as? BaseDialog)?.dismiss()
            }
        } catch (e: Throwable) {
        }
    }

    override fun onResume() {
        super.onResume()
        // Reports the screen on every resume under the class's simple name, so each return to a
        // dialog counts again.
        Analytics.trackActivityScreen(this, DialogWrapper::class.java.simpleName)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent) {
        // Without a type there is nothing to show, so the activity closes at once; the return
        // inside run leaves handleIntent before the when block.
        val type = intent.getStringExtra("EXTRA_TYPE") ?: run { finish(); return }

        when (type) {
            "TYPE_CURRENT_APP_VERSION_IS_OLD" -> {
                // Built once and shown again on later intents. It cannot be cancelled and its
                // buttons do not close it, so the driver stays on this dialog until the upgrade or
                // sign-out action takes over; dismissing it in any other way calls finish().
                if (appVersionDialog == null) {
                    appVersionDialog = ConfirmDialog.builder(this)
                            .setCustomView(R.layout.view_dialog_app_version_is_old)
                            .setPositiveButton(R.string.btn_app_exit) {
                                SessionGuard.install(this, SessionGuard.Mode.UPGRADE_APP)
                            }
                            .setNegativeButton(R.string.sign_out) {
                                AccountManager.signOut(this)
                            }
                            .setDismissListener { finish() }
                            .setCancelable(false)
                            .setDismissOnClick(false)
                            .build()
                }

                // The negative button's text is set again on every show because the registration
                // state can change between intents: a registered account sees the sign-out label,
                // otherwise the text is set to null.
                if (AccountManager.isRegistered()) {
                    (appVersionDialog as? ConfirmDialog)?.setButtonText(ConfirmDialog.ButtonType.NEGATIVE, getString(R.string.sign_out))
                } else {
                    (appVersionDialog as? ConfirmDialog)?.setButtonText(ConfirmDialog.ButtonType.NEGATIVE, null)
                }

                appVersionDialog?.show()
            }
            "TYPE_PAY_WITH_TERMINAL_AUTH_DATA_NOTICE" -> {
                if (terminalAuthDialog == null) {
                    terminalAuthDialog = ConfirmDialog.builder(this)
                            .setTitle(R.string.notice)
                            .setMessage(R.string.auth_data_notice)
                            .setDismissListener { finish() }
                            .setNeutralButton(R.string.confirm_ok)
                            .build()
                }

                terminalAuthDialog?.show()
            }
            "TYPE_CHOICE_WHO_WANT_CALL" -> {
                // The items are built in a fixed order, and the send button depends on it: index 0
                // is the text for the client or manager call, which differs for TAXI and other
                // service groups, and index 1 is the "call me" text.
                if (callChoiceDialog == null) {
                    val names = ArrayList<String>()
                    // Shadows the outer intent type inside this block; it holds the account's
                    // service group, not the dialog type.
                    val type = AccountManager.getServiceType()
                    val calledClient = getString(if (type == ServiceGroup.TAXI)
                        R.string.order_has_not_assigned_operator
                    else
                        R.string.order_taken_and_manager_close)
                    names.add(calledClient)
                    val calledMe = getString(R.string.order_taken_and_manager_call_me)
                    names.add(calledMe)

                    callChoiceDialog = SelectionDialog.builder(this)
                            .setTitle(R.string.make_call_by_order)
                            .setPositiveButton(R.string.btn_send) {
                                val selected = callChoiceDialog as? SelectionDialog
                                // Only index 1 sends true; index 0, no selection, or a dialog that
                                // fails the cast all send false.
                                requestOrder(selected?.getSelectedIndex() == 1)
                            }
                            .setNegativeButton(R.string.cancel)
                            .setDismissListener { finish() }
                            .setItems(names)
                            .build()
                }

                callChoiceDialog?.show()
            }
            "TYPE_RATE_APP" -> {
                if (rateAppDialog == null) {
                    rateAppDialog = RateAppDialog(this).apply {
                        setOnDismissListener { finish() }
                    }
                }

                rateAppDialog?.show()
            }
            "TYPE_TURN_OFF_PAID_WAITING" -> {
                // Rebuilt only when no copy is visible, and the sound below plays for every intent
                // even if the existing dialog just stays on screen.
                if (paidWaitingTurnOffDialog?.isVisible() != true) {
                    paidWaitingTurnOffDialog = ConfirmDialog.builder(this)
                            .setTitle(R.string.notice)
                            .setMessage(R.string.order_paid_stopped)
                            .setCancelButton(R.string.cancel)
                            .setPositiveButton(R.string.go_to_order) {
                                // With the taximeter running, the driver goes to the taximeter
                                // screen; otherwise to the executing order's details. With no
                                // executing order nothing opens. NEW_TASK is added to both
                                // intents.
                                if (TaximeterHelper.isRunning) {
                                    val taximeterIntent = Intent(this, TaximeterActivity::class.java)
                                    startActivity(taximeterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                                } else {
                                    ExecutingOrders.getExecutingOrder()?.let {
                                        val detailsIntent = Intent(this, DetailsOrderActivity::class.java)
                                        startActivity(detailsIntent.putExtra("EXTRA_ORDER", it)
                                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                                    }
                                }
                            }
                            .setDismissListener { finish() }
                            .build()
                    paidWaitingTurnOffDialog?.show()
                }

                SoundPlayer.playSound(SoundRepository.SoundKind.ATTENTION_PAID_WAITING_IN_PROGRESS, SoundPlayer.VibrationPattern.SHORT)
            }
            "TYPE_SHOW_PUSH_MESSAGE_PREVIEW" -> {
                val message = intent.getParcelableExtra<NoticeItem>("EXTRA_MESSAGE_OBJ")
                if (message != null) {
                    // Counted before showing, and the onDismiss handler lowers the count before
                    // calling finish(), so finish() sees the updated value; without the decrement
                    // the activity could never close.
                    pendingPreviewCount++
                    PushMessageDialog(this).onDismiss {
                        pendingPreviewCount--
                        finish()
                    }.showMessage(message)
                } else {
                    finish()
                }
            }
            "TYPE_SHOW_MESSAGE_PREVIEW" -> {
                val message = intent.getParcelableExtra<Message>("EXTRA_MESSAGE_OBJ")
                if (message != null) {
                    // The message is marked read as soon as its preview is opened, before the user
                    // picks any action. The dialog lives only in a local, so finish() relies on
                    // its dismiss callback rather than on the field scan.
                    AppDatabase.MessageDao.markMessageRead(message.id)
                    val dialog = PreviewMessageDialog(this)
                    dialog.setActionCallback { action -> MessageNotifier.handleAction(this, message, action) }
                    dialog.setDismissCallback { finish() }
                    dialog.showMessage(message)
                } else {
                    finish()
                }
            }
            "TYPE_ORDER_BUILD_ROUTE" -> {
                // The route skips the first address. Example: addresses A, B, C, D give route
                // points B, C, D, destination D's location and waypoints B and C, with points that
                // have no location dropped. With only A and B there are no waypoints, and the
                // message names B alone.
                val addressPoints = ExecutingOrders.getExecutingOrder()?.addresses

                // Needs at least two addresses, since the first one is never part of the route;
                // fewer, or no executing order, closes the activity.
                if (addressPoints != null && addressPoints.isNotEmpty() && addressPoints.size > 1) {
                    val routePoints = addressPoints.subList(1, addressPoints.size)
                    val destination = routePoints.last().location
                    // Without a location for the last point no route can be built, so the activity
                    // closes before any dialog is made.
                    if (destination == null) {
                        finish()
                        return
                    }

                    // every point between the first and the last one is a waypoint
                    val waypoints = if (routePoints.size > 1) {
                        routePoints.subList(0, routePoints.size - 1).mapNotNull { it.location }
                    } else {
                        emptyList()
                    }

                    // Lists the formatted indexes 1 to size-1 joined by arrows, for example "2 → 3
                    // → 4" for four addresses if the formatter numbers from 1. This is used only
                    // when there are waypoints and the navigator is enabled; otherwise the message
                    // names the first route point.
                    val message = if (waypoints.isNotEmpty() && MapNavigator.get().isEnabled()) {
                        getString(R.string.route_through_points_message, (1 until addressPoints.size)
                                .map { AddressFormatter.formatIndex(this, it) }
                                .joinToString(" → "))
                    } else {
                        getString(R.string.route_to_point_message, routePoints.first().getDisplayText())
                    }

                    // The previous route dialog is dismissed before it is replaced, so at most one
                    // is ever referenced by this field.
                    buildRouteDialog?.dismiss()

                    buildRouteDialog = ConfirmDialog.builder(this)
                            .setTitle(R.string.confirm_title)
                            .setMessage(message)
                            .setDismissListener { finish() }
                            .setPositiveButton(R.string.btn_route) {
                                MapNavigator.buildRoute(this, destination, waypoints)
                                finish()
                            }
                            .setCancelButton(R.string.cancel)
                            .build()
                    buildRouteDialog?.show()

                    // Sound and vibration run only after the dialog is shown, never when the route
                    // cannot be built.
                    SoundPlayer.playSound(SoundRepository.SoundKind.ALERT, SoundPlayer.VibrationPattern.SHORT)
                } else {
                    finish()
                }
            }
            "TYPE_RATE_ORDER" -> {
                // 0L is the default when the extra is absent, so only a real order id opens the
                // rating dialog.
                val orderId = intent.getLongExtra("EXTRA_ORDER_ID_LONG", 0L)
                if (orderId != 0L) {
                    if (rateOrderDialog == null) {
                        // Built once with an empty callback; later intents reuse it, and
                        // showForOrder passes the new order id each time.
                        rateOrderDialog = RateOrderDialog(this) { }.apply {
                            setDismissCallback { finish() }
                        }
                    }

                    (rateOrderDialog as? RateOrderDialog)?.showForOrder(orderId)
                }
            }
            "TYPE_SELECT_ADDRESS_AND_BUILD_ROUTE" -> {
                // Offers every address of the executing order; with no executing order or no
                // addresses, the activity closes.
                val addressPoints = ExecutingOrders.getExecutingOrder()?.addresses

                if (addressPoints?.isNotEmpty() == true) {
                    // The extra "all points" item appears only for more than two addresses with
                    // the navigator enabled. Example: A, B, C gives items 0 to 2 for the addresses
                    // and item 3 for the route 2 → 3.
                    val multiRoute = addressPoints.size > 2 && MapNavigator.get().isEnabled()
                    val items = ArrayList<String>()

                    for (i in addressPoints.indices) {
                        // Each item shows the formatted index, a parenthesis and the address text,
                        // so the list position equals the address index for every item except the
                        // extra last one.
                        items.add("${AddressFormatter.formatIndex(this, i)})  ${addressPoints[i].getDisplayText()}")
                    }

                    if (multiRoute) {
                        val allRoutsText = getString(R.string.all_route_points) + " " +
                                (1 until addressPoints.size)
                                        .map { AddressFormatter.formatIndex(this, it) }
                                        .joinToString(" → ")
                        items.add(allRoutsText)
                    }

                    routeDialog = SelectionDialog.builder(this)
                            .setTitle(R.string.btn_route)
                            .setItems(items)
                            .setDismissListener { finish() }
                            .setNegativeButton(R.string.cancel)
                            .setPositiveButton(R.string.btn_send) {
                                val selectionDialog = routeDialog as? SelectionDialog
                                // -1 stands for no selection or a failed cast; getOrNull then
                                // returns null, and no navigation starts.
                                val selectedIndex = selectionDialog?.getSelectedIndex() ?: -1

                                // the last item stands for the route through all points
                                if (multiRoute && selectedIndex == items.size - 1) {
                                    val destination = addressPoints.lastOrNull()?.location

                                    // The middle points run from index 1 to size-2, so with A, B,
                                    // C the waypoints are just B and the destination is C. The
                                    // route starts only if the last point has a location and at
                                    // least one middle point does.
                                    val points = (1 until addressPoints.size - 1)
                                            .mapNotNull { addressPoints[it].location }

                                    if (destination != null && points.isNotEmpty()) {
                                        MapNavigator.buildRoute(this, destination, points)
                                    }
                                } else {
                                    val location = addressPoints.getOrNull(selectedIndex)?.location
                                    if (location != null) {
                                        // A single address opens plain navigation to that point
                                        // instead of a route, and an address without a location is
                                        // silently ignored.
                                        MapNavigator.navigateTo(this, location)
                                    }
                                }
                            }
                            .build()
                    routeDialog?.show()

                    SoundPlayer.playSound(SoundRepository.SoundKind.ALERT, SoundPlayer.VibrationPattern.SHORT)
                } else {
                    finish()
                }
            }
            "TYPE_TURN_OFF_BATTERY_OPTIMIZATION_MIUI",
            "TYPE_TURN_OFF_BATTERY_OPTIMIZATION" -> {
                // Both battery types share one builder; the type string decides which settings
                // path and picture it uses.
                showBatteryOptimizationDialog(type)
            }
            "TYPE_PULT_DISABLED" -> {
                if (pultDisabledDialog == null) {
                    pultDisabledDialog = ConfirmDialog.builder(this)
                            .setTitle(R.string.error)
                            .setMessage(R.string.pult_disabled_message)
                            .setCancelButton(R.string.close)
                            .setDismissListener { finish() }
                            .build()
                }

                pultDisabledDialog?.show()
            }
            "TYPE_NEED_STOP_PAID_WAITING" -> {
                // Rebuilt on every intent without checking for a visible copy, unlike the
                // paid-waiting and bridge dialogs.
                stopPaidWaitingDialog = ConfirmDialog.builder(this)
                        .setTitle(R.string.error)
                        .setMessage(R.string.stop_paid_waiting_message)
                        .setCancelButton(R.string.cancel)
                        .setPositiveButton(R.string.go_to_order) {
                            // Opens the executing order's details in a new task; with no executing
                            // order the button does nothing.
                            ExecutingOrders.getExecutingOrder()?.let {
                                startActivity(Intent(this, DetailsOrderActivity::class.java)
                                        .putExtra("EXTRA_ORDER", it)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                            }
                        }
                        .setDismissListener { finish() }
                        .build()
                stopPaidWaitingDialog?.show()

                SoundPlayer.playSound(SoundRepository.SoundKind.ALERT, SoundPlayer.VibrationPattern.SHORT)
            }
            "TYPE_ACCELERATION_ACCEPTED_BY_CLIENT" -> {
                if (accelerationDialog == null) {
                    accelerationDialog = ConfirmDialog.builder(this)
                            .setTitle(R.string.notice)
                            .setMessage(R.string.acceleration_send_done_by_client)
                            .setDismissListener { finish() }
                            .setCancelButton(R.string.close)
                            .build()
                }

                accelerationDialog?.show()

                SoundPlayer.playSound(SoundRepository.SoundKind.ALERT, SoundPlayer.VibrationPattern.SHORT)
            }
            "TYPE_SHOW_CLIENT_CHAT_MESSAGE_PREVIEW",
            "TYPE_SHOW_LOGIST_CHAT_MESSAGE_PREVIEW" -> {
                showChatPreview(intent, type)
            }
            "TYPE_OPEN_POOL_ACTIVATED_NOTICE" -> {
                // Built once and reused. Its details button opens the pool screen in a new task,
                // and the alert sound plays on every intent.
                if (poolOpenDialog == null) {
                    poolOpenDialog = ConfirmDialog.builder(this)
                            .setTitle(R.string.notice)
                            .setMessage(R.string.taxi_pool_activated_notice_message)
                            .setDismissListener { finish() }
                            .setPositiveButton(R.string.btn_details) {
                                startActivity(Intent(this, PoolOpenActivity::class.java)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                            }
                            .setCancelButton(R.string.cancel)
                            .build()
                }

                poolOpenDialog?.show()
                SoundPlayer.playSound(SoundRepository.SoundKind.ALERT, SoundPlayer.VibrationPattern.SHORT)
            }
            "TYPE_ATTENTION_SMALL_HIGHT_BRIDGE" -> {
                if (bridgeAttentionDialog?.isVisible() != true) {
                    // Rebuilt only when not already visible, while the low-bridge sound with
                    // normal vibration plays on every intent.
                    bridgeAttentionDialog = ConfirmDialog.builder(this)
                            .setTitle(R.string.notice)
                            .setMessage(R.string.attention_small_hight_bridge)
                            .setNeutralButton(R.string.close)
                            .setDismissListener { finish() }
                            .build()
                    bridgeAttentionDialog?.show()
                }

                SoundPlayer.playSound(SoundRepository.SoundKind.ATTENTION_LOW_BRIDGE, SoundPlayer.VibrationPattern.NORMAL)
            }
            "TYPE_SET_CLIENT_IN_CAR" -> {
                if (clientInCarDialog == null) {
                    // Uses a custom layout whose own cancel and OK views are wired up below
                    // through the built dialog's views, so this dialog's actions go through
                    // onClientInCarCancel and onClientInCarConfirm.
                    val confirmDialog = ConfirmDialog.builder(this)
                            .setCustomView(R.layout.view_dialog_edit_text)
                            .setSuppressDefault(true)
                            .setDismissListener { finish() }
                            .build()

                    // The views are looked up only after build(), when the dialog's content
                    // exists; any view missing from the layout is skipped by the safe calls.
                    confirmDialog?.dialog?.apply {
                        findViewById<FontableTextView>(R.id.et_message)?.setText(R.string.client_in_car)
                        findViewById<View>(R.id.btn_cancel)?.setOnClickListener { onClientInCarCancel() }
                        findViewById<View>(R.id.btn_ok)?.setOnClickListener { onClientInCarConfirm(confirmDialog) }
                    }

                    clientInCarDialog = confirmDialog
                }

                val paidWaiting = PaidWaitingHelper
                // The special sound plays only while paid waiting is active for the executing
                // order and has counted more than zero seconds; otherwise the plain notification
                // sound plays.
                val isPaidWaiting = paidWaiting.isActiveFor(ExecutingOrders.executingOrderId) &&
                        paidWaiting.waitingSeconds > 0

                SoundPlayer.playSound(
                        if (isPaidWaiting) SoundRepository.SoundKind.ATTENTION_PAID_WAITING_IN_PROGRESS_CHANGE_STATUS
                        else SoundRepository.SoundKind.NOTIFICATION,
                        SoundPlayer.VibrationPattern.SHORT
                )

                clientInCarDialog?.show()

            }
            "TYPE_NEW_DEBUG_VERSION_AVAILABLE",
            "TYPE_NEW_VERSION_AVAILABLE" -> {
                showVersionDialog(type)
            }
            "TYPE_OFFER_BUILD_ROUTE_TO_FIRST_POINT" -> {
                val addressPoints = ExecutingOrders.getExecutingOrder()?.addresses
                // Offers the first address only; with no executing order or no addresses, the
                // activity closes.
                val firstPoint = addressPoints?.firstOrNull()

                if (firstPoint != null) {
                    val builder = ConfirmDialog.builder(this)
                            .setTitle(R.string.btn_route)
                    val message = getString(R.string.route_to_first_point_message, firstPoint.getDisplayText())
                    firstPointRouteDialog = builder
                            .setMessage(message)
                            .setDismissListener { finish() }
                            .setCancelButton(R.string.cancel)
                            .setPositiveButton(R.string.btn_route) {
                                // The button starts navigation only when the first point has a
                                // location; otherwise it does nothing.
                                firstPoint.location?.let { MapNavigator.navigateTo(this, it) }
                            }
                            .build()
                    firstPointRouteDialog?.show()

                    SoundPlayer.playSound(SoundRepository.SoundKind.ALERT, SoundPlayer.VibrationPattern.SHORT)
                } else {
                    finish()
                }
            }
            "TYPE_RATE_FRANCH_OFFER" -> {
                if (rateFranchDialog == null) {
                    rateFranchDialog = ConfirmDialog.builder(this)
                            .setTitle(R.string.rate_franch_title)
                            .setMessage(R.string.franch_offer_message)
                            .setDismissListener { finish() }
                            .setPositiveButton(R.string.btn_open) {
                                // Both the open and later buttons store the current time in the
                                // franchise-rating setting, so either answer records when the
                                // offer was handled.
                                SettingsStore.getRateFranch().setTimestamp(TimestampHolder.now())
                                startActivity(Intent(this, RateFranchActivity::class.java)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                            }
                            .setNegativeButton(R.string.btn_later) { SettingsStore.getRateFranch().setTimestamp(TimestampHolder.now()) }
                            .build()
                }

                rateFranchDialog?.show()

                SoundPlayer.playSound(SoundRepository.SoundKind.NOTIFICATION, SoundPlayer.VibrationPattern.SHORT)
            }
            "TYPE_ERROR_GRUZ_TIMER_STATE_UNKNOWN" -> {
                if (gruzTimerDialog == null) {
                    // Built once and reused; the only action is the neutral close button.
                    gruzTimerDialog = ConfirmDialog.builder(this)
                            .setTitle(R.string.error)
                            .setMessage(R.string.error_gruz_timer_state_unknown)
                            .setDismissListener { finish() }
                            .setNeutralButton(R.string.close)
                            .build()
                }

                gruzTimerDialog?.show()
            }
            "TYPE_MOCK_LOCATION_ENABLED" -> {
                if (mockLocationDialog?.isVisible() != true) {
                    // Rebuilt only when not visible, and the alarm with long vibration plays for
                    // every intent.
                    mockLocationDialog = ConfirmDialog.builder(this)
                            .setTitle(R.string.mock_location_title)
                            .setMessage(R.string.mock_location_detected_message)
                            .setNeutralButton(R.string.confirm_ok)
                            .setDismissListener { finish() }
                            .build()
                    mockLocationDialog?.show()
                }

                SoundPlayer.playSound(SoundRepository.SoundKind.ALARM, SoundPlayer.VibrationPattern.LONG)
            }
            "TYPE_SEND_ORDER_DOCS_WARNING_BEFORE_CLOSE" -> {
                if (closeOrderDocsDialog == null) {
                    closeOrderDocsDialog = ConfirmDialog.builder(this)
                            .setTitle(R.string.notice)
                            .setMessage(R.string.docs_not_all_completed_check_is_need_send)
                            .setDismissListener { finish() }
                            .setPositiveButton(R.string.btn_documents) {
                                // Opens the documents screen only when there is an executing order
                                // with at least one unpaid document type; otherwise the button
                                // does nothing.
                                val order = ExecutingOrders.getExecutingOrder()
                                val types = order?.unpaidDocuments()
                                if (order != null && !types.isNullOrEmpty()) {
                                    OrderDocumentsActivity.start(this, order.orderId, types)
                                }
                            }
                            .setNegativeButton(R.string.btn_close_order) {
                                // Closing the order anyway goes through StatusGuard with the
                                // CLOSE_ORDER action.
                                StatusGuard.handleAction(this, OrderAction.CLOSE_ORDER)
                            }
                            .build()
                }

                closeOrderDocsDialog?.show()
            }
            "TYPE_START_GF_TIMER_MANUALLY" -> {
                if (gfTimerDialog == null) {
                    gfTimerDialog = ConfirmDialog.builder(this)
                            .setTitle(R.string.notice)
                            .setMessage(R.string.gf_fix_waiting_manually_message)
                            .setDismissListener { finish() }
                            .setPositiveButton(R.string.start_waiting) {
                                // Starts the order timer with an empty callback and closes the
                                // activity straight away, without waiting for the timer.
                                OrderTimerHelper.startRunning { }
                                finish()
                            }
                            .setCancelButton(R.string.not_now)
                            .build()
                }

                gfTimerDialog?.show()
                SoundPlayer.playSound(SoundRepository.SoundKind.ALERT, SoundPlayer.VibrationPattern.SHORT)
            }
            "TYPE_ATTENTION_ORDERS_HAS_CHANGED" -> {
                // Built once and reused; it only informs the driver and offers a neutral OK.
                if (ordersChangedDialog == null) {
                    ordersChangedDialog = ConfirmDialog.builder(this)
                            .setTitle(R.string.notice)
                            .setMessage(R.string.attention_orders_has_changed)
                            .setNeutralButton(R.string.confirm_ok)
                            .setDismissListener { finish() }
                            .build()
                }

                ordersChangedDialog?.show()
            }
            "TYPE_SET_ARRIVED" -> {
                // Unlike the client-in-car dialog, this one is rebuilt whenever the cached copy is
                // not visible, so each new intent gets fresh button wiring. The views are filled
                // in after build() in the same way.
                if (arrivedDialog?.isVisible() != true) {
                    val confirmDialog = ConfirmDialog.builder(this)
                            .setCustomView(R.layout.view_dialog_edit_text)
                            .setSuppressDefault(true)
                            .setDismissListener { finish() }
                            .build()

                    confirmDialog?.dialog?.apply {
                        findViewById<FontableTextView>(R.id.et_message)?.setText(R.string.order_finished_close)
                        findViewById<View>(R.id.btn_cancel)?.setOnClickListener { onArrivedCancel() }
                        findViewById<View>(R.id.btn_ok)?.setOnClickListener { onArrivedConfirm(confirmDialog) }
                    }

                    arrivedDialog = confirmDialog
                }

                // The sound plays before the dialog is shown and uses the default vibration.
                SoundPlayer.playSound(SoundRepository.SoundKind.NOTIFICATION)
                arrivedDialog?.show()
            }
            "TYPE_OFFER_TO_CLOSE_ORDER" -> {
                // Built once; its OK sends SELECTION_ORDER through onOfferCloseConfirm and its
                // cancel only dismisses it.
                if (offerCloseDialog == null) {
                    val confirmDialog = ConfirmDialog.builder(this)
                            .setCustomView(R.layout.view_dialog_edit_text)
                            .setSuppressDefault(true)
                            .setDismissListener { finish() }
                            .build()

                    confirmDialog?.dialog?.apply {
                        findViewById<FontableTextView>(R.id.et_message)?.setText(R.string.do_you_want_close_order)
                        findViewById<View>(R.id.btn_cancel)?.setOnClickListener { onOfferCloseCancel() }
                        findViewById<View>(R.id.btn_ok)?.setOnClickListener { onOfferCloseConfirm(confirmDialog) }
                    }

                    offerCloseDialog = confirmDialog
                }

                offerCloseDialog?.show()
            }
            "TYPE_ENABLE_GPS" -> {
                if (gpsDialog?.isVisible() != true) {
                    // The message depends on whether the taximeter is running when the dialog is
                    // built. The dialog cannot be cancelled, so without the tester-only close
                    // button the settings button is the driver's way forward.
                    val dialogBuilder = ConfirmDialog.builder(this)
                            .setTitle(R.string.gps_disabled_title)
                            .setMessage(if (TaximeterHelper.isRunning) R.string.gps_status_message_disable else R.string.gps_status_message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.btn_open_setting) {
                                // Failure to open the location settings screen is swallowed, and
                                // the dialog stays as it was.
                                try {
                                    startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                                } catch (e: Exception) { }
                            }
                            .setDismissListener { finish() }
                    // The close button is added only for users with the TESTER role.
                    if (RealtimeSettingsManager.TesterRegistry.hasRole(RealtimeSettingsManager.TesterRegistry.UserRole.TESTER))
                        dialogBuilder.setCancelButton(R.string.close)
                    gpsDialog = dialogBuilder.build()
                    gpsDialog?.show()
                }

                SoundPlayer.playSound(SoundRepository.SoundKind.LOST_GPS, SoundPlayer.VibrationPattern.SHORT)
            }
            "TYPE_ERROR_DIALOG" -> {
                val errorText = intent.getStringExtra("EXTRA_ERROR_TEXT_STR")
                // A null or empty error text closes the activity instead of showing an empty
                // error.
                if (!errorText.isNullOrEmpty()) {
                    if (errorDialog == null) {
                        errorDialog = ConfirmDialog.builder(this)
                                .setTitle(R.string.error)
                                .setMessage(errorText)
                                .setCancelButton(R.string.close)
                                .setDismissListener { finish() }
                                .build()
                        errorDialog?.show()
                    } else {
                        (errorDialog as? ConfirmDialog)?.setMessage(errorText)
                        errorDialog?.show()
                    }
                } else {
                    finish()
                }
            }
            else -> {
                // Unknown types close the activity at once.
                finish()
            }
        }
    }

    /**
     * Status changes close the dialogs that ask for a status the driver already has. ARRIVED or
     * CLIENT_NOTIFIED closes the arrived dialog, CLIENT_IN_CAR closes the client-in-car dialog,
     * and any other status closes the offer-to-close dialog. Each dismissal fires that dialog's
     * listener, which calls finish().
     */
    override fun onStatusChanged(status: DriverStatus) {
        when (status) {
            DriverStatus.ARRIVED, DriverStatus.CLIENT_NOTIFIED -> {
                if (arrivedDialog?.isVisible() == true) {
                    arrivedDialog?.dismiss()
                }
            }
            DriverStatus.CLIENT_IN_CAR -> {
                if (clientInCarDialog?.isVisible() == true) {
                    clientInCarDialog?.dismiss()
                }
            }
            else -> {
                if (offerCloseDialog?.isVisible() == true && status != DriverStatus.CLIENT_IN_CAR) {
                    offerCloseDialog?.dismiss()
                }
            }
        }
    }

    /**
     * Because every dialog's dismiss listener calls this, the activity closes only with its last
     * dialog. Example: the arrived and GPS dialogs are both up; dismissing the arrived one calls
     * finish(), which returns because the GPS dialog is still visible; dismissing the GPS dialog
     * then closes the activity.
     */
    override fun finish() {
        // close only if no dialog opened
        try {
            javaClass.declaredFields.forEach {
                val dialog = it.get(this) as? BaseDialog

                if (dialog?.isVisible() == true) {
                    // The return leaves finish() itself, not just the lambda, because forEach is
                    // inline.
                    return
                }
            }
        } catch (e: Throwable) {
        }

        // Push previews are not held in fields, so their count is checked separately after the
        // field scan.
        if (pendingPreviewCount > 0) return

        super.finish()
    }

    /**
     * Asks the server for the phones of the executing order and calls the first primary number.
     * toOrderOwner is true when the driver chose "call me".
     */
    private fun requestOrder(toOrderOwner: Boolean) {
        val orderId = ExecutingOrders.executingOrderId
        // -1L means there is no executing order, and the driver then sees the no-order error
        // instead of a request.
        if (orderId != -1L) {
            (callChoiceDialog as? SelectionDialog)?.setLoading(true)
            sendOrderRequest(orderId, toOrderOwner, { data ->
                (callChoiceDialog as? SelectionDialog)?.setLoading(false)

                val items = ResponseParser.parsePhoneDepartments(data)

                // The first primary phone decides which number is called. With no such item, or
                // an empty number, an unknown error is shown.
                val number = items.firstOrNull(PhoneContact::isPrimary)?.number()
                if (!number.isNullOrEmpty()) {
                    PhoneUtils.callNumber(this, number)
                } else {
                    ToastHelper.showError(this, ErrorCodes.ErrorInfo.unknown())
                }
            }, { _, _ ->
                (callChoiceDialog as? SelectionDialog)?.setLoading(false)
                ToastHelper.showError(this, ErrorCodes.ErrorInfo.unknown())
            })
        } else {
            ToastHelper.showError(this, ErrorCodes.ErrorInfo.noOrder())
        }
    }

    private fun sendOrderRequest(
            orderId: Long,
            toOrderOwner: Boolean,
            onSuccess: (JSONObject) -> Unit,
            onError: (EncryptedRequest, IOException?) -> Unit
    ) {
        // The request carries the order id and the caller choice; RequestSender then calls exactly
        // one of the two callbacks.
        val request = PultRequests.OrderApi.getPhonesDepartments(orderId, toOrderOwner)

        RequestSender.send(request, onSuccess, onError)
    }

    private fun onClientInCarCancel() {
        clientInCarDialog?.dismiss()
    }

    /**
     * Shows progress while the CLIENT_IN_CAR status is sent. On success the activity is asked to
     * finish; on failure the error, or an unknown error if none is given, is shown and the dialog
     * stays open so the driver can try again.
     */
    private fun onClientInCarConfirm(dialog: ConfirmDialog?) {
        dialog?.setProgressVisible(true)
        StatusGuard.sendStatusUpdate(DriverStatus.CLIENT_IN_CAR) { success, error ->
            dialog?.setProgressVisible(false)

            if (success) {
                finish()
            } else {
                ToastHelper.showError(this, error ?: ErrorCodes.ErrorInfo.unknown())
            }
        }
    }

    private fun onArrivedCancel() {
        arrivedDialog?.dismiss()
    }

    private fun onArrivedConfirm(dialog: ConfirmDialog?) {
        dialog?.setProgressVisible(true)
        // Same flow as the client-in-car confirmation, but sends ARRIVED; on failure the dialog
        // stays open for a retry.
        StatusGuard.sendStatusUpdate(DriverStatus.ARRIVED) { success, error ->
            dialog?.setProgressVisible(false)

            if (success) {
                finish()
            } else {
                ToastHelper.showError(this, error ?: ErrorCodes.ErrorInfo.unknown())
            }
        }
    }

    private fun onOfferCloseCancel() {
        offerCloseDialog?.dismiss()
    }

    private fun onOfferCloseConfirm(dialog: ConfirmDialog?) {
        dialog?.setProgressVisible(true)
        // Sends SELECTION_ORDER and, unlike the two confirmations above, calls finish() whatever
        // the result, after showing an error toast on failure.
        StatusGuard.sendStatusUpdate(DriverStatus.SELECTION_ORDER) { success, error ->
            dialog?.setProgressVisible(false)
            if (!success) {
                ToastHelper.showError(this, error ?: ErrorCodes.ErrorInfo.unknown())
            }
            finish()
        }
    }

    private fun showBatteryOptimizationDialog(type: String) {
        // Built once, so its settings path is fixed by the type that first arrives; later battery
        // intents of either type show the same instance.
        if (batteryOptimizationDialog == null) {
            val isMiui = type == "TYPE_TURN_OFF_BATTERY_OPTIMIZATION_MIUI"

            val dialog = ConfirmDialog.builder(this)
                    .setCustomView(R.layout.view_dialog_battery_optimization)
                    .setCancelable(false)
                    .setDismissListener { finish() }
                    .setPositiveButton(R.string.go_to_settings) {
                        if (isMiui) {
                            // On the _MIUI path a flag is stored before the vendor settings screen
                            // opens. The other path stores the same flag only when the system
                            // screen cannot be started.
                            SettingsStore.putBoolean("TEMP_DONT_CHECK_BATTERY_OPTIMIZATION", true)
                            BatteryOptimizationHelper.openSettings(this)
                        } else {
                            try {
                                val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                                // The system request screen takes this app's package as a
                                // "package:" URI, and NEW_TASK is set on the intent.
                                intent.data = Uri.parse("package:" + packageName)
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                startActivity(intent)
                            } catch (e: Exception) {
                                SettingsStore.putBoolean("TEMP_DONT_CHECK_BATTERY_OPTIMIZATION", true)
                            }
                        }
                    }
                    .build()

            dialog?.dialog?.apply {
                val imageView: ImageView? = findViewById(R.id.iv_image)
                val message: TextView? = findViewById(R.id.tv_message)
                val status: TextView? = findViewById(R.id.tv_status)

                // The message fits every device; the picture and the settings path are MIUI's.
                message?.setText(R.string.turn_off_battery_condition_mode_miui)
                if (isMiui) {
                    imageView?.setImageResource(R.drawable.im_miui_battery_condition)
                    status?.visibility = View.VISIBLE
                    status?.setText(R.string.turn_off_battery_condition_mode_status_miui)
                }
            }

            batteryOptimizationDialog = dialog
        }

        batteryOptimizationDialog?.show()
    }

    private fun showVersionDialog(type: String) {
        // Any previous version dialog is dismissed first, so a newer intent always replaces the
        // old one instead of stacking on it.
        newVersionDialog?.dismiss()

        val dialog = ConfirmDialog.builder(this)
                .setCustomView(R.layout.view_dialog_new_version)
                .setPositiveButton(R.string.btn_app_exit) {
                    // TYPE_NEW_VERSION_AVAILABLE installs in UPGRADE_APP mode; the debug type
                    // installs in INSTALL_DEV_APP mode.
                    SessionGuard.install(
                            this,
                            if (type == "TYPE_NEW_VERSION_AVAILABLE")
                                SessionGuard.Mode.UPGRADE_APP else SessionGuard.Mode.INSTALL_DEV_APP
                    )
                }
                .setCancelButton(R.string.cancel)
                .setDismissListener { finish() }
                .build()
        newVersionDialog = dialog

        // The note text follows the same type split as the install mode, so the two always match.
        dialog?.dialog?.findViewById<TextView>(R.id.new_version_note)?.setText(
                if (type == "TYPE_NEW_VERSION_AVAILABLE") R.string.note_new_version_available else R.string.new_debug_version_available
        )

        newVersionDialog?.show()
    }

    private fun showChatPreview(intent: Intent, type: String) {
        // 0 is the default when the order id extra is absent, and the client chat is opened only
        // with a non-zero id.
        val message = intent.getStringExtra("EXTRA_MESSAGE_PREVIEW_TEXT")
        val orderId = intent.getLongExtra("EXTRA_ORDER_ID_LONG", 0)

        // An empty or missing preview text closes the activity instead of showing an empty
        // preview.
        if (!message.isNullOrEmpty()) {
            val dialog = PreviewMessageDialog(this)
            dialog.setActionCallback { action ->
                if (action == PreviewMessageDialog.Action.GO_TO_CHAT) {
                    when (type) {
                        "TYPE_SHOW_CLIENT_CHAT_MESSAGE_PREVIEW" -> {
                            if (orderId != 0L) {
                                startActivity(Intent(this, ChatActivity::class.java)
                                        .putExtra("EXTRA_CHAT_TYPE_STR", "CLIENT")
                                        .putExtra("EXTRA_ORDER_ID_LONG", orderId)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                )
                            }
                        }
                        "TYPE_SHOW_LOGIST_CHAT_MESSAGE_PREVIEW" -> {
                            startActivity(Intent(this, ChatActivity::class.java)
                                    .putExtra("EXTRA_CHAT_TYPE_STR", "LOGIST")
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            )
                        }
                    }
                }
            }
            dialog.setDismissCallback { finish() }
            // The title follows the type: the logist title for logist chat messages, the client
            // title for every other type passed here.
            dialog.showWithActions(
                    if (type == "TYPE_SHOW_LOGIST_CHAT_MESSAGE_PREVIEW")
                        getString(R.string.chat_preview_logist_title) else getString(R.string.chat_preview_client_title),

                    message,
                    PreviewMessageDialog.Action.GO_TO_CHAT)
        } else {
            finish()
        }
    }

}
