package unnamed

import ru.seltetia.android.pult.R

/**
 * A step the driver can take on the executing order or the shift, as offered by
 * StatusGuard.getAvailableActions. The notification carries it by name.
 */
enum class OrderAction(private val status: OrderStatus3, private val nameRes: Int) {
    ARRIVED(OrderStatus3.ARRIVED, R.string.f_orders_status__arrived_short),
    CLIENT_IN_CAR(OrderStatus3.CLIENT_IN_CAR, R.string.f_orders_status__client_in_car_short),
    AT_UNLOADING(OrderStatus3.AT_UNLOADING, R.string.f_orders_status__at_unloading_short),
    BUILD_ROUTE(OrderStatus3.BY_ROUTE, R.string.btn_route),
    CLOSE_ORDER(OrderStatus3.SELECTION_ORDER, R.string.btn_close_order),
    CLOSE_ORDER_USLOVNO(OrderStatus3.CONDITIONALLY_FREE, R.string.action_close_order_conditionally),
    CLOSE_SHIFT(OrderStatus3.SHIFT_CLOSED, R.string.action_close_shift),
    OPEN_BREAK(OrderStatus3.BREAK, R.string.action_open_break),
    CLOSE_BREAK(OrderStatus3.SELECTION_ORDER, R.string.action_close_break);

    /** The line status the server is asked for. */
    fun toStatus(): OrderStatus3 = status

    fun status_name(): Int = nameRes
}
