package unnamed

import java.util.Calendar

import ru.seltetia.android.pult.mvp.presenter.BalancePresenter

/**
 * Open and read-only; values are stored as given, with no cross-check between the balances.
 */
internal open class BalanceOperation(val type: BalancePresenter.BalanceFilter, val operation_date: Calendar,
								 val amount: Int, val new_balance: Int, val prev_balance: Int) {

}
