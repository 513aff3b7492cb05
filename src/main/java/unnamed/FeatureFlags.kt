/*
 * Maps each Feature constant to a yes/no answer, computed on demand from AppSettings, PultSettings
 * and GeozoneSettings values, the account's driver type, city and service, the app variant and the
 * current work status. Feature.isEnabled forwards to the object's isEnabled, so both give the same
 * answer. Nothing is cached here: every call reads the current values again, so a flag can change
 * as the driver's status moves through an order. Some flags combine several sources, and one flag
 * depends on another.
 */
package unnamed

import unnamed.FeatureFlags.Feature.*

object FeatureFlags {

    // The when has no else branch and covers every Feature, so a new constant won't compile until
    // it gets a branch here. Most branches return one setting's value, and the rest add checks on
    // account, city, variant or status.
    fun isEnabled(feature: Feature): Boolean {
        return when (feature) {
            // Pre-orders need the PultSettings switch on and the matching hide setting off:
            // driverType 0 reads hidePreOrders, and any other type reads hidePreOrdersOther.
            // Example: switch on, driverType 2 and hidePreOrdersOther true gives false.
            MENU_PRE_ORDERS -> {
                PultSettings.preOrders().value() &&
                        (if (AccountManager.driverType == 0) {
                            !AppSettings.OptionSettings.hidePreOrders().value()
                        } else {
                            !AppSettings.OptionSettings.hidePreOrdersOther()
                                .value()
                        })
            }
            MENU_ILS_ORDERS -> AppSettings.MenuSettings.ilsOrders().value()
            MENU_FINANCES -> AppSettings.MenuSettings.finances().value()
            MENU_STATISTICS -> AppSettings.MenuSettings.statistics().value()
            MENU_INTERVIEWS -> AppSettings.MenuSettings.interviews().value()
            MENU_HELP -> AppSettings.MenuSettings.help().value()
            MENU_TAXIMETER -> AppSettings.MenuSettings.taximeter().value()
            MENU_HEAT_MAPS -> AppSettings.MenuSettings.heatMaps().value()
            MENU_FUEL_CARDS -> AppSettings.MenuSettings.fuelCards().value()
            MENU_CREATE_ORDER -> AppSettings.MenuSettings.createOrder().value()
            MENU_BALANCE_TRANSFERS -> AppSettings.MenuSettings.balanceTransfers().value()
            MENU_PAID_SHIFTS -> AppSettings.MenuSettings.paidShifts().value()
            MENU_MOTIVATION -> AppSettings.MenuSettings.motivation().value()
            MENU_PARTNERS_SHOPS -> AppSettings.MenuSettings.partnersShops().value()
            MENU_GF_TTN -> AppSettings.MenuSettings.gfTtn().value()
            // Reads no setting: true only for a GRUZ app type in one of the two listed GRUZ
            // cities.
            MENU_GF_QR_REVIEW -> AccountManager.appType == ServiceType.GRUZ
            &&
                    ((AccountManager.driverCity == TaxiCity.GRUZ_SPB.id) ||
                            (AccountManager.driverCity == TaxiCity.GRUZ_MSK.id))

            MENU_TG_CHANNEL -> AppSettings.MenuSettings.tgChannel().value()
            MENU_AUCTION_ORDERS -> PultSettings.auctionOrders().value()
            // Either source is enough, so GeozoneSettings.isAvailable() can turn this on while the
            // PultSettings switch is off.
            MENU_GEOZONES -> PultSettings.geozones().value() || GeozoneSettings.isAvailable()
            // The setting alone is not enough, because the UL_BIRZHA variant always gets false.
            MAP_LAYERS -> AppSettings.ListSettings.mapLayers().value() &&
                    AppVariant.variant != AppVariant.Variant.UL_BIRZHA
            MAP_LAYER_COEFFICIENTS -> AppSettings.ListSettings.layerCoefficients().value()
            MAP_LAYER_ORDERS_MAP -> AppSettings.ListSettings.layerOrdersMap().value()
            MAP_LAYER_MINIMALKAS -> AppSettings.ListSettings.layerMinimalkas().value()
            // Decided by city alone: true for the GRUZ_SPB and EVC_SPB city ids.
            MAP_LAYER_VERVEX_GAX_STATIONS -> AccountManager.driverCity ==
                    TaxiCity.GRUZ_SPB.id ||
                    AccountManager.driverCity == TaxiCity.EVC_SPB.id

            OFFER_SET_CLIENT_IN_CAR -> AppSettings.OptionSettings.offerSetClientInCar().value()
            OFFER_BUILD_ROUTE_AFTER_CLIENT_IN_CAR -> AppSettings.OptionSettings.offerBuildRoute().value()
            OFFER_TO_CLOSE_ORDER -> AppSettings.OptionSettings.offerCloseOrder().value()
            // Only the three listed variants can play it, and then only if the setting is on.
            CLIENT_IN_CAR_GREETING_SOUND -> (AppVariant.variant ==
                    AppVariant.Variant.SELTETIA
                    || AppVariant.variant == AppVariant.Variant.JUSGO
                    || AppVariant.variant == AppVariant.Variant.TAPPY)
                    && AppSettings.OptionSettings.greetingSound().value()
            // Limited to the TAXI and BUS service groups; other groups get false whatever the
            // setting says.
            CONFIRM_SELECTION_SETTINGS_PER_DAY -> (AccountManager.serviceType == ServiceGroup.TAXI ||
                    AccountManager.serviceType == ServiceGroup.BUS)
                    && AppSettings.OptionSettings.confirmSelectionPerDay().value()

            CONFIRM_SELECTION_SETTINGS_BEFORE_OPEN_SHIFT -> AppSettings.OptionSettings.confirmSelectionBeforeShift().value()
            DETAILS_ORDER_SHOW_RADIO -> AppSettings.OptionSettings.showRadio().value()
            DETAILS_ORDER_URGENTLY_ORDER_NOTICE -> AppSettings.OptionSettings.urgentlyOrderNotice()
                .value()
            DETAILS_DONT_SHOW_DIFFS -> AppSettings.OptionSettings.urgentlyOrderNotice().value()
            ALLOWED_SEND_TICKET -> AppSettings.OptionSettings.allowSendTicket().value()
            EDIT_EXECUTING_ORDER -> AppSettings.OptionSettings.editExecutingOrder().value()
            // && binds tighter than ||, so this reads as allowCancelOrder && (cancelOrderAnyStatus
            // || ARRIVED.code <= status.code <= CLIENT_IN_CAR.code). With the setting on and the
            // any-status switch off, a status whose code lies between those two codes, both ends
            // included, passes, and a status outside that range does not.
            ALLOW_CANCEL_THE_ORDER -> AppSettings.OptionSettings.allowCancelOrder().value()
                    && (PultSettings.cancelOrderAnyStatus().value()
                    || DriverStatus.ARRIVED.code <=
                    WorkStatusManager.status.code &&
                    WorkStatusManager.status.code
                    <= DriverStatus.CLIENT_IN_CAR.code)
            // Refusing needs the setting true and the status exactly NOT_ARRIVED, not a range of
            // codes.
            ALLOW_REFUSE_ACCEPTED_ORDER -> AppSettings.OptionSettings.allowRefuseAcceptedOrder().value() ==
                    true && WorkStatusManager.status == DriverStatus.NOT_ARRIVED
            ORDER_PAID_WAITING_AVAILABLE -> AppSettings.OptionSettings.paidWaitingAvailable().value()
            ORDER_PAID_WAITING_EDITABLE_BY_DRIVER -> AppSettings.OptionSettings.paidWaitingEditable().value()
            ORDER_PAID_WAITING_CAN_CANCEL_STS4 -> AppSettings.OptionSettings.paidWaitingCancelSts4().value()
            ORDER_PAID_WAITING_CAN_CANCEL_STS4_WHILE_FREE_WAITING -> AppSettings.OptionSettings.paidWaitingCancelSts4FreeWaiting().value()
            EDIT_PAYMENT_CASH_CARD -> AppSettings.OptionSettings.editPaymentCashCard().value()
            // All three must hold: the setting is on, the status is exactly CLIENT_IN_CAR, and
            // fullOrderEditingMode has any value other than 2.
            FULL_ORDER_EDITING -> (AppSettings.OptionSettings.fullOrderEditing().value() ==
                    true) &&
                    (WorkStatusManager.status == DriverStatus.CLIENT_IN_CAR) && (PultSettings.fullOrderEditingMode().value() != 2)

            CREATE_ORDER_USE_TAXIMETER -> AppSettings.OptionSettings.createOrderUseTaximeter().value()
            CREATE_ORDER_TAXIMETER_BY_A -> AppSettings.OptionSettings.createOrderTaximeterByA().value()
            CREATE_ORDER_WITHOUT_PHONE -> AppSettings.OptionSettings.createOrderWithoutPhone().value()
            HEATMAPS_PAGE_PARTNERS -> AppSettings.OptionSettings.heatmapsPartners().value()
            HEATMAPS_PAGE_DRIVERS_MAP -> AppSettings.OptionSettings.heatmapsDriversMap().value()
            TURN_OFF_WAITING_IF_MOVING_4 -> AppSettings.OptionSettings.turnOffWaiting4().value()
            TURN_OFF_WAITING_IF_MOVING_4_TAXIMETER -> AppSettings.OptionSettings.turnOffWaiting4Taximeter().value()
            TURN_OFF_WAITING_IF_MOVING_21 -> AppSettings.OptionSettings.turnOffWaiting21().value()
            TURN_OFF_WAITING_IF_MOVING_21_TAXIMETER -> AppSettings.OptionSettings.turnOffWaiting21Taximeter().value()
            DRIVERS_LEAGUE_ENABLE -> AppSettings.OptionSettings.driversLeague().value()
            DRIVERS_RATING -> AppSettings.OptionSettings.driversRating().value()
            DRIVERS_RATING_AP -> AppSettings.OptionSettings.driversRatingAp().value()
            // The driverType picks which setting counts: 0 reads apPriority, and any other value
            // reads apPriorityOther, so the other setting is ignored.
            AP_PRIORITY -> (AccountManager.driverType == 0 &&
                    AppSettings.OptionSettings.apPriority().value() ||
                    AccountManager.driverType != 0 &&
                    AppSettings.OptionSettings.apPriorityOther().value() == true)
            GRUZ_ORDER_TIMER -> AppSettings.OptionSettings.gruzOrderTimer().value()
            ILS_HIDE_ORDER_TIME -> AppSettings.OptionSettings.ilsHideOrderTime().value()
            BREAK_ALLOWED -> AppSettings.OptionSettings.breakAllowed().value()
            BALANCE_WITHDRAW_MANUAL -> PultSettings.withdrawManual().value()
            // Each provider-specific withdrawal is off for driverType 0 whatever its switch says,
            // while manual withdrawal above has no such check.
            BALANCE_WITHDRAW_SENIM -> AccountManager.driverType != 0
                    && PultSettings.withdrawSenim().value()
            BALANCE_WITHDRAW_TINKOFF -> AccountManager.driverType != 0
                    && PultSettings.withdrawTinkoff().value()
            BALANCE_WITHDRAW_EXPAY -> AccountManager.driverType != 0
                    && PultSettings.withdrawExpay().value()
            BALANCE_REFILL -> PultSettings.balanceRefill().value()
            ORDER_PARKINGS_AVAILABLE -> AppSettings.OptionSettings.parkingsAvailable().value()
            ORDER_PARKINGS_EDITABLE_BY_DRIVER -> AppSettings.OptionSettings.parkingsEditable().value()
            ORDER_PAY_WITH_TERMINALS -> AppSettings.OptionSettings.payWithTerminals().value()
            // Calls isEnabled(MENU_GEOZONES) first, so the geozone menu rule gates this offer. It
            // is also false while GeozoneMode is already GO_HOME.
            GEOZONE_OFFER_ORDER_TO_HOME -> isEnabled(MENU_GEOZONES)
                    && GeozoneMode.instance.mode != GeozoneMode.GeozoneStatus.GO_HOME
                    && AppSettings.OptionSettings.goHomeGeozone().value()
            // Shares goHomeGeozone with the branch above, but gates it by service group, GRUZ or
            // TOW_TRUCK, not by the geozone menu.
            GF_GO_HOME_GEOZONE -> (AccountManager.serviceType == ServiceGroup.GRUZ ||
                    AccountManager.serviceType == ServiceGroup.TOW_TRUCK)
                    && AppSettings.OptionSettings.goHomeGeozone().value()
            CONFIRM_ORDER_HIDE_PAYMENT -> AppSettings.OptionSettings.confirmOrderHidePayment().value()
            // Strict less-than: the payment is hidden only while the status code is below
            // CLIENT_IN_CAR's, and it is shown from that status onward.
            HIDE_PAYMENT_BEFORE_CLIENT_IN_CAR -> AppSettings.OptionSettings.hidePaymentBeforeClientInCar().value()
                    && WorkStatusManager.status.code < DriverStatus.CLIENT_IN_CAR.code
            // Same strict status rule as the payment flag above, applied to the price setting.
            HIDE_PRICE_BEFORE_CLIENT_IN_CAR -> AppSettings.OptionSettings.hidePriceBeforeClientInCar().value()
                    && WorkStatusManager.status.code < DriverStatus.CLIENT_IN_CAR.code
            // No setting is read; only the TAXI_BREST city id gets true.
            TAXIMETER_CLOSE_ORDER_SKIP_CHECK -> AccountManager.driverCity == TaxiCity.TAXI_BREST.id
            EDIT_ORDER_ONLY_CAN_DELETE_OPTIONS_NOT_ADD -> AppSettings.OptionSettings
                .onlyDeleteOptions().value()
            STATISTIC_PROCEED_ENABLED -> AppSettings.OptionSettings.statisticProceed().value()
            RUSH_ORDER_SHOW_TIME -> AppSettings.OptionSettings.rushOrderShowTime().value()
            TAXIMETER_EDIT_PRICE_RANGE -> AppSettings.OptionSettings.taximeterEditPriceRange().value()
            // Constant: true for every account and every setting.
            ILS_BACKGROUND_WORKER -> true
            // Inverse of isGruz(): true for every account that is not GRUZ.
            SHOW_DRIVER_PRICE_INSTEAD_OF_CLIENT_PRICE -> AccountManager.isGruz().not()
        }
    }

    // Constants are grouped by screen or area. Their order does not affect isEnabled, which
    // matches each constant directly.
    enum class Feature {
        MENU_PRE_ORDERS,
        MENU_ILS_ORDERS,
        MENU_FINANCES,
        MENU_STATISTICS,
        MENU_INTERVIEWS,
        MENU_HELP,
        MENU_TAXIMETER,
        MENU_HEAT_MAPS,
        MENU_FUEL_CARDS,
        MENU_CREATE_ORDER,
        MENU_BALANCE_TRANSFERS,
        MENU_PAID_SHIFTS,
        MENU_MOTIVATION,
        MENU_PARTNERS_SHOPS,
        MENU_GF_TTN,
        MENU_TG_CHANNEL,
        MENU_AUCTION_ORDERS,
        MENU_GEOZONES,
        MENU_GF_QR_REVIEW,

        MAP_LAYERS,
        MAP_LAYER_COEFFICIENTS,
        MAP_LAYER_ORDERS_MAP,
        MAP_LAYER_MINIMALKAS,
        MAP_LAYER_VERVEX_GAX_STATIONS,

        OFFER_SET_CLIENT_IN_CAR,
        OFFER_BUILD_ROUTE_AFTER_CLIENT_IN_CAR,
        OFFER_TO_CLOSE_ORDER,
        CLIENT_IN_CAR_GREETING_SOUND,

        CONFIRM_SELECTION_SETTINGS_PER_DAY,
        CONFIRM_SELECTION_SETTINGS_BEFORE_OPEN_SHIFT,

        DETAILS_ORDER_SHOW_RADIO,
        DETAILS_ORDER_URGENTLY_ORDER_NOTICE,
        DETAILS_DONT_SHOW_DIFFS,
        ALLOWED_SEND_TICKET,

        ORDER_PAID_WAITING_AVAILABLE,
        ORDER_PAID_WAITING_EDITABLE_BY_DRIVER,
        ORDER_PAID_WAITING_CAN_CANCEL_STS4,
        ORDER_PAID_WAITING_CAN_CANCEL_STS4_WHILE_FREE_WAITING,

        EDIT_EXECUTING_ORDER,
        EDIT_PAYMENT_CASH_CARD,
        FULL_ORDER_EDITING,
        ALLOW_CANCEL_THE_ORDER,
        ALLOW_REFUSE_ACCEPTED_ORDER,
        EDIT_ORDER_ONLY_CAN_DELETE_OPTIONS_NOT_ADD,
        TAXIMETER_EDIT_PRICE_RANGE,

        CREATE_ORDER_USE_TAXIMETER,
        CREATE_ORDER_TAXIMETER_BY_A,
        CREATE_ORDER_WITHOUT_PHONE,

        HEATMAPS_PAGE_PARTNERS,
        HEATMAPS_PAGE_DRIVERS_MAP,

        TURN_OFF_WAITING_IF_MOVING_4,
        TURN_OFF_WAITING_IF_MOVING_4_TAXIMETER,
        TURN_OFF_WAITING_IF_MOVING_21,
        TURN_OFF_WAITING_IF_MOVING_21_TAXIMETER,

        DRIVERS_LEAGUE_ENABLE,
        DRIVERS_RATING,
        DRIVERS_RATING_AP,
        AP_PRIORITY,
        GRUZ_ORDER_TIMER,
        ILS_HIDE_ORDER_TIME,
        BREAK_ALLOWED,

        BALANCE_WITHDRAW_MANUAL,
        BALANCE_WITHDRAW_SENIM,
        BALANCE_WITHDRAW_TINKOFF,
        BALANCE_WITHDRAW_EXPAY,
        BALANCE_REFILL,
        ORDER_PARKINGS_AVAILABLE,
        ORDER_PARKINGS_EDITABLE_BY_DRIVER,
        ORDER_PAY_WITH_TERMINALS,
        GEOZONE_OFFER_ORDER_TO_HOME,
        GF_GO_HOME_GEOZONE,
        CONFIRM_ORDER_HIDE_PAYMENT,
        HIDE_PAYMENT_BEFORE_CLIENT_IN_CAR,
        HIDE_PRICE_BEFORE_CLIENT_IN_CAR,
        TAXIMETER_CLOSE_ORDER_SKIP_CHECK,
        STATISTIC_PROCEED_ENABLED,

        RUSH_ORDER_SHOW_TIME,

        ILS_BACKGROUND_WORKER,
        SHOW_DRIVER_PRICE_INSTEAD_OF_CLIENT_PRICE;

        /**
         * Computed on each read, so it can change between reads as settings and status change.
         */
        val isEnabled: Boolean
            get() {
                return FeatureFlags.isEnabled(this)
            }
    }
}
