/*
 * Connects the fragment's @InjectPresenter field to Moxy: getPresenterFields reports the single
 * field, providePresenter creates a new PoolChecklistOrdersPresenter, and bind stores the
 * presenter Moxy supplies into target.presenter.
 */
package ru.seltetia.android.pult.ui.fragment.pools

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.pools.PoolChecklistOrdersPresenter

class `PoolChecklistOrdersFragment$$PresentersBinder` : PresenterBinder<PoolChecklistOrdersFragment>() {
    override fun getPresenterFields(): MutableList<PresenterField<in PoolChecklistOrdersFragment>> {
        // A capacity of 1 matches the one annotated field.
        val presenters = ArrayList<PresenterField<in PoolChecklistOrdersFragment>>(1)

        presenters.add(PresenterFieldBinding())

        return presenters
    }

    /**
     * The name "presenter" matches the fragment's field.
     */
    inner class PresenterFieldBinding : PresenterField<PoolChecklistOrdersFragment>("presenter",
                                                                                    null,
                                                                                    PoolChecklistOrdersPresenter::class.java) {
        override fun bind(target: PoolChecklistOrdersFragment, presenter: MvpPresenter<*>) {
            // The cast holds for presenters made by providePresenter below.
            target.presenter = presenter as PoolChecklistOrdersPresenter
        }

        override fun providePresenter(target: PoolChecklistOrdersFragment): MvpPresenter<*> {
            return PoolChecklistOrdersPresenter()
        }
    }
}
