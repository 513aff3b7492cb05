/*
 * Drives the order form from CreateOrderPresenter. Point taps, dragging, switches and send become
 * presenter calls. The presenter answers through CreateOrderView, which fills adapters, texts,
 * visibility and progress, or opens the address, car type, requirements and payment screens, each
 * under its own request code. Every result from those screens goes back unfiltered through
 * onActivityResultHandled. The addresses field holds the same AddressItem objects the presenter
 * passed to setAddresses, so a removal edits an item in place and then asks the presenter to
 * refresh. The dialog field keeps at most one dialog open.
 */
package ru.seltetia.android.pult.ui.activity.create_order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.CreateOrderPresenter
import ru.seltetia.android.pult.ui.activity.FindAddressManuallyActivity
import unnamed.ActivityCreateOrderBinding
import unnamed.ConfirmDialog
import unnamed.CreateOrderView
import unnamed.DragStartListener
import unnamed.DraggableAdapter
import unnamed.DraggableViewHolder
import unnamed.DriverHome
import unnamed.ErrorCodes
import unnamed.NumberFormatter
import unnamed.OrderOptionsAdapter
import unnamed.PaymentType
import unnamed.PultSettings
import unnamed.RouteListAdapter
import unnamed.TariffType
import unnamed.ThemedActivity
import unnamed.ToastHelper

/**
 * Creates an order, or edits one (EXTRA_TYPE TYPE_EDIT_ORDER with EXTRA_EDITING_ORDER): its points
 * (searched, reordered by dragging, removed), car type, requirements and payment, the price the
 * server reckons for them, and the client's phone; then sends it.
 */
class CreateOrderActivity : ThemedActivity(), CreateOrderView, DragStartListener {

    companion object {
        /**
         * The activity never checks these codes; the presenter gets them all in
         * onActivityResultHandled.
         */
        private const val REQUEST_ADD_ADDRESS = 270
        private const val REQUEST_EDIT_ADDRESS = 271
        private const val REQUEST_TYPE_AUTO = 234
        private const val REQUEST_REQUIREMENTS = 235
        private const val REQUEST_PAYMENT = 236
    }

    @InjectPresenter
    lateinit var presenter: CreateOrderPresenter

    private lateinit var binding: ActivityCreateOrderBinding
    private lateinit var routeAdapter: RouteListAdapter
    private lateinit var optionsAdapter: OrderOptionsAdapter
    /**
     * The last list from setAddresses, empty until the first one; a removal before that only
     * triggers a refresh.
     */
    private var addresses: List<CreateOrderPresenter.AddressItem> = emptyList()
    /**
     * Each dialog method dismisses the previous dialog before building a new one, and onDestroy
     * dismisses the last.
     */
    private var dialog: ConfirmDialog? = null

    /**
     * Built with the activity but attached to the route list only in onCreate; only up and down
     * drags are allowed.
     */
    private val touchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
        // Swipe flags are 0, so swiping never triggers onSwiped.
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
            makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)

        override fun isLongPressDragEnabled(): Boolean = false

        // The move counts only when the adapter is a DraggableAdapter whose onItemMove returns
        // true; any other adapter refuses it.
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean =
            (recyclerView.adapter as? DraggableAdapter)?.onItemMove(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition) == true

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            (binding.routeList.adapter as? DraggableAdapter)?.onItemDismiss(viewHolder.bindingAdapterPosition)
        }

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            // The holder is told it was picked up on any non-idle state, and clearView tells it
            // when it is let go.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) (viewHolder as? DraggableViewHolder)?.onItemSelected()
            super.onSelectedChanged(viewHolder, actionState)
        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            // super.clearView runs before the holder's own reset.
            super.clearView(recyclerView, viewHolder)
            (viewHolder as? DraggableViewHolder)?.onItemClear()
        }
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCreateOrderBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.setTitle(R.string.create_order_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Each click handler maps the view to its adapter position and drops clicks without one;
        // the last argument makes this activity the drag listener.
        routeAdapter = RouteListAdapter(this,
            { view -> position(view)?.let { presenter.onAddressClicked(it) } },
            { view -> position(view)?.let { presenter.setCurrentLocationAsFirst(this, it) } },
            { view -> position(view)?.let { removeAddress(it) } },
            this)
        binding.routeList.layoutManager = LinearLayoutManager(this)
        binding.routeList.adapter = routeAdapter
        touchHelper.attachToRecyclerView(binding.routeList)

        optionsAdapter = OrderOptionsAdapter(this) { view ->
            val position = binding.optionsList.getChildAdapterPosition(view)
            optionsAdapter.getOption(position)?.let { presenter.onOptionClicked(it) }
        }
        binding.optionsList.layoutManager = LinearLayoutManager(this)
        binding.optionsList.adapter = optionsAdapter

        binding.addAddressButton.setOnClickListener { presenter.updateCounter() }
        // The listeners on both switches fire when setUseTaximeterChecked or setOneAddressChecked
        // changes the state as well, so each such change is reported back to the presenter.
        binding.useTaximeterSwitch.setOnCheckedChangeListener { _, checked -> presenter.setUseTaximeter(checked) }
        binding.oneAddressSwitch.setOnCheckedChangeListener { _, checked -> presenter.setTaximeterByA(checked) }
        binding.priceErrorText.setOnClickListener { presenter.repeatCalculating() }
        binding.loadErrorText.setOnClickListener { presenter.reloadOrder() }
        // The phone text is read at the tap; in edit mode the field is hidden, but its text is
        // still sent.
        binding.sendButton.setOnClickListener { presenter.onClientPhoneEntered(binding.phoneInput.text.toString()) }

        // Runs after every listener and adapter is in place, so the presenter's first view calls
        // find the screen ready.
        presenter.start(this, intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        dialog?.dismiss()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * None of the results is handled here; every code and result, cancelled ones included, goes to
     * the presenter.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter.onActivityResultHandled(requestCode, resultCode, data)
    }

    /**
     * NO_POSITION (-1), which a view no longer bound gives, becomes null, so the callers skip the
     * click.
     */
    private fun position(view: View): Int? = binding.routeList.getChildAdapterPosition(view).takeIf { it >= 0 }

    /** A removed point leaves an empty slot, which the presenter drops while more than two remain. */
    private fun removeAddress(position: Int) {
        // getOrNull ignores a position outside the list, but the refresh still runs.
        addresses.getOrNull(position)?.address = null
        presenter.refreshAddresses()
    }

    // [DragStartListener]
    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
        // The only way a drag starts, because long-press dragging is off in the callback.
        touchHelper.startDrag(viewHolder)
    }

    override fun onMove(fromPosition: Int, toPosition: Int) {
        // Each step of a drag hands both adapter positions to the presenter, which owns the order
        // of the points.
        presenter.moveAddress(fromPosition, toPosition)
    }

    // [CreateOrderView]
    override fun setCurrentType(mode: CreateOrderPresenter.Mode, scope: CreateOrderPresenter.OrderScope) {
        // EDIT mode changes the title and the send label and hides the phone field; any other mode
        // gets the texts for creating an order.
        supportActionBar?.setTitle(if (mode == CreateOrderPresenter.Mode.EDIT) R.string.create_order_edit_title else R.string.create_order_title)
        binding.sendButton.set_text(if (mode == CreateOrderPresenter.Mode.EDIT) R.string.details_save else R.string.send_taxi)
        binding.phoneInput.visibility = if (mode == CreateOrderPresenter.Mode.EDIT) View.GONE else View.VISIBLE
        routeAdapter.setTypeAndEditMode(mode, scope)
    }

    override fun setAddresses(addresses: List<CreateOrderPresenter.AddressItem>) {
        this.addresses = addresses
        routeAdapter.setRoutes(addresses)
        // The whole list is redrawn without move animations, while swapRouteItems and
        // refreshRouteItem notify one change at a time.
        routeAdapter.notifyDataSetChanged()
    }

    override fun setOptions(options: List<CreateOrderPresenter.OptionItem>) {
        optionsAdapter.setOptions(options)
    }

    override fun setOrderPrice(price: Int, type: TariffType) {
        // The tariff type decides whether the price is marked as approximate.
        binding.priceText.text = NumberFormatter.Price(price).withApproximation(type).toDisplayString()
    }

    override fun onPriceStateChanged(state: CreateOrderPresenter.PriceStatus) {
        binding.priceProgress.visibility = if (state == CreateOrderPresenter.PriceStatus.IN_PROGRESS) View.VISIBLE else View.GONE
        // INVISIBLE keeps the price's space in the layout while it loads or fails; only OK shows
        // the price.
        binding.priceText.visibility = if (state == CreateOrderPresenter.PriceStatus.OK) View.VISIBLE else View.INVISIBLE
    }

    override fun renameAddToAddLocation() {
        binding.addAddressButton.set_text(R.string.create_order_add_location)
    }

    override fun showEditingSuccess() {
        ToastHelper.showMessageRes(this, R.string.create_order_edited)
        // RESULT_OK tells the caller the edit was saved.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun showReloadOrderError() {
        binding.priceText.visibility = View.VISIBLE
        // Shows the text whatever the price status is, so the unavailable note is seen.
        binding.priceText.setText(R.string.create_order_price_unavailable)
    }

    override fun setUseTaximeterChecked(checked: Boolean) {
        binding.useTaximeterSwitch.isChecked = checked
    }

    override fun setOneAddressChecked(checked: Boolean) {
        binding.oneAddressSwitch.isChecked = checked
    }

    override fun closeScreen(closeReason: ErrorCodes.ErrorInfo?) {
        // A null reason closes the screen without a toast.
        closeReason?.let { ToastHelper.showError(this, it) }
        finish()
    }

    override fun showFullscreenProgress() {
        binding.fullscreenProgress.visibility = View.VISIBLE
    }

    override fun hideFullscreenProgress() {
        binding.fullscreenProgress.visibility = View.GONE
    }

    override fun showAddOrderProgress() {
        binding.sendButton.setLoading(true)
    }

    override fun hideAddOrderProgress() {
        binding.sendButton.setLoading(false)
    }

    override fun showAddOrderError() {
        binding.sendErrorText.visibility = View.VISIBLE
    }

    override fun hideAddOrderError() {
        binding.sendErrorText.visibility = View.GONE
    }

    override fun showCalculatingError() {
        binding.priceErrorText.visibility = View.VISIBLE
    }

    override fun hideCalculatingError() {
        binding.priceErrorText.visibility = View.GONE
    }

    override fun dismissCalculatingError() {
        binding.priceErrorText.visibility = View.GONE
    }

    override fun showUseTaximeterCheck() {
        binding.useTaximeterSwitch.visibility = View.VISIBLE
    }

    override fun hideUseTaximeterCheck() {
        binding.useTaximeterSwitch.visibility = View.GONE
    }

    override fun showOneAddressCheck() {
        binding.oneAddressSwitch.visibility = View.VISIBLE
    }

    override fun hideOneAddressCheck() {
        binding.oneAddressSwitch.visibility = View.GONE
    }

    override fun showLoadOrderError() {
        binding.loadErrorText.visibility = View.VISIBLE
    }

    override fun hideLoadOrderError() {
        binding.loadErrorText.visibility = View.GONE
    }

    override fun showAddAddressProgress() {
        binding.addAddressButton.setLoading(true)
    }

    override fun hideAddAddressProgress() {
        binding.addAddressButton.setLoading(false)
    }

    override fun goToAddAddress(position: Int) {
        startActivityForResult(Intent(this, FindAddressManuallyActivity::class.java), REQUEST_ADD_ADDRESS)
    }

    override fun goToEditAddress(address: DriverHome?, position: Int) {
        // With a null address no EXTRA_OBJECT is put, so the intent is the one for adding, with
        // only the request code different.
        startActivityForResult(
            Intent(this, FindAddressManuallyActivity::class.java).apply { if (address != null) putExtra("EXTRA_OBJECT", address) },
            REQUEST_EDIT_ADDRESS
        )
    }

    override fun goToSelectTypeAuto(position: Int) {
        // The position goes to the car type screen under EXTRA_TYPE_AUTO_ID.
        startActivityForResult(Intent(this, OrderSelectTypeAutoActivity::class.java).putExtra("EXTRA_TYPE_AUTO_ID", position), REQUEST_TYPE_AUTO)
    }

    override fun goToSelectRequirements(indices: IntArray, selectable: Boolean) {
        // EXTRA_MODE is put only when selectable is true.
        startActivityForResult(
            Intent(this, OrderSelectRequirementsActivity::class.java)
                .putExtra(OrderSelectRequirementsActivity.EXTRA_SELECTED_OPTIONS_IDS, indices)
                .apply { if (selectable) putExtra("EXTRA_MODE", "MODE_EDIT_ORDER") },
            REQUEST_REQUIREMENTS
        )
    }

    override fun goToSelectPaymentMethod(firstType: PaymentType, secondType: PaymentType, firstIndex: Int, secondIndex: Int, enabled: Boolean) {
        // An UNKNOWN second type goes as -1; the two Int arguments go under EXTRA_PAYMENT2_PRICE
        // and EXTRA_ORDER_PRICE, in that order.
        startActivityForResult(
            Intent(this, OrderPaymentMethodActivity::class.java)
                .putExtra("EXTRA_PAYMENT_METHOD", firstType.internalId)
                .putExtra("EXTRA_IS_EDIT_ORDER", enabled)
                .putExtra("EXTRA_PAYMENT_METHOD2", if (secondType == PaymentType.UNKNOWN) -1 else secondType.internalId)
                .putExtra("EXTRA_PAYMENT2_PRICE", firstIndex)
                .putExtra("EXTRA_ORDER_PRICE", secondIndex),
            REQUEST_PAYMENT
        )
    }

    override fun swapRouteItems(fromPosition: Int, toPosition: Int) {
        routeAdapter.notifyItemMoved(fromPosition, toPosition)
    }

    override fun refreshRouteItem(position: Int) {
        routeAdapter.notifyItemChanged(position)
    }

    /** The car type asks for requirements the order lacks: offers to add them. */
    override fun showRequiredOptions(position: Int, options: List<Int>) {
        // Tariffs are named when their id is in options: options [3, 7] with only tariff 3 known
        // names that tariff alone. With no tariffs loaded the list of names is empty.
        val names = PultSettings.getCityTariffs()?.filter { it.id in options }?.joinToString(", ") { it.name } ?: ""
        dialog?.dismiss()
        // Yes adds the missing requirements through the presenter; Cancel leaves the order as it
        // is.
        dialog = ConfirmDialog.builder(this)
            .setTitle(R.string.dialog_title_attention)
            .setMessage(getString(R.string.create_order_required_options, names))
            .setPositiveButton(R.string.global_yes) { presenter.addRequiredOptions(options) }
            .setNegativeButton(R.string.cancel)
            .build()
        dialog?.show()
    }

    override fun showError(error: ErrorCodes.ErrorInfo) {
        // A short toast, unlike showDialogError, which stays until OK.
        ToastHelper.showError(this, error)
    }

    override fun showDialogError(error: ErrorCodes.ErrorInfo) {
        dialog?.dismiss()
        dialog = ConfirmDialog.builder(this)
            .setTitle(R.string.placeorder_dialog_error_title)
            .setMessage(error.message)
            .setPositiveButton(R.string.ok)
            .build()
        dialog?.show()
    }

    override fun showAddOrderErrorMessage(message: String) {
        dialog?.dismiss()
        dialog = ConfirmDialog.builder(this)
            .setTitle(R.string.orders_add_err)
            .setMessage(message)
            .setPositiveButton(R.string.err_ok)
            .build()
        dialog?.show()
    }

    override fun focusOnPhoneNumber() {
        // Moves focus to the phone field; no keyboard is opened here.
        binding.phoneInput.requestFocus()
    }
}
