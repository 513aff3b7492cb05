/*
 * Shows a driver profile menu as a list and handles taps: editing the second phone, changing car
 * or changing partner. Items come from the hosting DriverProfileActivity for the profileType in
 * the arguments. The phone edit sends a request whose result arrives through TransactionCallbacks.
 * The fragment registers for SET_DRIVER_PHONE2 in onCreate and unregisters in onDestroy;
 * onResponse and onError close the loading dialog and show a toast. Dialogs and the popup menu are
 * created on first use and then reused.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.seltetia.android.pult.ui.activity.ChangePartnerActivity
import ru.seltetia.android.pult.ui.activity.DriverProfileActivity
import ru.seltetia.android.pult.ui.activity.registration.RegistrationAutoActivity

class DriverProfileFragment : BaseFragment(), TransactionCallbacks.TransactionCallback {

    private var recyclerView: RecyclerView? = null
    private var adapter: MenuAdapter? = null

    /**
     * Stays -1 when no ARG_TYPE argument is given, and is passed unchanged to the activity's
     * getItems.
     */
    private var profileType = -1
    private var popupMenu: PopupMenu? = null
    /**
     * Holds a CarSelector, created when first needed and then reused.
     */
    private var progressDialog: CarSelector? = null

    private var phoneDialog: PhoneInputDialog? = null

    private var progress: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Paired with unregister in onDestroy, so the registration covers the whole fragment
        // lifetime, including view recreation.
        TransactionCallbacks.register(this, RequestType.SET_DRIVER_PHONE2)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        profileType = arguments?.getInt(ARG_TYPE) ?: -1

        adapter = MenuAdapter(inflater.context) { this@DriverProfileFragment.onItemClick(it) }

        // The list is built in code and is itself the root view.
        recyclerView = RecyclerView(inflater.context)
        recyclerView?.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        recyclerView?.layoutManager = LinearLayoutManager(inflater.context)
        recyclerView?.adapter = adapter

        return recyclerView
    }

    override fun onDestroy() {
        super.onDestroy()

        TransactionCallbacks.unregister(this)
    }

    /**
     * Dialogs are dismissed with the view but kept for reuse. Only the popup is dropped, because
     * it is tied to an anchor view from the destroyed hierarchy.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        progressDialog?.dismissDialog()
        phoneDialog?.dismiss()

        popupMenu?.dismiss()
        popupMenu = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadDrivers()
    }

    override fun onRetry() {
        super.onRetry()

        Analytics.trackFragmentScreen(this, "DriverProfileFragment")
    }

    private fun loadDrivers() {
        // A host other than DriverProfileActivity gives an empty list.
        val activity = activity as? DriverProfileActivity
        val items = activity?.getItems(profileType) ?: emptyList()
        adapter?.setItems(items)
    }

    private fun onItemClick(view: View) {
        // getChildAdapterPosition returns -1 (NO_POSITION) for a view with no adapter position,
        // and the -1 fallback covers a missing list; the check below ignores both.
        val position = recyclerView?.getChildAdapterPosition(view) ?: -1

        if (position >= 0) {
            val item = adapter?.getItem(position)

            if (item != null) {
                if (item is MenuAdapter.PhoneItem) {
                    if (item.phoneType === MenuAdapter.PhoneType.PHONE2) {
                        // Only the PHONE2 entry can be edited; the dialog is filled with the
                        // digits of its current text.
                        showPhoneDialog(item.text.digitsOf())
                    }
                } else if (item is MenuAdapter.ActionItem) {
                    if (item.type === MenuAdapter.ActionType.CHANGE_CAR) {
                        // App types that pass containsCityType get a menu of choices; the rest go
                        // straight to the car selector.
                        if (VehicleRegistrationFields.containsCityType(AccountManager.appType)) {
                            showPopupMenu(view)
                        } else {
                            showProgress()
                        }
                    } else if (item.type === MenuAdapter.ActionType.CHANGE_PARTNER) {

                        // Changing partner is refused with an error toast while the balance is
                        // negative; a balance of zero is allowed.
                        if (AccountManager.DriverBalance.balance >= 0) {
                            startActivity(Intent(view.context, ChangePartnerActivity::class.java))
                        } else {
                            ToastHelper.showError(view.context, ErrorInfo.negativeBalance())
                        }
                    }
                }
            }
        }
    }

    private fun showProgress() {
        if (progressDialog == null) {
            val activity = activity
            if (activity != null) {
                progressDialog = CarSelector(activity)
            }
        }

        progressDialog?.show()
    }

    private fun showPhoneDialog(currentPhone: String) {
        if (phoneDialog == null) {
            val activity = context
            if (activity != null) {
                // On save, the loading dialog is shown and the request sent. The result comes back
                // in onResponse or onError.
                phoneDialog = PhoneInputDialog(activity, R.string.profile_change_phone, R.string.generic_save) { phone: String ->
                    if (progress == null) {
                        progress = LoadingDialog()
                    }

                    progress?.show(activity, R.string.phone_saving)

                    RequestSender.sendOnce(PultRequests.setDriverPhone(phone))
                }

                // Pre-selects the phone template that matches the app's country code, only when
                // the dialog is first created; with no match nothing is selected.
                val current = PhoneTemplateManager.findByCountryCode(activity, AccountManager.appType.country.code)

                if (current != null) {
                    phoneDialog?.selectTemplate(current)
                }
            }
        }

        // An empty current phone leaves whatever the dialog already holds instead of blanking it.
        if (currentPhone.isNotEmpty()) {
            phoneDialog?.setPhone(currentPhone)
        }

        phoneDialog?.show()
    }

    private fun showPopupMenu(view: View) {
        if (popupMenu == null) {
            // Created once and bound to the first anchor view. Later calls reuse it until
            // onDestroyView clears it.
            popupMenu = PopupMenu(view.context, view).apply {
                inflate(R.menu.menu_blocking_reasons)
                setOnMenuItemClickListener { item: MenuItem ->
                    val itemId = item.itemId

                    if (itemId == R.id.action_disable_driver_blocking || itemId == R.id.action_enable_driver_blocking) {
                        val intent = Intent(view.context, RegistrationAutoActivity::class.java)
                            .putExtra("EXTRA_TYPE", "TYPE_INTERNAL")

                        val driverCity = AccountManager.driverCity.toIntOrNull()
                        // A driver city that is not a number is sent as -1.
                        // EXTRA_INTERNAL_CHECK_STATUS is true only for the disable-blocking item.
                        val result = intent.putExtra("EXTRA_CITY", driverCity ?: -1)
                            .putExtra("EXTRA_CITY_TYPE", AccountManager.appType.name)
                            .putExtra("EXTRA_INTERNAL_CHECK_STATUS", item.itemId ==
                                R.id.action_disable_driver_blocking)

                        startActivity(result)
                    } else if (itemId == R.id.action_change_car_in_transport) {
                        showProgress()
                    }

                    // Returning true marks every click as handled, including ids not matched
                    // above.
                    true
                }
            }
        }

        popupMenu?.show()
    }

    override fun onResponse(type: RequestType, response: BaseResponse) {
        if (type === RequestType.SET_DRIVER_PHONE2) {
            progress?.dismissDialog()

            // Only a StatusEvent counts as success. Any other response shows its ErrorResponse
            // error, or a default error when it is not one or carries none.
            if (response is StatusEvent) {
                val context = context

                if (context != null) {
                    ToastHelper.showMessageRes(context, R.string.phone_changed, ToastHelper.ToastDuration.SHORT)
                }
            } else {
                val error = (response as? ErrorResponse)?.error ?: ErrorInfo.defaultError()

                context?.let { ToastHelper.showError(it, error) }
            }
        }
    }

    override fun onError(type: RequestType) {
        // A failed request of this type also closes the loading dialog, then shows a network
        // error.
        if (type === RequestType.SET_DRIVER_PHONE2) {
            progress?.dismissDialog()

            context?.let { ToastHelper.showError(it, ErrorInfo.networkError()) }
        }
    }

    companion object {

        const val ARG_TYPE = "ARG_TYPE"
    }
}
