/*
 * Settings fragment base whose subclasses supply a second loading indicator and a confirm-then-run
 * step.
 */
package unnamed

import ru.seltetia.android.pult.ui.screens.ap_settings.common.APSettBasePresenter

abstract class BaseApSettFragment<P : APSettBasePresenter<*>> : AbstractSettingsFragment<P>() {

    abstract fun showLoading2()
    abstract fun hideLoading2()

    abstract fun confirmAndRun(callback: () -> Unit)

}
