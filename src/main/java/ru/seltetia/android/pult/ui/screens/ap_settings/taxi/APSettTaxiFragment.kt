/*
 * Shows the taxi order settings: a spinner of distances, a list of option categories, and two
 * toggle rows that feature flags gate. User input goes to APSettTaxiPresenter, and the
 * SettingsTaxiView callbacks mostly switch the visibility of views, open dialogs or show toasts.
 * The binding and adapters are made in onCreateView, and the binding is set to null in
 * onDestroyView, so every callback uses safe calls and does nothing while no view exists. The
 * waiting and confirm dialogs are built on first use and kept for reuse.
 */
package ru.seltetia.android.pult.ui.screens.ap_settings.taxi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView

import androidx.recyclerview.widget.LinearLayoutManager

import moxy.presenter.InjectPresenter

import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.ui.view.MMessageBox

import unnamed.AppVariant
import unnamed.AppVariant.Variant.LUULUU
import unnamed.CommonSpinnerAdapter
import unnamed.Analytics
import unnamed.BaseApSettFragment
import unnamed.ConfirmDialogBuilder
import unnamed.DetailScreenBinding
import unnamed.FeatureFlags
import unnamed.FeatureFlags.Feature.MENU_AUCTION_ORDERS
import unnamed.FeatureFlags.Feature.MENU_ILS_ORDERS
import unnamed.LoadingDialog
import unnamed.LocalizedActivity
import unnamed.NumberFormatter
import unnamed.TaxiSettingsAdapter
import unnamed.OrderSettings
import unnamed.PultSettings
import unnamed.SettingsTaxiView
import unnamed.SoundPlayer
import unnamed.ToastHelper
import unnamed.ErrorCodes

class APSettTaxiFragment : BaseApSettFragment<APSettTaxiPresenter>(), SettingsTaxiView {
    @InjectPresenter
    override lateinit var presenter: APSettTaxiPresenter

    private var binding: DetailScreenBinding? = null

    private var optionsAdapter: TaxiSettingsAdapter? = null
    private var spinnerAdapter: CommonSpinnerAdapter? = null

    private var waitDialog: LoadingDialog? = null
    private var messageBox: ConfirmDialogBuilder? = null

    override fun showItems(items: List<Int>) {
        // Each distance is turned into display text by NumberFormatter.formatDistance, so the
        // spinner positions match the indexes of the given list.
        spinnerAdapter?.setItems(items.map { item -> NumberFormatter.formatDistance(requireContext(), item) })
        spinnerAdapter?.notifyDataSetChanged()
    }

    override fun selectPosition(position: Int) {
        val selected = binding?.spinner?.selectedItemPosition ?: AdapterView.INVALID_POSITION
        // Skips negative positions and the row already selected; with no binding, selected is
        // INVALID_POSITION and the setSelection call does nothing.
        if (position >= 0 && selected != position) {
            binding?.spinner?.setSelection(position)
        }
    }

    override fun showSettings(settings: OrderSettings) {
        optionsAdapter?.updateItems(settings)
        optionsAdapter?.notifyDataSetChanged()
    }

    override fun onAction() {
        presenter.onSaveClicked()
    }

    override fun onOptionsSaved(typeId: Int, selection: Map<Int, Boolean>) {
        presenter.updateTypeSelection(typeId, selection)
    }

    override fun showSavingProgress() {
        if (waitDialog == null) {
            waitDialog = LoadingDialog()
        }
        waitDialog?.show(requireActivity(), getString(R.string.saving_wait))
    }

    override fun hideSavingProgress() {
        waitDialog?.dismissDialog()
    }

    /**
     * The completion is not run here; it is passed to the presenter.
     */
    override fun confirmAndRun(completion: () -> Unit) {
        presenter.setCompletionListener(completion)
    }

    override fun showPrompt() {
        if (messageBox == null) {
            messageBox = ConfirmDialogBuilder(requireActivity())
        }
        // Confirming the box saves in the same way as the action button.
        messageBox?.show { presenter.onSaveClicked() }
    }

    /**
     * No view changes here; the call only asks the presenter to enable a forced refresh.
     */
    override fun showLoading2() {
        presenter.enableForceRefresh()
    }

    /**
     * Hides the top panel and then puts the presenter into edit mode.
     */
    override fun hideLoading2() {
        binding?.topPanel?.visibility = View.GONE
        presenter.enterEditMode()
    }

    override fun setSaveVisible(visible: Boolean) {
        binding?.secondarySwitch?.setChecked(visible)
    }

    override fun setLoadVisible(visible: Boolean) {
        binding?.primarySwitch?.setChecked(visible)
    }

    override fun showLoadingProgress() {
        binding?.progressView?.visibility = View.VISIBLE
    }

    override fun hideLoadingProgress() {
        binding?.progressView?.visibility = View.GONE
    }

    override fun showRadiusSelection() {
        binding?.titleText?.visibility = View.VISIBLE
        binding?.bottomPanel?.visibility = View.VISIBLE
    }

    override fun hideRadiusSelection() {
        binding?.titleText?.visibility = View.GONE
        binding?.bottomPanel?.visibility = View.GONE
    }

    /**
     * Finishes the host activity when it is a LocalizedActivity; any other host is left alone.
     */
    override fun hideKeyboard() {
        (activity as? LocalizedActivity)?.finish()
    }

    override fun showContent() {
        binding?.scrollView?.visibility = View.VISIBLE
    }

    override fun hideContent() {
        binding?.scrollView?.visibility = View.GONE
    }

    override fun showError(error: ErrorCodes.ErrorInfo) {
        ToastHelper.showError(requireContext(), error)
    }

    override fun showMessageBox() {
        binding?.messageBox?.showState(MMessageBox.MessageState.CONNECTION_ERROR)
    }

    /**
     * Shows a short toast with the feature_is_disabled string, and nothing when the fragment has
     * no activity.
     */
    override fun reloadContent() {
        activity?.let {
            ToastHelper.showMessageRes(it, R.string.feature_is_disabled, ToastHelper.ToastDuration.SHORT)
        }
    }

    override fun hideMessageBox() {
        binding?.messageBox?.dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = DetailScreenBinding.inflate(inflater, container, false)
        this.binding = binding

        val spinnerAdapter = CommonSpinnerAdapter(inflater.context)
        this.spinnerAdapter = spinnerAdapter
        binding.spinner.adapter = spinnerAdapter
        // Every spinner selection is passed to the presenter by position.
        binding.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                presenter.selectDefaultAt(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        // The ILS row is shown and clickable only when its flag is on.
        if (FeatureFlags.isEnabled(MENU_ILS_ORDERS)) {
            binding.bodyContainer.visibility = View.VISIBLE
            binding.bodyContainer.setOnClickListener { presenter.toggleIlsOrders() }
        } else {
            binding.bodyContainer.visibility = View.GONE
        }
        // The auction row needs its flag on, the saved auction option off, and an app variant
        // other than LUULUU.
        if (FeatureFlags.isEnabled(MENU_AUCTION_ORDERS) && !PultSettings.OptionSettings.getAuction().value && AppVariant.variant != LUULUU) {
            binding.headerContainer.visibility = View.VISIBLE
            binding.headerContainer.setOnClickListener { presenter.toggleAuctionOrders() }
        } else {
            binding.headerContainer.visibility = View.GONE
        }

        // Nested scrolling is turned off so the list scrolls together with its scrolling parent.
        binding.list.isNestedScrollingEnabled = false
        binding.list.layoutManager = LinearLayoutManager(inflater.context)
        // The adapter reports each option change as a category and selection, which go straight to
        // the presenter.
        optionsAdapter = TaxiSettingsAdapter(inflater.context) { category, s -> presenter.onOptionSelected2(category, s) }
        binding.list.adapter = optionsAdapter
        // The message box's action button reloads the settings.
        binding.messageBox.setOnActionClick { presenter.reloadSettings() }

        return binding.rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        // The dialog objects are kept after dismissal, so a new view reuses them.
        waitDialog?.dismissDialog()
        messageBox?.dismiss()
    }

    override fun onRetry() {
        super.onRetry()
        // The screen is tracked for analytics under the fragment's class name on each retry.
        Analytics.trackFragmentScreen(this, "APSettTaxiFragment")
    }

    enum class Category {
        OPTIONS,
        CAR_CLASSES
    }
}
