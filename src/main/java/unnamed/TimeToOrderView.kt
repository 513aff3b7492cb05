/*
 * Shows a floating overlay with a countdown to the executing order. When time runs out it switches
 * to a lateness display, and a tap toggles it between a minimized badge and a deployed panel.
 * show() registers it for ExecutingOrders time-left and state callbacks and dismiss() unregisters
 * it; those callbacks drive the countdown text and the order hint. Every visual change goes
 * through applyState, which derives backgrounds and text color from the current mode and size.
 * Buttons send driver status updates through StatusGuard or fetch the order's phone numbers to
 * place a call, and the overlay position is saved to AppSettings and restored at construction.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import java.io.IOException
import kotlin.math.abs
import org.json.JSONObject
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.ui.dialog.DialogWrapper
import ru.seltetia.android.pult.ui.view.BaseButton
import ru.seltetia.android.pult.ui.view.FontableTextView

class TimeToOrderView(context: Context) : FloatingOverlay(context, R.layout.time_to_order_layout, "TimeToOrder"), ExecutingOrders.TimeLeftListener, ExecutingOrders.StateListener {
    /**
     * DEFAULT applies while seconds left are above zero; LATENESS applies at zero and below.
     */
    enum class ViewMode {
        DEFAULT,
        LATENESS
    }

    enum class ViewSize {
        MINIMIZED, DEPLOYED
    }

    private val defaultColor: Int
    private val lateColor: Int
    private var countdownText: TextView? = null
    private var statusText: TextView? = null
    private var rootView2: View? = null
    private var detailsView: View? = null
    private var arrivedButton: BaseButton? = null
    private var clientInCarButton: BaseButton? = null
    private var closeButton: ImageView? = null
    private var launchView: View? = null
    /**
     * Time of the last ACTION_DOWN, used to tell a tap from a drag.
     */
    private var touchDownTime: Long = 0
    private var currentSize = ViewSize.MINIMIZED
    private var currentMode = ViewMode.DEFAULT
    /**
     * Set while the phone request is in flight; a success callback that arrives after it was
     * cleared only re-enables the close button.
     */
    private var requestPending = false
    private var moved = false
    private var hintText: FontableTextView? = null
    private var hintContainer: View? = null
    /**
     * Unregistering stops ticks from reaching the hidden overlay; size goes back to minimized for
     * the next show, while the mode is kept.
     */
    override fun dismiss() {
        super.dismiss()
        ExecutingOrders.TimeLeftListeners.removeListener(this)
        ExecutingOrders.StateListeners.removeListener(this)
        currentSize = ViewSize.MINIMIZED
    }

    /**
     * At sec = 0 the view already shows lateness, but the clock reads the absolute value, so sec =
     * -75 displays the same clock as 75.
     */
    override fun onTimeLeftChanged(sec: Long) {
        if (sec > 0) {
            statusText?.setText(R.string.time_to_order_view_landing)
            applyState(ViewMode.DEFAULT, currentSize)
        } else {
            statusText?.setText(R.string.time_to_order_view_late)
            applyState(ViewMode.LATENESS, currentSize)
        }
        countdownText?.text = NumberFormatter.TimeFormatter.formatClock(abs(sec))
        // Remind the driver once per full minute of lateness
        if (sec < 0 && sec % 60 == 0L) {
            // Kotlin's % keeps the dividend's sign, so -90 % 60 is -30 and skips this, while -60
            // and -120 match; zero is excluded by sec < 0.
            SoundPlayer.vibrate(SoundPlayer.VibrationPattern.NORMAL)
            countdownText?.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom))
        }
    }

    /**
     * Writes the same keys init reads, so the overlay reappears where it was left.
     */
    override fun onPositionChanged(x: Int, y: Int) {
        moved = false
        AppSettings.putInt("TIME_TO_ORDER_VIEW_LAST_POS_X", x)
        AppSettings.putInt("TIME_TO_ORDER_VIEW_LAST_POS_Y", y)

    }

    override fun onViewCreated(rootView: View) {
        rootView2 = rootView
        countdownText = rootView.findViewById(R.id.txt_time_to_order)
        statusText = rootView.findViewById(R.id.txt_time_to_order_status)
        detailsView = rootView.findViewById(R.id.details)
        arrivedButton = rootView.findViewById(R.id.btn_arrived)
        clientInCarButton = rootView.findViewById(R.id.btn_client_in_car)
        launchView = rootView.findViewById(R.id.launch_app)
        closeButton = rootView.findViewById(R.id.close)
        hintText = rootView.findViewById(R.id.hintText)
        hintContainer = rootView.findViewById(R.id.hintContainer)
        // A short tap toggles the size, anything else is passed on for dragging
        rootView.setOnTouchListener { v: View, event: MotionEvent ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                touchDownTime = System.currentTimeMillis()
            } else if (event.action == MotionEvent.ACTION_UP) {
                // Down and up within 200 ms count as a tap; returning true keeps handleTouch from
                // seeing this UP. Longer presses and every other event go to handleTouch, whose
                // result becomes the listener's return value.
                if (System.currentTimeMillis() - touchDownTime < 200) {
                    applyState(currentMode, if (currentSize == ViewSize.MINIMIZED) ViewSize.DEPLOYED else ViewSize.MINIMIZED)
                    return@setOnTouchListener true
                }
            }
            handleTouch(event)
        }
        launchView?.setOnClickListener { v: View -> onLaunchAppClick(v) }
        clientInCarButton?.set_text(DriverStatus.CLIENT_IN_CAR.descriptionRes)
        arrivedButton?.setOnClickListener { v: View -> onArrivedClick(v) }
        clientInCarButton?.setOnClickListener { v: View -> onClientInCarClick(v) }
        closeButton?.setOnClickListener { v: View -> onCloseClick(v) }
    }

    private fun onLaunchAppClick(v: View) {
        v.context.startActivity(v.context.packageManager.getLaunchIntentForPackage(v.context.packageName))
        applyState(currentMode, ViewSize.MINIMIZED)
    }

    private fun onArrivedClick(v: View) {
        setStatus(DriverStatus.ARRIVED)
    }

    private fun onClientInCarClick(v: View) {
        setStatus(DriverStatus.CLIENT_IN_CAR)
    }

    /**
     * While the update is pending, detailsView is visible and both buttons are hidden; applyState
     * checks that visibility so that it won't bring the buttons back. The callback restores them
     * whatever its arguments report.
     */
    private fun setStatus(status: DriverStatus) {
        detailsView?.visibility = View.VISIBLE
        arrivedButton?.visibility = View.GONE
        clientInCarButton?.visibility = View.GONE
        StatusGuard.sendStatusUpdate(status) { _, _ ->
            detailsView?.visibility = View.GONE
            arrivedButton?.visibility = View.VISIBLE
            clientInCarButton?.visibility = View.VISIBLE
        }
    }

    private fun onCloseClick(v: View) {
        requestCall()
    }

    private fun applyOrderHint(order: OrderModel) {
        hintContainer?.visibility = View.VISIBLE
        // An empty contact name falls back to the default hint string.
        hintText?.text = if (order.contactName.isEmpty()) context.getString(R.string.default_order_hint) else order.contactName
    }

    private fun hideOrderHint() {
        hintContainer?.visibility = View.GONE
    }

    /**
     * Four combinations: for example, MINIMIZED with LATENESS gives time_left_background_compact,
     * and DEPLOYED with DEFAULT falls through the empty branch to time_left_content_background.
     */
    private val backgroundResource: Int
        private get() {
            when (currentSize) {
                ViewSize.MINIMIZED -> return if (currentMode == ViewMode.DEFAULT) R.drawable.time_left_background else R.drawable.time_left_background_compact
                ViewSize.DEPLOYED -> {}
            }
            return if (currentMode == ViewMode.DEFAULT) R.drawable.time_left_content_background else R.drawable.time_left_content_background_compact2
        }

    /**
     * 0 clears the root background, so only the deployed panel has one.
     */
    private val rootBackgroundResource: Int
        private get() {
            return when (currentSize) {
                ViewSize.DEPLOYED -> R.drawable.time_to_order_deployed_background
                else -> 0
            }
        }
    /**
     * -0x1 is opaque white ARGB for the minimized badge; the deployed panel uses the colors loaded
     * in init.
     */
    private val textColor: Int
        private get() {
            return when (currentSize) {
                ViewSize.MINIMIZED -> -0x1
                ViewSize.DEPLOYED -> if (currentMode == ViewMode.DEFAULT) defaultColor else lateColor
            }
        }

    /**
     * onTimeLeftChanged calls this every tick, so the guard skips repainting unless mode or size
     * changed or anyway is true.
     */
    fun applyState(type: ViewMode, size: ViewSize, anyway: Boolean = false) {
        if (currentMode != type || currentSize != size || anyway) {
            currentMode = type
            currentSize = size
            when (size) {
                ViewSize.MINIMIZED -> {
                    launchView?.visibility = View.GONE
                    arrivedButton?.visibility = View.GONE
                    clientInCarButton?.visibility = View.GONE
                    hintContainer?.visibility = View.GONE
                    // An opaque black drop shadow keeps the minimized text readable without a
                    // panel background.
                    statusText?.setShadowLayer(2f, 1.5f, 1.5f, -0x1000000)
                    countdownText?.setShadowLayer(2f, 1.5f, 1.5f, -0x1000000)
                }
                ViewSize.DEPLOYED -> {
                    launchView?.visibility = View.VISIBLE
                    // The buttons stay hidden while a status update is in progress
                    if (detailsView == null || detailsView!!.visibility != View.VISIBLE) {
                        arrivedButton?.visibility = View.VISIBLE
                        clientInCarButton?.visibility = View.VISIBLE
                        hintContainer?.visibility = View.VISIBLE
                    }
                    statusText?.setShadowLayer(0f, 0f, 0f, -0x1000000)
                    countdownText?.setShadowLayer(0f, 0f, 0f, -0x1000000)
                }
            }
            // The getters read currentMode and currentSize, so these calls must come after both
            // fields are updated above.
            statusText?.setTextColor(textColor)
            countdownText?.setBackgroundResource(backgroundResource)
            rootView2?.setBackgroundResource(rootBackgroundResource)
        }
    }

    /**
     * The fields may already match the requested state, so anyway = true forces a repaint. Hiding
     * detailsView first means a status update left pending from before no longer keeps the buttons
     * hidden.
     */
    override fun show() {
        super.show()
        ExecutingOrders.TimeLeftListeners.addListener(this)
        ExecutingOrders.StateListeners.addListener(this)
        detailsView?.visibility = View.GONE
        applyState(currentMode, currentSize, true)
        refreshOrderHint()
    }

    /**
     * The hint change is posted to hintContainer's message queue; with no hintContainer nothing
     * happens.
     */
    private fun refreshOrderHint() {
        val order = ExecutingOrders.getExecutingOrder()
        if (order != null) {
            hintContainer?.post { applyOrderHint(order) }
        } else {
            hintContainer?.post { hideOrderHint() }
        }
    }

    /**
     * A newly set order and a cleared order both refresh the hint.
     */
    override fun onExecutingOrderSet(order: OrderModel) {
        refreshOrderHint()
    }

    override fun onValueChanged() {}
    override fun onCleared() {
        refreshOrderHint()
    }

    private fun requestCall() {
        // Without a positive executing order id there is nothing to call.
        if (ExecutingOrders.executingOrderId <= 0) return
        val order = ExecutingOrders.getExecutingOrder()
        // If another passenger is involved, a choice dialog opens instead; FLAG_ACTIVITY_NEW_TASK
        // is required to start an activity from a non-activity context.
        if (order != null && order.anotherPassenger) {
            applyState(currentMode, ViewSize.MINIMIZED)
            context.startActivity(Intent(context, DialogWrapper::class.java)
                    .putExtra("EXTRA_TYPE", "TYPE_CHOICE_WHO_WANT_CALL")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            return
        }
        requestPending = true
        // The close button stays disabled until either callback runs, which blocks duplicate
        // requests.
        closeButton?.isEnabled = false
        RequestSender.sendWithCache(PultRequests.Orders.getPhonesDepartmentsByOrder(ExecutingOrders.executingOrderId),
                { response: JSONObject ->
                    closeButton?.isEnabled = true
                    if (!requestPending) return@sendWithCache
                    requestPending = false
                    // Only the first primary entry is used; if there is none, or its number is
                    // empty, no call is placed.
                    val phone = ResponseParser.parsePhoneDepartments(response).firstOrNull { phone -> (phone.isPrimary) }
                    val number = phone?.number
                    if (!number.isNullOrEmpty()) {
                        applyState(currentMode, ViewSize.MINIMIZED)
                        PhoneUtils.callNumber(context, number)
                    }
                }, { _: EncryptedRequest, _: IOException? ->
            closeButton?.isEnabled = true
            // On failure the pending flag is cleared so a later response is ignored.
            requestPending = false
        })
    }

    /**
     * Colors are resolved once; the position defaults to (50, 200) when nothing has been saved.
     */
    init {
        defaultColor = ContextColors.getColor(context, R.color.time_to_order_view_deploy_text_color)
        lateColor = ContextColors.getColor(context, R.color.time_to_order_view_deploy_text_color_late)
        setPosition(
            AppSettings.getInt("TIME_TO_ORDER_VIEW_LAST_POS_X", 50),
            AppSettings.getInt("TIME_TO_ORDER_VIEW_LAST_POS_Y", 200))
    }
}
