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
import ru.seltetia.android.pult.mvp.presenter.RateFranchPresenter
import ru.seltetia.android.pult.ui.view.BaseButton
import ru.seltetia.android.pult.ui.view.MMessageBox
import unnamed.ErrorCodes
import unnamed.QueueItem
import unnamed.RateAdapter
import unnamed.RateFranchiseView
import unnamed.ThemedActivity
import unnamed.ToastHelper

/**
 * The partner (franchise) survey: each question gets a rating, then all are sent; "later" puts the
 * survey off.
 */
class RateFranchActivity : ThemedActivity(), RateFranchiseView {

    @InjectPresenter
    lateinit var presenter: RateFranchPresenter

    private lateinit var adapter: RateAdapter
    private lateinit var list: RecyclerView
    private lateinit var messageBox: MMessageBox
    private lateinit var progress: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_list)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setTitle(R.string.rate_franch_title)
        list = findViewById(R.id.list)
        messageBox = findViewById(R.id.message_box)
        progress = findViewById(R.id.progress)
        adapter = RateAdapter(this) { row, rating -> presenter.setRate(list.getChildAdapterPosition(row), rating) }
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        messageBox.setOnActionClick { presenter.loadQuestions() }
        findViewById<View>(R.id.bottom_bar).visibility = View.VISIBLE
        findViewById<BaseButton>(R.id.secondary_button).apply {
            set_text(R.string.rate_franch_later)
            setOnClickListener { presenter.finish() }
        }
        findViewById<BaseButton>(R.id.primary_button).apply {
            set_text(R.string.rate_franch_send)
            setOnClickListener { presenter.submitRates() }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        presenter.finish()
        return super.onOptionsItemSelected(item)
    }

    override fun showRateSent() {
        ToastHelper.showMessageRes(this, R.string.rate_franch_sent, ToastHelper.ToastDuration.SHORT)
    }

    override fun showError(error: ErrorCodes.ErrorInfo) {
        ToastHelper.showError(this, error)
    }

    override fun showLoadingProgress() {
        progress.visibility = View.VISIBLE
    }

    override fun hideLoadingProgress() {
        progress.visibility = View.GONE
    }

    override fun close() {
        finish()
    }

    // Shown when a load starts means cleared; hidden after a failure means the connection error.
    override fun showMessageBox() {
        messageBox.dismiss()
    }

    override fun hideMessageBox() {
        messageBox.showState(MMessageBox.MessageState.CONNECTION_ERROR)
    }

    override fun showQuestions(questions: List<QueueItem>) {
        adapter.setItems(questions)
    }

    override fun showEmptyState() {
        ToastHelper.showMessageRes(this, R.string.rate_franch_empty, ToastHelper.ToastDuration.SHORT)
    }
}
