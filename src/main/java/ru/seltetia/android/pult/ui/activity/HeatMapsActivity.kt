/*
 * Lists heat maps supplied by HeatMapsPresenter and opens a chosen one's page in the browser.
 * onCreate sets up the list and the message box texts before any presenter callback can arrive.
 * The presenter then switches progress, message box and list through the HeatMapsView methods, and
 * gets a row tap back by position. Retries from the message box go to presenter.reload.
 */
package ru.seltetia.android.pult.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.HeatMapsPresenter
import ru.seltetia.android.pult.ui.view.MMessageBox
import unnamed.ErrorCodes
import unnamed.HeatMapAdapter
import unnamed.HeatMapItem
import unnamed.HeatMapsView
import unnamed.ThemedActivity
import unnamed.ToastHelper

/**
 * The heat maps of the driver's city: a list to choose from, or, with a single map, that map's
 * page at once. A chosen map's page opens in the browser.
 */
class HeatMapsActivity : ThemedActivity(true), HeatMapsView {
    @InjectPresenter
    lateinit var presenter: HeatMapsPresenter

    private lateinit var list: RecyclerView
    private lateinit var progress: View
    private lateinit var messageBox: MMessageBox
    private lateinit var adapter: HeatMapAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_heat_maps)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setTitle(R.string.heat_maps)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        list = findViewById(R.id.heat_maps_list)
        progress = findViewById(R.id.heat_maps_progress)
        messageBox = findViewById(R.id.heat_maps_message)
        // Both states get their texts here, so showMessageBox and clearMessageBox below only pick
        // one. Only the DEFAULT state gets a button label, for the retry wired just after.
        messageBox.putMessage(MMessageBox.MessageState.EMPTY, getString(R.string.heat_maps_empty))
        messageBox.putMessage(MMessageBox.MessageState.DEFAULT, getString(R.string.heat_maps_error), null, getString(R.string.heat_maps_retry))
        messageBox.setOnActionClick { presenter.reload() }
        // The row's adapter position comes from the tapped view; RecyclerView gives -1 for a view
        // it no longer holds at a position, and that value is passed on as it is.
        adapter = HeatMapAdapter(this) { view -> presenter.openOrder(list.getChildAdapterPosition(view)) }
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the up arrow is handled and consumed here; other items fall through.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun showUrl(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    override fun showError(error: ErrorCodes.ErrorInfo) {
        // A custom message from the error wins; otherwise its string resource is shown.
        ToastHelper.showErrorMessage(this, error.customMsg ?: getString(error.message))
    }

    override fun close() {
        finish()
    }

    override fun showMessageBox() {
        messageBox.showState(MMessageBox.MessageState.EMPTY)
    }

    override fun hideMessageBox() {
        messageBox.dismiss()
    }

    override fun clearMessageBox() {
        messageBox.showState(MMessageBox.MessageState.DEFAULT)
    }

    override fun showProgress() {
        progress.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        progress.visibility = View.GONE
    }

    override fun showHeatMaps(maps: List<HeatMapItem>) {
        adapter.setItems(maps)
        adapter.notifyDataSetChanged()
    }
}
