/*
 * Shows and dismisses a set of overlay widgets (shortcut, time to order, paid waiting panel,
 * taximeter, status notice) to match app and order state. After init registers it with
 * PaidWaitingHelper and OrderTimerHelper, their callbacks are posted to a main-thread Handler
 * before any widget is touched. Each update*Widget method reads global state such as foreground
 * status, settings, driver status and which activities are on screen, and creates its widget only
 * when first needed. releaseWidgets unregisters the listeners and dismisses every widget but keeps
 * the references, so later updates reuse the same objects.
 */
package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper

import ru.seltetia.android.pult.ui.activity.DetailsOrderActivity
import ru.seltetia.android.pult.ui.activity.TaximeterActivity
import ru.seltetia.android.pult.ui.activity.TaximeterTicketActivity
import ru.seltetia.android.pult.ui.activity.create_order.OrderPaymentMethodActivity

class OverlayController(private val context: Context) : PaidWaitingHelper.WaitingListener, OrderTimerHelper.TimerListener {
    private var shortcutWidget: AppShortcutView? = null
    private var orderWidget: TimeToOrderView? = null
    private var navigationWidget: PaidWaitingPanel? = null
    private var taximeterWidget: TaximeterWidget? = null
    private var statusWidget: StatusNoticeView? = null

    /**
     * Bound to the main looper; listener callbacks go through it so widget calls run on the UI
     * thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onTick(state: OrderTimerHelper.TimerState, totalSecs: Long, onPauseSecs: Long)  {
        mainHandler.post(Runnable {
            handleTimerTick(totalSecs, onPauseSecs)
        })
    }

    override fun onStateChanged(state: OrderTimerHelper.TimerState) {
    }

    /**
     * Only seconds and cost reach the paid waiting panel, and only if that panel already exists.
     */
    override fun onWaitingUpdated(orderId: Long, seconds: Long, cost: Int) {
        mainHandler.post {
            updateOrderCost(seconds, cost)
        }
    }

    override fun onWaitingStarted(orderId: Long) {
    }

    override fun onWaitingStopped(orderId: Long) {
    }

    fun onTotalPriceChanged(totalPrice: Int) {
        mainHandler.post {
            updateTotalPrice(totalPrice)
        }
    }

    /**
     * Acts only while the status notice is shown. Each notice stays through the statuses that go
     * with it and is hidden on any other: CLOSE_ORDER stays while CLIENT_IN_CAR, ARRIVED stays
     * while NOT_ARRIVED, and CLIENT_IN_CAR stays while ARRIVED or CLIENT_NOTIFIED.
     */
    fun onOrderStatusChanged(status:DriverStatus){
        if (statusWidget?.isShown()==true){
            when(statusWidget?.getStatus()){
                OrderAction.CLOSE_ORDER -> {
                    if (status!=DriverStatus.CLIENT_IN_CAR)
                        mainHandler.post { hideStatusWidget() }
                }
                OrderAction.ARRIVED -> {
                    if (status!=DriverStatus.NOT_ARRIVED)
                        mainHandler.post { hideStatusOnArrived() }
                }
                OrderAction.CLIENT_IN_CAR -> {
                    if (status!=DriverStatus.ARRIVED&&status!=DriverStatus.CLIENT_NOTIFIED)
                        mainHandler.post { hideStatusOnClientInCar() }
                }
                else -> {}
            }
        }

    }

    /**
     * One StatusNoticeView serves all statuses: it is created on first use, then given the new
     * status before show.
     */
    fun showStatusWidget(status: OrderAction){
        if(statusWidget == null){ statusWidget = StatusNoticeView(context)
        }
        statusWidget?.setStatus(status)
        statusWidget?.show()
    }

    /** Starts following paid waiting and the order timer; releaseWidgets stops it. */
    fun init() {
        PaidWaitingHelper.addListener(this)
        OrderTimerHelper.addListener(this)
    }

    fun releaseWidgets(){
        PaidWaitingHelper.removeListener(this)
        OrderTimerHelper.removeListener(this)
        shortcutWidget?.dismiss()
        orderWidget?.dismiss()
        navigationWidget?.dismiss()
        taximeterWidget?.dismiss()
        statusWidget?.dismiss()
    }
    /**
     * Uses unregister rather than removeListener, and unlike releaseWidgets leaves the widgets
     * untouched.
     */
    fun unregisterListeners(){
        PaidWaitingHelper.unregister(this)
        OrderTimerHelper.unregister(this)
    }
    fun onClientInCar(){
        showStatusWidget(OrderAction.CLIENT_IN_CAR)
    }
    fun onOrderClosed(){
        showStatusWidget(OrderAction.CLOSE_ORDER)
    }
    fun onArrived(){
        showStatusWidget(OrderAction.ARRIVED)

    }
    /**
     * Order matters: the shortcut checks whether the order and navigation widgets are shown, so
     * those two are updated first.
     */
    fun updateAllWidgets(){
        updateOrderWidget()
        updateNavigationWidget()
        updateShortcutWidget()
        updateTaximeterWidget()
        this.onStart()
    }


    fun updateShortcutWidget(){
        // Any exception from a check, show or dismiss is caught and dropped, so a failure ends the
        // update silently; the other update methods do the same.
        try{
            val app_in_foreground = DeviceUtils.isAppInForeground(context  )
            // The setting defaults to true, so the shortcut is allowed unless it was turned off
            // explicitly.
            val showingDisabled = (!SettingsStore.SettingsAccess.getBoolean("SETTINGS_APP_FLOATING_SHORTCUT_ENABLED", true))
            if (showingDisabled || app_in_foreground){
                if (shortcutWidget?.isShown() ==true){
                    shortcutWidget?.dismiss()
                }
                return
            }
            if (shortcutWidget==null){
                shortcutWidget = AppShortcutView(context)
            }
            // The shortcut gives way to the order or navigation widget and comes back only when
            // neither is shown.
            if (orderWidget?.isShown() ==true || navigationWidget?.isShown() ==true){
                if (shortcutWidget?.isShown()==true){
                    shortcutWidget?.dismiss()
                }
            } else if(shortcutWidget?.isShown()!=true){
                shortcutWidget?.show()
            }
        } catch (_:Exception){}
    }
    fun updateNavigationWidget(){
        try{
            // The panel appears only while paid waiting is active, the taximeter is not running
            // and neither the order details nor the taximeter screen is showing.
            if(!PaidWaitingHelper.isActive || TaximeterHelper.isRunning || DetailsOrderActivity.isOnScreen() || TaximeterActivity.isOnScreen()){
                navigationWidget?.dismiss()
                return
            }
            if (navigationWidget==null){
                navigationWidget = PaidWaitingPanel(context)
            }
            navigationWidget?.show()
        } catch (_:Exception){}
    }

    fun onStart(){
    }

    fun updateTaximeterWidget(){
        try{
            // The taximeter widget appears only while the taximeter runs and none of the
            // taximeter, ticket or payment method screens is in front.
            if(!TaximeterHelper.isRunning || TaximeterActivity.isOnScreen() || TaximeterTicketActivity.isOnScreen() || OrderPaymentMethodActivity.isActivityResumed){
                taximeterWidget?.dismiss()
                return
            }
            if (taximeterWidget==null){
                taximeterWidget = TaximeterWidget(context)
            }
            taximeterWidget?.show()
        } catch (_:Exception){}
    }

    fun updateOrderWidget(){
        try{
            // Needs all three: driver status NOT_ARRIVED, the executing order being current, and a
            // type other than PRE_ORDERS. For example, a pre-order in NOT_ARRIVED keeps the widget
            // dismissed.
            if(WorkStatusManager.status != DriverStatus.NOT_ARRIVED || !OrderManager.isExecutingOrderCurrent() ||  OrderManager.getExecutingOrder()?.type == OrderType.PRE_ORDERS){
                orderWidget?.dismiss()
                return
            }
            if (orderWidget==null){
                orderWidget = TimeToOrderView(context)
            }
            // Unlike the navigation and taximeter widgets, show is called only when the widget is
            // not already shown.
            if (orderWidget?.isShown()!=true) orderWidget?.show()
        }catch (_:Exception){}
    }

    private fun handleTimerTick(totalSecs: Long, onPauseSecs: Long) {
    }

    private fun updateOrderCost(seconds: Long, cost:Int){
        navigationWidget?.update(seconds,cost)
    }
    private fun updateTotalPrice(totalPrice:Int){
        taximeterWidget?.updateTotalPrice(totalPrice)
    }
    private fun hideStatusWidget(){
        statusWidget?.dismiss()
    }
    private fun hideStatusOnArrived(){
        statusWidget?.dismiss()
    }
    private fun hideStatusOnClientInCar(){
        statusWidget?.dismiss()
    }
}
