package unnamed

import ru.seltetia.android.pult.R

/**
 * A step the driver can take on the executing order or the shift, as offered by
 * StatusGuard.getAvailableActions. The notification carries it by name.
 */
enum class OrderAction(private val status: DriverStatus, private val nameRes: Int) {
    ARRIVED(DriverStatus.ARRIVED, R.string.f_orders_status__arrived_short),
    CLIENT_IN_CAR(DriverStatus.CLIENT_IN_CAR, R.string.f_orders_status__client_in_car_short),
    AT_UNLOADING(DriverStatus.AT_UNLOADING, R.string.f_orders_status__at_unloading_short),
    BUILD_ROUTE(DriverStatus.BY_ROUTE, R.string.btn_route),
    CLOSE_ORDER(DriverStatus.SELECTION_ORDER, R.string.btn_close_order),
    CLOSE_ORDER_USLOVNO(DriverStatus.CONDITIONALLY_FREE, R.string.action_close_order_conditionally),
    CLOSE_SHIFT(DriverStatus.SHIFT_CLOSED, R.string.action_close_shift),
    OPEN_BREAK(DriverStatus.BREAK, R.string.action_open_break),
    CLOSE_BREAK(DriverStatus.SELECTION_ORDER, R.string.action_close_break);

    /** The line status the server is asked for. */
    fun toStatus(): DriverStatus = status

    fun status_name(): Int = nameRes
}
