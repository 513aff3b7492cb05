package ru.seltetia.android.pult.mvp.presenter

import moxy.InjectViewState
import moxy.MvpPresenter
import unnamed.ErrorCodes
import unnamed.MotivationManager
import unnamed.NewMotivationView

@InjectViewState
class NewMotivationPresenter : MvpPresenter<NewMotivationView>(), MotivationManager.MotivationListener {

    override fun onRefreshStarted() {
        viewState.showMessageBox()
        viewState.showProgress()
    }

    fun loadData() {
        if (MotivationManager.isCacheValid()) {
            onSuccess(MotivationManager.getData())
        } else {
            // A false result means no request was started, so the empty state is shown at once.
            // Otherwise data arrives through onSuccess.
            if (!MotivationManager.refresh(true)) {
                onSuccess(null)
            }
        }
    }

    override fun onError(errorInfo: ErrorCodes.ErrorInfo?) {
        viewState.hideProgress()
        viewState.resetMessageBox()
        if (errorInfo != null) {
            viewState.showError(errorInfo)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        MotivationManager.unregister(this)
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // The listener is registered before loadData so that a started request can call back here.
        MotivationManager.register(this)
        loadData()
    }

    override fun onSuccess(data: MotivationManager.MotivationData?) {
        // Blacklist check
        if (data != null && MotivationManager.getFlag()) {
            viewState.showBlackListError()
        } else {
            viewState.hideBlackListError()
        }

        viewState.hideProgress()
        if (data == null || data.getAll().isEmpty()) {
            viewState.hideMessageBox()
        } else {
            viewState.showMessageBox()

            val workingPlans = data.getWorking()
            // Plans of getAll() with no id, or whose id is absent from workingPlans, are kept. For example,
            // workingPlans {a} and getAll() {a, b, no id} give {b, no id}.
            val filteredPlans = ArrayList(data.getAll()).filter { it.getId().isNullOrEmpty() || workingPlans.find { pl -> pl.getId() == it.getId() } == null}
            viewState.setData(workingPlans, filteredPlans)
        }
    }

    fun reload() {
        loadData()
    }
}
