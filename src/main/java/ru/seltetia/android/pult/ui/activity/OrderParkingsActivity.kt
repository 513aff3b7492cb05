/*
 * Edits the paid parkings of one order together with OrderParkingsPresenter. The activity reads
 * the type, price and note inputs and forwards them. The presenter answers through
 * OrderParkingsView calls that fill the list and the type spinner and switch progress, content and
 * messages. Order and city ids reach the presenter once, on first creation. After a save the
 * presenter calls close, which reads the total back from the presenter. The spinner's positions
 * line up with the types list last passed to showParkingTypes.
 */
package ru.seltetia.android.pult.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.OrderParkingsPresenter
import ru.seltetia.android.pult.ui.view.MMessageBox
import unnamed.ActivityOrderParkingsBinding
import unnamed.ParkingType
import unnamed.OrderParkingsView
import unnamed.ParkingAdapter
import unnamed.OrderParking
import unnamed.ThemedActivity
import unnamed.ToastHelper

/**
 * The paid parkings of an order (EXTRA_ORDER_ID, EXTRA_ORDER_CITY_ID): the driver adds or removes
 * them and saves; a saved list returns RESULT_OK with the parkings' total in RESULT_PARKING_PRICE.
 */
class OrderParkingsActivity : ThemedActivity(), OrderParkingsView {

    @InjectPresenter
    lateinit var presenter: OrderParkingsPresenter

    private lateinit var binding: ActivityOrderParkingsBinding
    private lateinit var adapter: ParkingAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOrderParkingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.setTitle(R.string.parkings_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The adapter's click value goes straight to selectParking.
        adapter = ParkingAdapter(this) { presenter.selectParking(it) }
        binding.parkingsList.layoutManager = LinearLayoutManager(this)
        binding.parkingsList.adapter = adapter
        binding.messageBox.setOnActionClick { presenter.refresh() }
        binding.addButton.setOnClickListener {
            // The price is parsed as a whole number: "150" gives 150, while "", "15.5" or "abc"
            // all give 0. The spinner position is -1 when no type is selected, and is passed on as
            // it is.
            presenter.addOrToggleParking(
                binding.typeSpinner.selectedItemPosition,
                binding.priceInput.text.toString().toIntOrNull() ?: 0,
                binding.noteInput.text.toString()
            )
            // The inputs are cleared after every add, whatever the presenter did with them.
            binding.priceInput.setText("")
            binding.noteInput.setText("")
        }
        binding.saveButton.setOnClickListener { presenter.save() }

        // After recreation savedInstanceState is non-null, so the ids are not sent again; missing
        // extras arrive as -1.
        if (savedInstanceState == null) {
            presenter.setOrderAndCity(intent.getLongExtra("EXTRA_ORDER_ID", -1L), intent.getIntExtra("EXTRA_ORDER_CITY_ID", -1))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the up arrow is consumed here.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /** Saved: the total goes back to the order's screen. */
    override fun close() {
        // The second value of the presenter's selection state is sent as RESULT_PARKING_PRICE.
        setResult(Activity.RESULT_OK, Intent().putExtra("RESULT_PARKING_PRICE", presenter.getSelectionState().second))
        finish()
    }

    /** Loading is over: the message box goes. */
    override fun showMessage() {
        binding.messageBox.dismiss()
    }

    /** Loading failed: the message box offers to retry. */
    override fun hideMessage() {
        binding.messageBox.showState(MMessageBox.MessageState.CONNECTION_ERROR)
    }

    override fun showProgress() {
        binding.progressView.visibility = View.GONE
    }

    override fun hideProgress() {
        binding.progressView.visibility = View.VISIBLE
    }

    override fun showContent() {
        binding.contentLayout.visibility = View.VISIBLE
    }

    override fun hideContent() {
        binding.contentLayout.visibility = View.GONE
    }

    override fun showParkings(parkings: List<OrderParking>) {
        // Parkings marked deleted are left out: of three with one deleted, the adapter gets two.
        adapter.setParkings(parkings.filter { !it.deleted })
        adapter.notifyDataSetChanged()
    }

    override fun showParkingTypes(types: List<ParkingType>) {
        // Spinner entries are the type names in list order, so selectedItemPosition indexes this
        // same list.
        binding.typeSpinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, types.map { it.name })
    }

    /** No parkings: the list gives way to the "no parkings" note. */
    override fun showParkingsList() {
        binding.parkingsList.visibility = View.GONE
    }

    override fun hideParkingsList() {
        binding.parkingsList.visibility = View.VISIBLE
    }

    override fun removeParking(parking: OrderParking) {
        adapter.removeParking(parking)
    }

    override fun showEmptyParkings() {
        binding.noParkingsText.visibility = View.GONE
    }

    override fun showNoParkingsMessage() {
        binding.noParkingsText.visibility = View.VISIBLE
    }

    override fun showSavingProgress() {
        binding.saveButton.setLoading(false)
    }

    override fun hideSavingProgress() {
        binding.saveButton.setLoading(true)
    }

    override fun showSavedParking() {
        ToastHelper.showMessageRes(this, R.string.parkings_save_failed)
    }

    override fun showSaveError() {
        ToastHelper.showMessageRes(this, R.string.parkings_save_error)
    }
}
