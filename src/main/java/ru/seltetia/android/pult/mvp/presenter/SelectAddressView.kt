package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView

/** The view of SelectAddressPresenter; the presenter tells it nothing yet. */
interface SelectAddressView : MvpView
