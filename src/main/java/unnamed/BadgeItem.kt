/*
 * Defines the menu items of the profile tab's grid, each with a title resource, an icon resource,
 * an optional feature flag and an optional group resource. isVisible decides per item whether it
 * shows. Five items have a rule of their own, based on account type, settings or tester role.
 * Every other item shows when it has no flag or its flag is enabled.
 */
package unnamed

import ru.seltetia.android.pult.R
import unnamed.FeatureFlags.Feature
import unnamed.RealtimeSettingsManager.TesterRegistry

/**
 * An item of the profile tab's menu grid: its title, its icon, the feature flag that shows it
 * (none: always shown) and the group it is gathered into on the grid (0: none).
 */
enum class BadgeItem(val titleRes: Int, val icon: Int, private val feature: Feature? = null, val groupRes: Int = 0) {
    /**
     * The third argument is the feature flag checked by the else branch of isVisible; entries that
     * omit it get null.
     */
    FINANCE(R.string.menu_finance, R.drawable.ic_menu_finance, Feature.MENU_FINANCES),
    STATISTIC(R.string.menu_statistic, R.drawable.ic_menu_statistic, Feature.MENU_STATISTICS),
    CHAMPIONS_LEAGUE(R.string.menu_champions_league, R.drawable.ic_menu_league, Feature.DRIVERS_LEAGUE_ENABLE),
    MOTIVATION(R.string.menu_motivation, R.drawable.ic_menu_league, Feature.MENU_MOTIVATION),
    /**
     * Has no flag; its own case in isVisible reads the gfm menu setting instead.
     */
    GF_MOTIVATION(R.string.menu_gf_motivation, R.drawable.ic_menu_league),
    /**
     * The four pool items share R.string.menu_group_pools as groupRes, so they are gathered
     * together; all other items keep 0.
     */
    PRE_ORDERS_POOL(R.string.menu_pre_orders_pool, R.drawable.ic_menu_orders, Feature.MENU_PRE_ORDERS, R.string.menu_group_pools),
    ILS_ORDERS_POOL(R.string.menu_ils_orders_pool, R.drawable.ic_menu_orders, Feature.MENU_ILS_ORDERS, R.string.menu_group_pools),
    /**
     * The null is written out only so that the group can follow it positionally; visibility comes
     * from openOrdersSetting, not a flag.
     */
    OPEN_ORDERS_POOL(R.string.menu_open_orders_pool, R.drawable.ic_menu_orders, null, R.string.menu_group_pools),
    ORDERS_AUCTION(R.string.menu_orders_auction, R.drawable.ic_menu_orders, Feature.MENU_AUCTION_ORDERS, R.string.menu_group_pools),
    CREATE_ORDER(R.string.menu_create_order, R.drawable.ic_menu_orders, Feature.MENU_CREATE_ORDER),
    TAXIMETR(R.string.menu_taximetr, R.drawable.ic_menu_orders, Feature.MENU_TAXIMETER),
    PAID_SHIFTS(R.string.menu_paid_shifts, R.drawable.ic_menu_finance, Feature.MENU_PAID_SHIFTS),
    FUEL_CARDS(R.string.menu_fuel_cards, R.drawable.ic_menu_finance, Feature.MENU_FUEL_CARDS),
    TRANSFERS(R.string.menu_transfers, R.drawable.ic_menu_finance, Feature.MENU_BALANCE_TRANSFERS),
    PARTNERS(R.string.menu_partners, R.drawable.ic_menu_finance, Feature.MENU_PARTNERS_SHOPS),
    HEAT_MAPS(R.string.menu_heat_maps, R.drawable.ic_menu_map, Feature.MENU_HEAT_MAPS),
    GEOZONE(R.string.menu_geozone, R.drawable.ic_menu_map, Feature.MENU_GEOZONES),
    GO_HOME(R.string.menu_go_home, R.drawable.ic_menu_map, Feature.GF_GO_HOME_GEOZONE),
    INTERVIEWS(R.string.menu_interviews, R.drawable.ic_menu_help, Feature.MENU_INTERVIEWS),
    WRITE_US(R.string.menu_write_us, R.drawable.ic_menu_help),
    CONTACT_US(R.string.menu_contact_us, R.drawable.ic_menu_help),
    /**
     * PHONE_BOOK, SELECTION_SETTINGS, SETTINGS, UPDATE and SIGNOUT have no flag and no case of
     * their own, so the else branch always returns true for them.
     */
    PHONE_BOOK(R.string.menu_phone_book, R.drawable.ic_menu_help),
    HELP(R.string.menu_help, R.drawable.ic_menu_help, Feature.MENU_HELP),
    TG_CHANNEL(R.string.menu_tg_channel, R.drawable.ic_menu_help, Feature.MENU_TG_CHANNEL),
    GF_TTN(R.string.menu_gf_ttn, R.drawable.ic_menu_help, Feature.MENU_GF_TTN),
    GF_QR_REVIEW(R.string.menu_gf_qr_review, R.drawable.ic_menu_help, Feature.MENU_GF_QR_REVIEW),
    SELECTION_SETTINGS(R.string.menu_selection_settings, R.drawable.ic_menu_settings),
    SETTINGS(R.string.menu_settings, R.drawable.ic_menu_settings),
    UPDATE(R.string.menu_update, R.drawable.ic_menu_settings),
    DRIVER_DEV(R.string.menu_driver_dev, R.drawable.ic_menu_settings),
    SIGNOUT(R.string.menu_signout, R.drawable.ic_menu_settings);

    /** Whether the grid shows this item now; read live, like FeatureFlags. */
    fun isVisible(): Boolean = when (this) {
        // Cargo drivers write to the logist (CONTACT_US), the others to support (WRITE_US).
        WRITE_US -> !AccountManager.isGruz() && PultSettings.tabs().isNotEmpty()
        // With non-empty tabs, exactly one of WRITE_US and CONTACT_US shows, split by isGruz; with
        // empty tabs neither does.
        CONTACT_US -> AccountManager.isGruz() && PultSettings.tabs().isNotEmpty()
        GF_MOTIVATION -> PultSettings.MenuSettings.gfm.value
        OPEN_ORDERS_POOL -> PultSettings.openOrdersSetting().value
        // Shown only to users registered with the DRIVER_DEV tester role.
        DRIVER_DEV -> TesterRegistry.hasRole(TesterRegistry.UserRole.DRIVER_DEV)
        else -> feature == null || FeatureFlags.isEnabled(feature)
    }
}
