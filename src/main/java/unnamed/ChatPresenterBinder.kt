/*
 * One-method contract that receives a ChatPresenter to inject into.
 */
package unnamed

import ru.seltetia.android.pult.ui.screens.chat.ChatPresenter

interface ChatPresenterBinder {
    fun inject(presenter: ChatPresenter)
}
