/*
 * Builds the cargo settings screen and sends input from its spinners, toggles, buttons and option
 * list to APSettGruzPresenter, which updates the screen back through the SettingsGruzView methods.
 * The view binding exists only between onCreateView and onDestroyView, so every view call goes
 * through binding?. and does nothing once the view is gone. The loading and confirm dialogs are
 * created on first use and then reused. Address picking runs from showAddress through
 * addressLauncher to onAddressPicked and back to the presenter.
 */
package ru.seltetia.android.pult.ui.screens.ap_settings.gruz

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.AdapterView.OnItemSelectedListener
import android.widget.CompoundButton
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import kotlin.math.min
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.ui.activity.FindAddressManuallyActivity
import ru.seltetia.android.pult.ui.view.MMessageBox
import unnamed.AbstractSettingsFragment
import unnamed.AccountManager
import unnamed.DriverHome
import unnamed.Analytics
import unnamed.CommonSpinnerAdapter
import unnamed.ConfirmDialogBuilder
import unnamed.CarClassModel
import unnamed.ErrorCodes
import unnamed.FeatureFlags
import unnamed.SoundPlayer
import unnamed.FragmentApSettGruzBinding
import unnamed.LoadingDialog
import unnamed.NumberFormatter
import unnamed.TaxiSettingsAdapter
import unnamed.OrderSettings
import unnamed.PultSettings
import unnamed.RealtimeSettingsManager
import unnamed.SettingsGruzView
import unnamed.ToastHelper

class APSettGruzFragment : AbstractSettingsFragment<APSettGruzPresenter>(), SettingsGruzView {
    @InjectPresenter
    override lateinit var presenter: APSettGruzPresenter

    private var progressDialog: LoadingDialog? = null
    private var dialog: ConfirmDialogBuilder? = null
    private var adapter: TaxiSettingsAdapter? = null
    private var spinnerAdapter: CommonSpinnerAdapter? = null
    private var binding: FragmentApSettGruzBinding? = null
    /**
     * Registered in a field initializer because the Activity Result API requires registration
     * before the fragment is created; registering later throws IllegalStateException.
     */
    private val addressLauncher: ActivityResultLauncher<FindAddressManuallyActivity.SearchInput?> =
        registerForActivityResult(FindAddressManuallyActivity.MapResultContract()) { address ->
            onAddressPicked(address)
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentApSettGruzBinding.inflate(inflater, container, false)

        // This adapter's items come from showItems, so a spinner position is an index into the
        // list the presenter last passed there.
        spinnerAdapter = CommonSpinnerAdapter(inflater.context)
        binding?.radiusSpinner?.adapter = spinnerAdapter
        binding?.radiusSpinner?.onItemSelectedListener =
            object : OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    presenter.selectDefaultAt(position)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }


        // Items run from 0 to max inclusive, so position equals the number of loaders; with max =
        // 2 the spinner shows "0", "1" and "2".
        val max = loadersCount()
        val loadersAdapter = CommonSpinnerAdapter(inflater.context)
        loadersAdapter.setItems((0..max).map { it.toString() })
        binding?.loadersCountSpinner?.adapter = loadersAdapter
        // Setting isChecked in code, as setCheckedState does, also fires this listener when the
        // state changes, so the presenter is told again.
        binding?.optionTwoToggle?.setOnCheckedChangeListener { buttonView, isChecked ->
            onFirstToggleChanged(
                buttonView,
                isChecked
            )
        }
        binding?.optionOneToggle?.setOnCheckedChangeListener { buttonView, isChecked ->
            onSecondToggleChanged(
                buttonView,
                isChecked
            )
        }
        binding?.loadersCountSpinner?.onItemSelectedListener = object : OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                presenter.setSelectedPosition(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        // The message box shows only the connection error state (showMessage), and its action
        // retries by reloading the settings.
        binding?.messageBox?.setOnActionClick { presenter.loadSettings() }
        // Each order button is shown and wired only when its feature flag is on; otherwise it is
        // removed from layout with GONE.
        if (FeatureFlags.isEnabled(FeatureFlags.Feature.MENU_ILS_ORDERS)) {
            binding?.ordersButton?.visibility = View.VISIBLE
            binding?.ordersButton?.setOnClickListener { view: View? -> onOrdersClick(view!!) }
        } else {
            binding?.ordersButton?.visibility = View.GONE
        }
        if (FeatureFlags.isEnabled(FeatureFlags.Feature.MENU_AUCTION_ORDERS)) {
            binding?.auctionButton?.visibility = View.VISIBLE
            binding?.auctionButton?.setOnClickListener { view: View? -> onAuctionClick(view!!) }
        } else {
            binding?.auctionButton?.visibility = View.GONE
        }
        binding?.editAddressButton?.setOnClickListener { view: View? -> onEditAddressClick(view!!) }
        binding?.optionsList?.isNestedScrollingEnabled = false
        binding?.optionsList?.setLayoutManager(LinearLayoutManager(inflater.context))
        // Taps in the option list reach the presenter as a category and item id pair.
        adapter = TaxiSettingsAdapter(inflater.context) { category, id ->
            presenter.onOptionChosen(
                category,
                id
            )
        }
        binding?.optionsList?.setAdapter(adapter)

        // Testers get an extra long-click action on the edit address button
        if (RealtimeSettingsManager.TesterRegistry.hasRole(
                RealtimeSettingsManager.TesterRegistry.UserRole.TESTER
            )
        ) {
            binding?.editAddressButton?.setOnLongClickListener { v: View? ->
                onTesterLongClick(v!!)
            }
        }

        return binding?.getRoot()
    }

    /**
     * Clearing binding turns later presenter callbacks into no-ops. Both dialogs are dismissed so
     * they do not stay on screen after the view is gone, but their references are kept for reuse.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        if (progressDialog != null) {
            progressDialog!!.dismissDialog()
        }
        if (dialog != null) {
            dialog!!.dismiss()
        }
    }

    override fun onRetry() {
        super.onRetry()
        Analytics.trackFragmentScreen(this, "APSettGruzFragment")
    }

    override fun showLoading() {
        binding?.loadingView?.visibility = View.VISIBLE
    }

    override fun showContent() {
        binding?.contentView?.visibility = View.VISIBLE
    }

    override fun hideContent() {
        binding?.contentView?.visibility = View.GONE
    }

    override fun hideLoading() {
        binding?.loadingView?.visibility = View.GONE
    }

    override fun showMessage() {
        binding?.messageBox?.showState(MMessageBox.MessageState.CONNECTION_ERROR)
    }

    override fun hideMessage() {
        binding?.messageBox?.dismiss()
    }

    /**
     * A null text means no address is set, so placeholder strings replace both the value and its
     * label.
     */
    override fun setAddressText(text: String?) {
        if (text != null) {
            binding?.addressText?.setText(text)
            binding?.addressLabel?.setText(R.string.address_hint)
        } else {
            binding?.addressText?.setText(R.string.select_address)
            binding?.addressLabel?.setText(R.string.address_hint_empty)
        }
    }

    override fun setCheckedState(isChecked: Boolean) {
        binding?.optionTwoToggle?.isChecked = isChecked
    }

    override fun setCargoEnabled(isChecked: Boolean) {
        binding?.cargoSwitch?.isChecked = isChecked
    }

    override fun setAutoCallEnabled(isChecked: Boolean) {
        binding?.autoCallSwitch?.isChecked = isChecked
    }

    override fun setDoorToDoor(isChecked: Boolean) {
        binding?.optionOneToggle?.isChecked = isChecked
    }

    /**
     * The loader, address content and edit button are shown together, and hideHomeAddress hides
     * the same three.
     */
    override fun showHomeAddressLoading() {
        binding?.homeAddressLoader?.visibility = View.VISIBLE
        binding?.homeAddressContent?.visibility = View.VISIBLE
        binding?.editAddressButton?.visibility = View.VISIBLE
    }

    override fun hideHomeAddress() {
        binding?.homeAddressLoader?.visibility = View.GONE
        binding?.homeAddressContent?.visibility = View.GONE
        binding?.editAddressButton?.visibility = View.GONE
    }

    /**
     * Negative indexes are ignored. Selection changes only when it differs from the current one,
     * which is -1 without a binding, so no repeat selectDefaultAt callback is triggered.
     */
    override fun selectIndex(index: Int) {
        val spinnerAdapter = binding?.radiusSpinner?.selectedItemPosition ?: -1
        if (index >= 0) {
            if (spinnerAdapter != index) {
                binding?.radiusSpinner?.setSelection(index)
            }
        }
    }

    /**
     * Confirming the dialog saves the settings through the presenter.
     */
    override fun openAddressPicker() {
        if (dialog == null) {
            dialog = ConfirmDialogBuilder(requireContext())
        }
        dialog?.show({ presenter.saveSettings() })
    }

    override fun onAction() {
        presenter.saveSettings()
    }

    /**
     * Each call reuses the same LoadingDialog and shows it with the saving message.
     */
    override fun showSavingProgress() {
        if (progressDialog == null) {
            progressDialog = LoadingDialog()
        }
        progressDialog?.show(requireContext(), getString(R.string.saving_wait))
    }

    override fun hideSavingProgress() {
        if (progressDialog != null) {
            progressDialog!!.dismissDialog()
        }
    }

    /**
     * Shows a toast with a short vibration, then leaves the screen through the back dispatcher.
     * Does nothing when the fragment is detached.
     */
    override fun closeScreen() {
        val activity: FragmentActivity? = getActivity()
        if (activity != null) {
            ToastHelper.showMessageRes(
                activity, R.string.ap_settings_saved,
                vibro = SoundPlayer.VibrationPattern.SHORT
            )
            activity.onBackPressedDispatcher.onBackPressed()
        }
    }

    /**
     * The picker receives a title and the current home address, and its result comes back through
     * addressLauncher.
     */
    override fun showAddress(address: DriverHome?) {
        addressLauncher.launch(
            FindAddressManuallyActivity.SearchInput(
                this.getString(R.string.ap_home_address),
                address
            )
        )
    }

    override fun showRadiusSelection() {
        binding?.radiusLabel?.visibility = View.VISIBLE
        binding?.radiusSpinner?.visibility = View.VISIBLE
    }

    override fun hideRadiusSelection() {
        binding?.radiusLabel?.visibility = View.GONE
        binding?.radiusSpinner?.visibility = View.GONE
    }

    /**
     * Each integer radius is formatted as a distance string and order is kept, so positions still
     * match the presenter's list.
     */
    override fun showItems(items: List<Int>) {
        if (spinnerAdapter != null) {
            spinnerAdapter?.setItems(
                items.map { v ->
                    NumberFormatter.formatDistance(
                        requireContext(),
                        v
                    )
                }
            )
        }
        spinnerAdapter?.notifyDataSetChanged()
    }

    /**
     * Clamps to the last item. With max = 2 there are 3 items, so position 5 becomes 2, and the
     * presenter is told 2 so its state matches the spinner. Without a binding or adapter, count is
     * -1 and nothing happens.
     */
    override fun showPosition(position: Int) {
        val spinnerAdapter = binding?.loadersCountSpinner?.adapter as? CommonSpinnerAdapter
        val count = spinnerAdapter?.getCount() ?: -1
        if (count >= 0) {
            if (position >= count) {
                val endPos = count - 1
                presenter.setSelectedPosition(endPos)
                binding?.loadersCountSpinner?.setSelection(endPos)
            } else {
                binding?.loadersCountSpinner?.setSelection(position)
            }
        }
    }

    override fun showErrorState(data: ErrorCodes.ErrorInfo) {
        ToastHelper.showError(requireContext(), data)
    }

    /**
     * Replaces all option items and refreshes the whole list.
     */
    override fun showSettings(settings: OrderSettings) {
        adapter?.updateItems(settings)
        adapter?.notifyDataSetChanged()
    }

    override fun onOptionsSaved(tariffId: Int, optionsMap: Map<Int, Boolean>) {
        presenter.onOptionsChecked(tariffId, optionsMap)
    }

    private fun onFirstToggleChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        presenter.setOptionTwoChecked(isChecked)
    }

    private fun onSecondToggleChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        presenter.setOptionOneChecked(isChecked)
    }

    private fun onOrdersClick(v: View) {
        presenter.onRetryClicked()
    }

    private fun onAuctionClick(v: View) {
        presenter.refreshAuctionOrders()
    }

    private fun onEditAddressClick(v: View) {
        presenter.clearBanner()
    }

    /**
     * Returning true consumes the long click, so the normal click handler does not also run.
     */
    private fun onTesterLongClick(v: View): Boolean {
        presenter.resetLocation()
        return true
    }

    private fun onAddressPicked(address: DriverHome?) {
        presenter.onAddressSelected(address)
    }

    companion object {
        /**
         * Uses the passenger count of the city car class whose id equals the account's auto type.
         * Defaults to 2 when the list is null or has no match, and caps the result at 15: a count
         * of 20 gives 15, which means 16 spinner items.
         */
        fun loadersCount(): Int {
            val type = AccountManager.autoType
            val orders: List<CarClassModel>? =
                PultSettings.cityOrders
            var amount = 2
            if (orders != null) {
                val match = orders.stream().filter { o: CarClassModel ->
                    o.id == type
                }.findFirst()
                if (match.isPresent) {
                    amount = match.get().passengers
                }
            }
            return min(amount, 15)
        }
    }
}
