/*
 * Shows the cargo driver's motivation rating pushed by GFMotivationPresenter: a header with the
 * level and the points total, and a list filled through MotivationAdapter. The presenter drives
 * the screen only through the MotivationView callbacks, which switch the progress view and the
 * message box. The message box's action asks the presenter to load again. onCreate must run before
 * any callback, because every view field is lateinit and set there.
 */
package ru.seltetia.android.pult.ui.activity

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.GFMotivationPresenter
import ru.seltetia.android.pult.ui.view.MMessageBox
import unnamed.DriverRating
import unnamed.MotivationAdapter
import unnamed.MotivationView
import unnamed.ThemedActivity

/** The cargo drivers' motivation: the level and the points of each criterion against its maximum. */
class GFMotivationActivity : ThemedActivity(), MotivationView {

    @InjectPresenter
    lateinit var presenter: GFMotivationPresenter

    private lateinit var adapter: MotivationAdapter
    private lateinit var header: TextView
    private lateinit var messageBox: MMessageBox
    private lateinit var progress: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_list)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setTitle(R.string.menu_gf_motivation)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        header = findViewById(R.id.header_text)
        messageBox = findViewById(R.id.message_box)
        progress = findViewById(R.id.progress)
        // Rows get an empty click handler, so tapping one does nothing.
        adapter = MotivationAdapter(this) {}
        findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = LinearLayoutManager(this@GFMotivationActivity)
            adapter = this@GFMotivationActivity.adapter
        }
        messageBox.setOnActionClick { presenter.loadMotivation(true) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any selected item, the up arrow included, closes the screen before the default handling
        // runs.
        finish()
        return super.onOptionsItemSelected(item)
    }

    // The presenter hides the progress before a request and shows it when the reply came.
    override fun showProgress() {
        progress.visibility = View.GONE
    }

    override fun hideProgress() {
        progress.visibility = View.VISIBLE
    }

    override fun showMessageBox() {
        messageBox.dismiss()
    }

    override fun hideMessageBox() {
        messageBox.dismiss()
    }

    /** A failed load: the connection error with its retry. */
    override fun clearMessageBox() {
        messageBox.showState(MMessageBox.MessageState.CONNECTION_ERROR)
    }

    override fun showMotivation(data: DriverRating) {
        header.visibility = View.VISIBLE
        // Two lines in one text: first the level's name, then the points formatted against the
        // maximum from data.sett. For example, 42 and 60 fill the second string's placeholders in
        // that order.
        header.text = getString(R.string.gf_motivation_level, data.level.name) + "\n" +
            getString(R.string.gf_motivation_total, data.total_balls, data.sett.total_max)
        adapter.setData(data)
    }
}
