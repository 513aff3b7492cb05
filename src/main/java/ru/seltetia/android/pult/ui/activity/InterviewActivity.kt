/*
 * Lists the driver's survey questions from InterviewPresenter and hands a tapped one to
 * PassInterviewActivity. Row taps go to the presenter as adapter positions, and the presenter
 * answers with showQuestion. The opened screen's result comes back through onActivityResult to the
 * presenter. Loading, the list, the message box and the empty text are switched only by the
 * InterviewView callbacks, which need the views bound in onCreate first.
 */
package ru.seltetia.android.pult.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.InterviewPresenter
import ru.seltetia.android.pult.ui.view.MMessageBox
import unnamed.ErrorCodes
import unnamed.InterviewQuestionModel
import unnamed.InterviewView
import unnamed.PassAdapter
import unnamed.ThemedActivity
import unnamed.ToastHelper

/** The driver's unanswered surveys; a question opens in PassInterviewActivity. */
class InterviewActivity : ThemedActivity(), InterviewView {

    @InjectPresenter
    lateinit var presenter: InterviewPresenter

    private lateinit var adapter: PassAdapter
    private lateinit var list: RecyclerView
    private lateinit var messageBox: MMessageBox
    private lateinit var progress: View
    private lateinit var emptyText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_list)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setTitle(R.string.interview_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        list = findViewById(R.id.list)
        messageBox = findViewById(R.id.message_box)
        progress = findViewById(R.id.progress)
        emptyText = findViewById(R.id.empty_text)
        // The shared list layout's empty text gets this screen's wording; clearMessageBox shows
        // it.
        emptyText.setText(R.string.interview_empty)
        adapter = PassAdapter(this) { row -> presenter.openQuestion(list.getChildAdapterPosition(row)) }
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        messageBox.setOnActionClick { presenter.loadQuestions() }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every item finishes the screen, whatever its id.
        finish()
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The presenter receives every result, the 421 of showQuestion included, and decides what
        // to do with it.
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun showQuestion(question: InterviewQuestionModel) {
        // The question travels as the extra EXTRA_QUESTION, so its type must be one that Intent
        // extras accept; 421 is the request code the result comes back with.
        startActivityForResult(Intent(this, PassInterviewActivity::class.java).putExtra("EXTRA_QUESTION", question), 421)
    }

    override fun showError(error: ErrorCodes.ErrorInfo) {
        ToastHelper.showError(this, error)
    }

    override fun showLoading() {
        progress.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        progress.visibility = View.GONE
    }

    // Shown when a load starts means cleared; hidden after a failure means the connection error;
    // cleared with no questions left means the empty text.
    override fun showMessageBox() {
        messageBox.dismiss()
        emptyText.visibility = View.GONE
    }

    override fun hideMessageBox() {
        messageBox.showState(MMessageBox.MessageState.CONNECTION_ERROR)
    }

    override fun clearMessageBox() {
        emptyText.visibility = View.VISIBLE
    }

    override fun showContent() {
        list.visibility = View.VISIBLE
    }

    override fun hideContent() {
        list.visibility = View.GONE
    }

    override fun showQuestions(questions: List<InterviewQuestionModel>) {
        // A copy of the list, so later changes to the presenter's list do not reach the adapter
        // until the next call.
        adapter.items = questions.toList()
        adapter.notifyDataSetChanged()
    }
}
