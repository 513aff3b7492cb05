package ru.seltetia.android.pult.ui.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.ChangePartnerPresenter
import ru.seltetia.android.pult.ui.view.MMessageBox
import unnamed.ChangePartnerView
import unnamed.ErrorCodes
import unnamed.ThemedActivity
import unnamed.ToastHelper

/**
 * The driver's change of partner (franchise): a request under way can be withdrawn; without one,
 * a partner is searched by name and asked for.
 */
class ChangePartnerActivity : ThemedActivity(), ChangePartnerView {

    @InjectPresenter
    lateinit var presenter: ChangePartnerPresenter

    private val results = ResultsAdapter()
    private lateinit var activeBlock: View
    private lateinit var searchBlock: View
    private lateinit var messageBox: MMessageBox
    private lateinit var progress: View
    private lateinit var searchProgress: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_partner)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setTitle(R.string.change_partner_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        activeBlock = findViewById(R.id.active_block)
        searchBlock = findViewById(R.id.search_block)
        messageBox = findViewById(R.id.message_box)
        progress = findViewById(R.id.progress)
        searchProgress = findViewById(R.id.search_progress)
        findViewById<RecyclerView>(R.id.results_list).apply {
            layoutManager = LinearLayoutManager(this@ChangePartnerActivity)
            adapter = results
        }
        findViewById<EditText>(R.id.search_input).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = presenter.scheduleSearch(s?.toString().orEmpty())
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        findViewById<View>(R.id.cancel_request_button).setOnClickListener { presenter.submitPartner() }
        messageBox.setOnActionClick { presenter.reloadState() }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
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

    override fun dismissMessageBox() {
        messageBox.dismiss()
    }

    override fun showMessageError(error: ErrorCodes.ErrorInfo) {
        ToastHelper.showError(this, error)
        messageBox.showState(MMessageBox.MessageState.CONNECTION_ERROR)
    }

    /** The state could not be loaded: the connection error with its retry. */
    override fun showMessageBox() {
        messageBox.showState(MMessageBox.MessageState.CONNECTION_ERROR)
    }

    /** No request under way: the search. */
    override fun hideMessageBox() {
        messageBox.dismiss()
        activeBlock.visibility = View.GONE
        searchBlock.visibility = View.VISIBLE
    }

    override fun showSearchProgress() {
        searchProgress.visibility = View.VISIBLE
    }

    override fun hideSearchProgress() {
        searchProgress.visibility = View.GONE
    }

    override fun showActiveRequest() {
        activeBlock.visibility = View.VISIBLE
    }

    override fun hideActiveRequest() {
        activeBlock.visibility = View.GONE
    }

    override fun showSearchResults(results: Map<Int, String>) {
        this.results.items = results.entries.toList()
        this.results.notifyDataSetChanged()
    }

    override fun showActiveRequests(requests: Map<Int, String>) {
        activeBlock.visibility = View.VISIBLE
        searchBlock.visibility = View.GONE
        findViewById<TextView>(R.id.active_text).text = getString(R.string.change_partner_active, requests.values.joinToString(", "))
    }

    override fun hideSearchResults() {
        results.items = emptyList()
        results.notifyDataSetChanged()
    }

    override fun showError(error: ErrorCodes.ErrorInfo) {
        ToastHelper.showError(this, error)
    }

    private inner class ResultsAdapter : RecyclerView.Adapter<ResultsAdapter.Holder>() {
        var items: List<Map.Entry<Int, String>> = emptyList()

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
            LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView)

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.view.text = items[position].value
        }

        inner class Holder(val view: TextView) : RecyclerView.ViewHolder(view) {
            init {
                view.setOnClickListener { items.getOrNull(adapterPosition)?.let { presenter.selectFranch(it.key) } }
            }
        }
    }
}
