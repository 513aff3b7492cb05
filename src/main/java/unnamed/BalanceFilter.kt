package unnamed

import ru.seltetia.android.pult.R

/**
 * What a balance line is (the balance screen filters by it); description holds the string resource
 * id of the filter label.
 */
enum class BalanceFilter(val description: Int) {
    DEFAULT(R.string.balance_filter_trips),
    ORDER(R.string.balance_filter_orders),
    REFILL(R.string.balance_filter_income),
    WRITE_OFF(R.string.balance_filter_outcome)
}
