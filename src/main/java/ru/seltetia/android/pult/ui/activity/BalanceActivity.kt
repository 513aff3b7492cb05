/*
 * Runs a balance screen driven by a Moxy presenter. Period and filter spinners pass the selected
 * positions to the presenter. The presenter pushes back week ranges, list items, the balance
 * figure and item details through the view callbacks. Row clicks become adapter positions before
 * they reach the presenter. Results from launched screens go to the presenter before the base
 * class sees them. Detail dialogs and the withdrawal password dialog are built on first use,
 * reused afterwards and dismissed in onDestroy.
 */
package ru.seltetia.android.pult.ui.activity

import unnamed.ErrorCodes
import unnamed.BalanceFilter

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import androidx.recyclerview.widget.LinearLayoutManager
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.BalancePresenter
import ru.seltetia.android.pult.ui.activity.withdraw.WithdrawSenimActivity
import ru.seltetia.android.pult.ui.activity.withdraw.WithdrawTinkoffActivity
import ru.seltetia.android.pult.ui.view.MMessageBox
import unnamed.ConfirmDialog
import unnamed.AmountFormatter
import unnamed.DateFormats
import unnamed.AnalyticsTracker
import unnamed.ApiErrors
import unnamed.BalanceGroupOrdersDialog
import unnamed.BalanceHistoryAdapter
import unnamed.BalanceItem
import unnamed.BalanceItemPreviewDialog
import unnamed.BalanceModelAdapter
import unnamed.BalanceView
import unnamed.ColorResolver
import unnamed.DriverAccount
import unnamed.DialogContentBinding
import unnamed.DividerDecoration
import unnamed.FeatureFlags
import unnamed.OperationGroup
import unnamed.PasswordInputDialog
import unnamed.ServiceGroup
import unnamed.StringSpinnerAdapter
import unnamed.ThemedActivity
import unnamed.ToastHelper
import unnamed.TransferItem
import java.util.Date
import kotlin.math.abs

class BalanceActivity : ThemedActivity(true), BalanceView {

    /**
     * Assigned by the generated binder class, which calls bind with the presenter it creates in
     * providePresenter.
     */
    @InjectPresenter
    lateinit var presenter: BalancePresenter

    private lateinit var binding: DialogContentBinding

    private var listAdapter: BalanceHistoryAdapter? = null
    private var weekAdapter: StringSpinnerAdapter? = null
    private var modelAdapter: BalanceModelAdapter? = null
    /**
     * Detail viewers for the three kinds of BalanceItem that showBalanceModel tells apart; each
     * stays null until its kind is first shown.
     */
    private var transactionAdapter: BalanceItemPreviewDialog? = null
    private var cardAdapter: BalanceGroupOrdersDialog? = null
    private var infoDialog: ConfirmDialog? = null
    /**
     * Password dialog created in hideWithdrawExpayDialog; its callbacks route to
     * presenter.withdraw and presenter.showSuccess.
     */
    private var loadingOverlay: PasswordInputDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Layout-stable plus layout-fullscreen lets the content lay out behind the status bar
        // without jumping when system bars change.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        binding = DialogContentBinding.inflate(layoutInflater)
        setContentView(binding.rootView)
        AnalyticsTracker.trackActivityScreen(this, "BalanceActivity")
        setSupportActionBar(binding.includedLayout.rootView)
        supportActionBar?.setTitle(R.string.title_balance)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The message box action retries the whole load through the presenter.
        binding.messageBox.setOnActionClick {
            presenter.reloadBalance()
        }

        weekAdapter = StringSpinnerAdapter(this)
        binding.firstSpinner.adapter = weekAdapter

        val filterAdapter = StringSpinnerAdapter(this)
        // Labels follow BalanceFilter.values() order, so spinner position i is the i-th enum
        // constant and that index is what selectFilter receives.
        filterAdapter.setData(BalanceFilter.values()
                .map { getString(it.description) })
        binding.secondSpinner.adapter = filterAdapter

        listAdapter = BalanceHistoryAdapter(this) { onItemClick(it) }
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = listAdapter
        binding.recyclerView.addItemDecoration(
            DividerDecoration(
                color = ColorResolver.getColor(this, R.color.colorSeparator)
            )
        )

        // Positions index the week list most recently passed to showWeeks; a Spinner also reports
        // its initial selection once it has items.
        binding.firstSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                presenter.selectPeriod(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        binding.secondSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                presenter.selectFilter(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        // Text colors come from a color-state-list XML resource; any parse failure lands in the
        // empty catch and leaves the default color.
        val xml = resources.getXml(R.xml.text_selector_message_box)
        try {
            val colorStateList = ColorStateList.createFromXml(resources, xml)
            binding.subtitleText.setTextColor(colorStateList)
        } catch (e: Exception) {
            // keep the default text color if the selector cannot be loaded
        }

        binding.subtitleText.setOnClickListener { onCheckClick(it) }
        // Only the first enabled flag in this order wins. Senim uses the negative button and the
        // other three use the positive one. With no flag enabled, neither button is made visible
        // here.
        if (FeatureFlags.isEnabled(FeatureFlags.Feature.BALANCE_WITHDRAW_SENIM)) {
            binding.negativeButton.visibility = View.VISIBLE
            binding.negativeButton.setOnClickListener {  onWithdrawSenimClick(it) }
        } else if (FeatureFlags.isEnabled(FeatureFlags.Feature.BALANCE_WITHDRAW_TINKOFF)) {
            binding.positiveButton.visibility = View.VISIBLE
            binding.positiveButton.setOnClickListener {  onWithdrawTinkoffClick(it)}
        } else if (FeatureFlags.isEnabled(FeatureFlags.Feature.BALANCE_WITHDRAW_EXPAY)) {
            binding.positiveButton.visibility = View.VISIBLE
            binding.positiveButton.setOnClickListener { onWithdrawExpayClick(it) }
        } else if (FeatureFlags.isEnabled(FeatureFlags.Feature.BALANCE_WITHDRAW_MANUAL)) {
            binding.positiveButton.visibility = View.VISIBLE
            binding.positiveButton.setOnClickListener { onWithdrawManualClick(it) }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_balance, menu)
        // Each optional action is shown only when its feature flag is on; a null menu skips all
        // three.
        menu?.findItem(R.id.actionFuelCard)?.isVisible =
            FeatureFlags.isEnabled(FeatureFlags.Feature.MENU_FUEL_CARDS)
        menu?.findItem(R.id.actionRefill)?.isVisible =
            FeatureFlags.isEnabled(FeatureFlags.Feature.BALANCE_REFILL)
        menu?.findItem(R.id.actionTransfer)?.isVisible =
            FeatureFlags.isEnabled(FeatureFlags.Feature.MENU_BALANCE_TRANSFERS)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Only dialogs that were actually created are non-null, so the safe calls close just those and
     * none outlives the activity window.
     */
    override fun onDestroy() {
        super.onDestroy()
        modelAdapter?.clear()
        transactionAdapter?.dismissDialog();
        cardAdapter?.dismissDialog();
        loadingOverlay?.dismiss()
        infoDialog?.dismiss()
    }

    /**
     * Each pair becomes "start - end", with both dates formatted by dayMonthFormat; the list
     * replaces the spinner contents wholesale.
     */
    override fun showWeeks(weeksData: List<Pair<Date, Date>>) {
        weekAdapter?.setData(
            weeksData.map {
                "${DateFormats.dayMonthFormat.format(it.first)}" +
                        " - ${DateFormats.dayMonthFormat.format(it.second)}"
            })
        weekAdapter?.notifyDataSetChanged()
    }

    /**
     * The mode is applied before the items, so the full refresh binds every new row in the new
     * mode.
     */
    override fun showData(data: List<BalanceItem>, mode: BalanceHistoryAdapter.DisplayMode) {
        listAdapter?.setMode(mode)
        listAdapter?.setItems(data)
        listAdapter?.notifyDataSetChanged()
    }

    override fun showMessageBox() {
        binding.messageBox.dismiss()
    }

    override fun hideMessageBox() {
        binding.messageBox.showState(MMessageBox.MessageState.CONNECTION_ERROR)
    }

    override fun showLoading() {
        binding.progressView.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        binding.progressView.visibility = View.GONE
    }

    override fun dismissMessageBox() {
        binding.messageBox.showState(MMessageBox.MessageState.EMPTY)
    }

    override fun showList() {
        binding.recyclerView.visibility = View.GONE
    }

    override fun hideList() {
        binding.recyclerView.visibility = View.VISIBLE
    }

    override fun showError(error: ErrorCodes.ErrorInfo) {
        // The error is passed to the logging helper; no toast is shown here, unlike showErrorText.
        ToastHelper.logError(error)
    }

    override fun showErrorText(error: String) {
        ToastHelper.showMessage(this, error)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The presenter handles results for REQUEST_PAY, REQUEST_TRANSFER_BALANCE and
        // REQUEST_WITHDRAW before the base class sees them.
        presenter.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Any other id, including the home/up arrow, finishes the activity. The fuel card screen is
     * started without a request code, so no result comes back for it.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.actionRefill -> startActivityForResult(Intent(this, RefillBalanceActivity::class.java), REQUEST_PAY)
            R.id.actionTransfer -> startActivityForResult(
                Intent(this, BalanceTransferActivity::class.java),
                REQUEST_TRANSFER_BALANCE
            )
            R.id.actionFuelCard -> startActivity(Intent(this, FuelCardsActivity::class.java))
            else -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * For GRUZ accounts the sign chooses the label and only the magnitude is formatted: -150 shows
     * the debit title with 150, and 150 shows credit with 150. Other accounts always show the
     * credit title and pass the signed value, such as -150, to the formatter.
     */
    override fun showBalance(balance: Int) {
        val typeOneOf = DriverAccount.isTypeOneOf(ServiceGroup.GRUZ)
        if (typeOneOf) {
            binding.footerTextTwo.setText(if (balance < 0) R.string.title_debit else R.string.title_credit)
            binding.footerTextOne.text = AmountFormatter.Builder(abs(balance)).toDisplayString()
        } else {
            binding.footerTextTwo.setText(R.string.title_credit)
            binding.footerTextOne.text = AmountFormatter.Builder(balance).toDisplayString()
        }
    }

    override fun showBalanceModel(model: BalanceItem) {
        // TransferItem is checked before OperationGroup; any other BalanceItem falls through to
        // the generic model viewer.
        if (model is TransferItem) {
            if (transactionAdapter == null) {
                transactionAdapter = BalanceItemPreviewDialog(this)
            }
            transactionAdapter?.bindModel(model)
        } else if (model is OperationGroup) {
            if (cardAdapter == null) {
                cardAdapter = BalanceGroupOrdersDialog(this)
            }
            cardAdapter?.bindModel(model)
        } else {
            if (modelAdapter == null) {
                modelAdapter = BalanceModelAdapter(this)
            }
            modelAdapter?.bindModel(model)
        }
    }

    override fun showWithdrawExpayDialog() {
        loadingOverlay?.dismiss()
    }

    override fun hideWithdrawExpayDialog() {
        // The dialog is built once and reset on every call, so a reopened dialog starts from a
        // clean state.
        if (loadingOverlay == null) {
            loadingOverlay = PasswordInputDialog(
                this,
                { presenter.withdraw(it) },
                { presenter.showSuccess() }
            )
        }
        loadingOverlay?.reset()
    }

    override fun showWithdrawProgress() {
        // Not cancelable while the withdrawal request runs, so back or an outside tap cannot close
        // it mid-request.
        loadingOverlay?.setCancelable(false)
    }

    override fun hideWithdrawProgress() {
        loadingOverlay?.setCancelable(true)
    }

    override fun showDetailingButton() {
        binding.subtitleText.visibility = View.GONE
    }

    override fun hideDetailingButton() {
        binding.subtitleText.visibility = View.VISIBLE
    }

    override fun hideContent() {
        // Built once with fixed title, message and close button; later calls reuse the same
        // instance.
        if (infoDialog == null) {
            infoDialog =
                ConfirmDialog
                    .builder(this)
                    .setTitle(R.string.title_transfers_unavailable)
                    .setMessage(R.string.message_transfers_unavailable)
                    .setButton(R.string.close)
                    .build()
        }
        infoDialog?.clear()
    }

    @Suppress("UNUSED_PARAMETER")
    fun onCheckClick(view: View) {
        presenter.refreshBalance()
    }

    private fun onItemClick(view: View) {
        // getChildAdapterPosition returns -1 (NO_POSITION) for a view that is no longer bound, and
        // such clicks are ignored.
        val position = binding.recyclerView.getChildAdapterPosition(view)
        if (position >= 0) {
            presenter.openItem(position)
        }
    }

    @Suppress("UNUSED_PARAMETER")
    fun onWithdrawSenimClick(view: View) {
        // Both withdraw screens share REQUEST_WITHDRAW, so the presenter cannot tell from the code
        // which one returned.
        startActivityForResult(
            Intent(
                this,
                WithdrawSenimActivity::class.java
            ), REQUEST_WITHDRAW
        )
    }

    @Suppress("UNUSED_PARAMETER")
    fun onWithdrawTinkoffClick(view: View) {
        startActivityForResult(
            Intent(
                this,
                WithdrawTinkoffActivity::class.java
            ), REQUEST_WITHDRAW
        )
    }

    @Suppress("UNUSED_PARAMETER")
    fun onWithdrawExpayClick(view: View) {
        presenter.showWithdraw()
    }

    @Suppress("UNUSED_PARAMETER")
    fun onWithdrawManualClick(view: View) {
        // The manual path opens the support screen with a request-money type extra and waits for
        // no result.
        startActivity(
            Intent(this, SupportDialogActivity::class.java)
            .putExtra("EXTRA_TYPE", "TYPE_REQUEST_MONEY")
        )
    }

    /**
     * Request codes let presenter.onActivityResult tell apart the screens launched with
     * startActivityForResult.
     */
    companion object {
        private const val REQUEST_PAY = 452
        private const val REQUEST_TRANSFER_BALANCE = 453
        private const val REQUEST_WITHDRAW = 454
    }
}
