package unnamed

import androidx.annotation.StringRes
import ru.seltetia.android.pult.R

/**
 * The groups the auto-assign screen sorts tariffs into (MenuBuilder.mapCategory), listed in this
 * order, each under its title.
 */
enum class TariffGroup(@StringRes val titleRes: Int) {
    MAIN(R.string.tariff_group_main),
    PREMIUM(R.string.tariff_group_premium),
    KIDS(R.string.tariff_group_kids),
    FOR_BUSINESS(R.string.tariff_group_for_business),
    INTERCITY(R.string.tariff_group_intercity),
    DELIVERY(R.string.tariff_group_delivery),
    CARGO_TAXI(R.string.tariff_group_cargo_taxi),
    VANS(R.string.tariff_group_vans),
    MOVERS(R.string.tariff_group_movers)
}
