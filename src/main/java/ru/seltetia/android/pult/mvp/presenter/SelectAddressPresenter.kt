/*
 * Presenter for address selection; restoring saved state and handling a chosen GeoPoint both have
 * empty bodies and change nothing.
 */
package ru.seltetia.android.pult.mvp.presenter

import android.content.Intent
import android.os.Bundle
import moxy.InjectViewState
import moxy.MvpPresenter
import unnamed.GeoPoint

@InjectViewState
class SelectAddressPresenter : MvpPresenter<SelectAddressView>() {
    fun restoreState(savedInstanceState: Bundle?, intent: Intent?) {

    }

    fun onPositionSelected(position: GeoPoint) {

    }
}
