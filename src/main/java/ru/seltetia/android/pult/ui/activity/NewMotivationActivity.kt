/*
 * Shows motivation campaign rules in a list, with a help popup, a progress indicator and a message
 * box whose reload action goes back to the Moxy-injected presenter. onCreate builds the binding,
 * toolbar and RecyclerView once. After that the presenter drives the screen through the view
 * methods, which only toggle visibility or message-box state and hand rule lists to the adapter.
 * The blacklist methods show or hide the whole content area rather than a separate error view.
 */
package ru.seltetia.android.pult.ui.activity

import unnamed.ErrorCodes

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.NewMotivationPresenter
import ru.seltetia.android.pult.ui.view.MMessageBox
import unnamed.AnalyticsTracker
import unnamed.ApiErrors
import unnamed.CampaignRule
import unnamed.MotiveAdapter
import unnamed.NewMotivationBinding
import unnamed.NewMotivationView
import unnamed.PopupDialog
import unnamed.ThemedActivity
import unnamed.ToastHelper

class NewMotivationActivity : ThemedActivity(), NewMotivationView {
    private lateinit var binding: NewMotivationBinding

    private var motivationAdapter: MotiveAdapter? = null
    private var infoDialog: PopupDialog? = null

    @InjectPresenter
    lateinit var presenter: NewMotivationPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the content draw behind the system bars while keeping the layout stable.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        binding = NewMotivationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        AnalyticsTracker.instance.trackActivityScreen(this, "NewMotivationActivity")
        setSupportActionBar(binding.toolbar.root)

        supportActionBar?.setTitle(R.string.scheme_motivation_v01)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        binding.messageBox.setOnActionClick { presenter.reload() }

        // One adapter lives for the activity's lifetime, and every later setData call feeds this
        // same instance.
        motivationAdapter = MotiveAdapter(this)
        binding.recyclerView.setLayoutManager(LinearLayoutManager(this))
        binding.recyclerView.setAdapter(motivationAdapter)
        // Change animations are turned off so that items rebound in place by submit do not
        // cross-fade.
        val anim = binding.recyclerView.itemAnimator
        if (anim is SimpleItemAnimator) {
            anim.supportsChangeAnimations = false
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.help_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unlike MinimalkasActivity, the help dialog is dismissed after super.onDestroy has run.
        infoDialog?.dismiss()
    }

    override fun hideBlackListError() {
        binding.content.visibility = View.VISIBLE
    }

    override fun showBlackListError() {
        binding.content.visibility = View.GONE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_help) {
            // The dialog is built once with a fixed title and message, kept in infoDialog and
            // reused on later help taps.
            if (infoDialog == null) {
                infoDialog = PopupDialog.PopupDialogBuilder.newBuilder(this)
                    .title(R.string.motivation_notification_title)
                    .message(R.string.motivation_notification)
                    .build()
            }
            infoDialog?.clear()
        } else {
            // Any item other than help, including the Up arrow, closes the screen.
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun showError(error: ErrorCodes.ErrorInfo) {
        ToastHelper.showError(this, error)
    }

    override fun showProgress() {
        binding.progress.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        binding.progress.visibility = View.GONE
    }

    override fun resetMessageBox() {
        binding.messageBox.showState(MMessageBox.MessageState.CONNECTION_ERROR)
    }

    override fun hideMessageBox() {
        binding.messageBox.showState(MMessageBox.MessageState.EMPTY)
    }

    override fun showMessageBox() {
        binding.messageBox.dismiss()
    }

    override fun setData(working: List<CampaignRule>, all: List<CampaignRule>) {
        // The adapter receives the full list first and the working list second, the reverse of
        // this method's parameter order.
        motivationAdapter?.submit(all, working)
    }

}
