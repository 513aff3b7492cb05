package ru.seltetia.android.pult.ui.dialog

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.BookOrderPresenter

/**
 * Wires the "presenter" field of BookOrderDialog to a BookOrderPresenter.
 */
class `BookOrderDialog$$PresentersBinder` : PresenterBinder<BookOrderDialog>() {
    inner class PresenterFieldBinder : PresenterField<BookOrderDialog>("presenter", null, BookOrderPresenter::class.java) {
        override fun bind(target: BookOrderDialog, presenter: MvpPresenter<*>) {
            target.presenter = presenter as BookOrderPresenter
        }

        override fun providePresenter(target: BookOrderDialog): MvpPresenter<*> = BookOrderPresenter()
    }

    override fun getPresenterFields(): List<PresenterField<in BookOrderDialog>> = listOf(PresenterFieldBinder())
}
