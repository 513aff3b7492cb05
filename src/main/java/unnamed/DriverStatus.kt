/*
 * Maps the driver status codes to enum constants, each with a description string and an optional
 * short label string. Lookups go through fromCode, which falls back to DEFAULT. Several texts
 * depend on the app variant or the account's service type at call time, so the same constant can
 * yield different resources.
 */
package unnamed

import ru.seltetia.android.pult.R

/**
 * Every constant has a distinct code, so fromCode finds at most one match.
 */
enum class DriverStatus constructor(private val status: Int)  {
    DEFAULT(-404),
    BLOCKED(-202),
    ENABLED_MOCK_LOCATION(-201),
    NO_CONNECTION(-200),
    NO_AUTOPILOT_BN_SETT(-20),
    ONLY_CASH(-19),
    NO_AUTOPILOT(-18),
    SELECTION_ORDER_MAYBE_IN_CITY_ZONE(-17),
    ON_ORDER_NO_COORDINATES(-16),
    CONDITIONALLY_FREE(-15),
    REMOVED_FROM_LINE(-14),
    AUTO_INSPECTION_SENDED(-13),
    AUTO_INSPECTION_NOT_PASSED(-12),
    NEED_AUTO_INSPECTION(-11),
    SLEEP(-10),
    SHIFT_CHANGE(-9),
    BREAK(-8),
    ONLY_NON_CASH(-7),
    REQUEST_GO_TO_HOME(-6),
    CAR_IS_NOT_ON_THE_LINE(-5),
    NO_COORDINATES(-4),
    MAX_VIEWED_ORDERS(-3),
    SHIFT_CLOSED(-2),
    STATE_UNDEFINED(-1),
    SELECTION_ORDER(0),
    NOT_ARRIVED(3),
    ARRIVED(4),
    BY_ROUTE(5),
    AT_UNLOADING(7),
    CLIENT_NOTIFIED(21),
    CLIENT_IN_CAR(22);

    fun getCode(): Int {
        return status
    }

    val code: Int @JvmName("codeValue") get() = status

    fun statusId(): Int = status

    /**
     * Same JvmName clash as code, this time with getDescriptionRes().
     */
    val descriptionRes: Int @JvmName("descriptionResValue") get() = getDescriptionRes()

    /**
     * Every constant is listed without an else, so a new constant needs its own branch here and in
     * getLabelRes.
     */
    fun getDescriptionRes(): Int {
        when (this) {
            DEFAULT -> return R.string.f_order_sp__not_defined
            ON_ORDER_NO_COORDINATES -> return R.string.f_order_sp__no_coordinates
            NO_COORDINATES -> return R.string.f_order_sp__no_coordinates
            REQUEST_GO_TO_HOME -> return R.string.f_order_sp__go_to_home
            ONLY_NON_CASH -> return R.string.f_order_sp__is_only_non_cash
            BREAK -> return R.string.f_order_sp__break
            SHIFT_CHANGE -> return R.string.f_order_sp__on_shift_change
            SLEEP -> return R.string.f_order_sp__on_sleep
            SHIFT_CLOSED -> return R.string.f_order_sp__on_shift_closed
            STATE_UNDEFINED -> return R.string.f_order_sp__state_undefined
            // In the UL_BIRZHA variant this shows the order-selection text and in any other
            // variant the on-order text. SELECTION_ORDER_MAYBE_IN_CITY_ZONE below follows the same
            // rule.
            CONDITIONALLY_FREE, SELECTION_ORDER -> return if (AppVariant.getVariant() == AppVariant.Variant.UL_BIRZHA) R.string.f_order_sp__order_selection else R.string.f_order_sp__on_order
            SELECTION_ORDER_MAYBE_IN_CITY_ZONE -> return if (AppVariant.getVariant() == AppVariant.Variant.UL_BIRZHA) R.string.f_order_sp__order_selection else R.string.f_order_sp__on_order
            CAR_IS_NOT_ON_THE_LINE -> return R.string.f_order_sp__car_is_not_on_the_line
            REMOVED_FROM_LINE -> return R.string.f_order_sp__was_removed_from_line
            BLOCKED -> return R.string.f_order_sp__on_blocked
            ENABLED_MOCK_LOCATION -> return R.string.f_order_sp__enabled_mock_location
            NO_CONNECTION -> return R.string.f_order_sp__no_connection
            NOT_ARRIVED -> return R.string.f_orders_status__not_arrived_short
            ARRIVED -> return R.string.f_orders_status__arrived_short
            AT_UNLOADING -> return R.string.f_orders_status__at_unloading_short
            // Only TAXI accounts see the client-in-car text. Every other service type gets the
            // at-loading text.
            CLIENT_IN_CAR -> return if (AccountManager.getServiceType() == ServiceGroup.TAXI) R.string.f_orders_status__client_in_car_short else R.string.f_orders_status__at_loading_short
            CLIENT_NOTIFIED -> return R.string.f_orders_status__client_notified
            AUTO_INSPECTION_NOT_PASSED -> return R.string.f_orders_status__wait_for_auto_inspection
            AUTO_INSPECTION_SENDED -> return R.string.f_orders_status__auto_inspection_been_sent
            MAX_VIEWED_ORDERS -> return R.string.f_orders_status_max_viewed_orders
            BY_ROUTE -> return R.string.f_orders_status__by_route
            NEED_AUTO_INSPECTION -> return R.string.f_orders_status__need_auto_inspection
            NO_AUTOPILOT_BN_SETT->return R.string.f_orders_status__need_bn_settings
            NO_AUTOPILOT->return R.string.f_orders_status__need_autopilot
            ONLY_CASH->return R.string.f_order_sp__is_only_cash
        }
    }

    /**
     * Returns null for six statuses, BLOCKED through SHIFT_CHANGE below, so callers must handle a
     * missing label.
     */
    fun getLabelRes(): Int? {
        when (this) {
            DEFAULT -> return R.string.f_order_status__no_info
            BY_ROUTE, AT_UNLOADING -> return R.string.order_by_route
            ARRIVED -> return R.string.order_arrived
            NOT_ARRIVED -> return R.string.order_not_arrived
            CLIENT_IN_CAR -> return R.string.order_client_in_car
            // GRUZ and TOW_TRUCK accounts get the short wait text, and all other types get the
            // longer one.
            AUTO_INSPECTION_NOT_PASSED -> return if (AccountManager.isTypeOneOf(ServiceGroup.GRUZ, ServiceGroup.TOW_TRUCK)) R.string.f_orders_status__wait_for_auto_inspection_short else R.string.order_wait_for_auto_inspection
            CLIENT_NOTIFIED -> return R.string.order_client_notified
            BLOCKED, ENABLED_MOCK_LOCATION, REMOVED_FROM_LINE, AUTO_INSPECTION_SENDED, SLEEP, SHIFT_CHANGE -> return null
            NO_CONNECTION -> return R.string.f_orders_status__on_no_connection
            NO_AUTOPILOT_BN_SETT->return R.string.order_no_bn_settings
            NO_AUTOPILOT->return R.string.f_orders_status__on_autopilot
            ONLY_CASH->return  R.string.f_orders_status__only_cash
            ONLY_NON_CASH->return  R.string.f_orders_status__only_non_cash
            NO_COORDINATES, ON_ORDER_NO_COORDINATES -> return R.string.order_status_no_info
            CONDITIONALLY_FREE, SELECTION_ORDER_MAYBE_IN_CITY_ZONE, SELECTION_ORDER -> return R.string.order_selection
            BREAK -> return R.string.order_break
            SHIFT_CLOSED -> return R.string.order_shift_closed
            MAX_VIEWED_ORDERS -> return R.string.order_limit_orders
            REQUEST_GO_TO_HOME -> return R.string.order_goto_home
            CAR_IS_NOT_ON_THE_LINE -> return R.string.order_car_not_on_line
            NEED_AUTO_INSPECTION -> return  R.string.need_auto_inspection
            STATE_UNDEFINED -> return R.string.order_undefined
        }
    }

    companion object {
        /**
         * Does a linear scan over values(). Any unmatched code, e.g. 6, returns DEFAULT, which is
         * the same result as the real DEFAULT code -404.
         */
        fun fromCode(status: Int): DriverStatus {
            for (v in values()) {
                if (v.getCode() == status) {
                    return v
                }
            }
            return DEFAULT
        }

        /**
         * This is only an alias of fromCode.
         */
        fun fromStatusId(status: Int): DriverStatus = fromCode(status)
    }
}
