/*
 * Screen for picking how an order is paid: a list of payment method ids, an optional split into
 * two methods, and two amount fields. User actions (list taps, the split row, typed amounts, the
 * done item) go to OrderPaymentMethodPresenter, which calls back through the PaymentMethodView
 * methods to refresh the list, fields and labels. When the presenter confirms, the two method ids
 * and the second amount go back to the caller as an OK result. Each field has a flag that is set
 * when the screen writes an amount itself, so that field's text watcher skips that one change and
 * does not send it back to the presenter.
 */
package ru.seltetia.android.pult.ui.activity.create_order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.OrderPaymentMethodPresenter
import unnamed.Analytics
import unnamed.AddressFormatter
import unnamed.EditPageBinding
import unnamed.ErrorCodes
import unnamed.NumberFormatter
import unnamed.PaymentAdapter
import unnamed.PaymentMethodHelper
import unnamed.PaymentMethodView
import unnamed.PultSettings
import unnamed.SessionTokenProvider
import unnamed.ThemedActivity
import unnamed.ToastHelper
import unnamed.runDelayed

class OrderPaymentMethodActivity : ThemedActivity(), PaymentMethodView {
    private lateinit var binding: EditPageBinding
    @InjectPresenter lateinit var presenter: OrderPaymentMethodPresenter
    private var adapter: PaymentAdapter? = null
    /**
     * Text of the first amount field just before the latest edit; the first watcher compares
     * against it to drop edits that leave the text the same.
     */
    private var previousPrice1Text: String? = null
    /**
     * Set by setFirstAmount and cleared by the next afterTextChanged of the first field, so
     * exactly one change is skipped.
     */
    private var price1Updating: Boolean = false
    private var previousPrice2Text: String? = null
    private var price2Updating: Boolean = false
    /**
     * Read once when the activity is created; with no current settings it falls back to 0, and
     * this value goes to both fields' price filters.
     */
    private val maxDigits = PultSettings.current()?.pricePrecision ?: 0

    override fun setMethods(paymentMethods: List<Int>) {
        adapter?.setItems(paymentMethods)
        adapter?.notifyDataSetChanged() // Update PaymentAdapter
    }

    override fun setFirstAmount(price: Int, reset: Boolean) {
        // The flag has to be set before setText, because setText fires the watcher right away.
        price1Updating = true
        binding.titleInput.setText(NumberFormatter.Price(price).formatPlain())
        // Selects the whole amount 150 ms later so the next keystroke replaces it instead of
        // adding to it.
        runDelayed(150) { binding.titleInput.setSelection(0, binding.titleInput.text.length) }
    }

    override fun setSecondAmount(price: Int, manual: Boolean) {
        // Same handshake as setFirstAmount, but with the second field's flag.
        price2Updating = true
        binding.valueInput.setText(NumberFormatter.Price(price).formatPlain())
        runDelayed(150) { binding.valueInput.setSelection(0, binding.valueInput.text.length) }
    }

    /**
     * Keeps the switch, the second-amount container and the adapter's highlight in step, then
     * redraws every row.
     */
    override fun setSplitVisible(selected: Boolean) {
        binding.enableSwitch.isChecked = selected
        binding.actionContainer.visibility = if (selected) View.VISIBLE else View.GONE
        adapter?.highlighted = selected
        adapter?.notifyDataSetChanged()
    }

    /**
     * The caller reads these three extras from the result; the activity then closes.
     */
    override fun confirmSelection(payment1: Int, payment2: Int, payment2Price: Int) {
        val intent = Intent()
        intent.putExtra("EXTRA_PAYMENT_METHOD", payment1)
        intent.putExtra("EXTRA_PAYMENT_METHOD2", payment2)
        intent.putExtra("EXTRA_PAYMENT2_PRICE", payment2Price)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun setSelectedMethods(payment1: Int, payment2: Int) {
        // -1 means no method is chosen for that slot, so the label shows "..." instead of a name.
        binding.subtitleView.text = (if (payment1 != -1) PaymentMethodHelper.getPaymentNameById(this, payment1) else "...")
        binding.valueView.text = (if (payment2 != -1) PaymentMethodHelper.getPaymentNameById(this, payment2) else "...")
        adapter?.updateSelectedPayments(payment1, payment2)
    }

    override fun showError(error: ErrorCodes.ErrorInfo) {
        ToastHelper.showError(this, error)
    }

    override fun showCreateTitle() {
        binding.buttonRow.visibility = (View.VISIBLE)
        binding.divider.visibility = (View.VISIBLE)
    }

    override fun showEditTitle() {
        binding.buttonRow.visibility = (View.GONE)
        binding.divider.visibility = (View.GONE)
    }

    override fun showMinPriceError(minimalPrice: Int) {
        ToastHelper.showErrorMessage(
                this,
                getString(R.string.payment_min_price, NumberFormatter.Price(minimalPrice).toDisplayString())
        )
    }

    override fun close() {
        finish()
    }

    private fun onItemClick(v: View) {
        // getChildAdapterPosition returns a negative value for a view that is not bound to a row,
        // so such taps are ignored.
        val position = binding.itemList.getChildAdapterPosition(v)
        if (position >= 0) {
            val itemValue = adapter?.getItem(position)
            if (itemValue != null) presenter.selectMethod(itemValue)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the layout draw behind the status bar while keeping its insets stable.
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                )

        binding = EditPageBinding.inflate(layoutInflater)
        setContentView(binding.rootView)

        Analytics.instance.trackActivityScreen(this, "OrderPaymentMethodActivity")

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle(R.string.payment_method_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        adapter = PaymentAdapter(this) { v -> onItemClick(v) }
        binding.itemList.layoutManager = LinearLayoutManager(this)
        binding.itemList.adapter = adapter
        // Turning off change animations stops rows from cross-fading each time
        // notifyDataSetChanged rebinds them on a selection or highlight change.
        val layoutAnimation = binding.itemList.itemAnimator as? SimpleItemAnimator
        layoutAnimation?.supportsChangeAnimations = false

        binding.buttonRow.setOnClickListener { presenter.toggleSplit() }

        // Focusing a non-empty field selects all of its text after the same 150 ms delay the
        // setters use.
        binding.titleInput.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && binding.titleInput.text.isNotEmpty()) {
                runDelayed(150) { binding.titleInput.setSelection(0, binding.titleInput.text.length) }
            }
        }

        binding.valueInput.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && binding.valueInput.text.isNotEmpty()) {
                runDelayed(150) { binding.valueInput.setSelection(0, binding.valueInput.text.length) }
            }
        }

        // Both fields use the same price filters, limited by maxDigits.
        binding.titleInput.setFilters(AddressFormatter.createPriceFilters(maxDigits))
        binding.valueInput.setFilters(AddressFormatter.createPriceFilters(maxDigits))

        binding.titleInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Saves the old text so afterTextChanged can tell whether the content really
                // changed.
                previousPrice1Text = s?.toString()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(ed: Editable?) {
                // The change came from setPayment1Price, not from the user
                if (price1Updating) {
                    price1Updating = false
                    return
                }
                val text = ed?.toString()
                // The presenter is only told about real changes; for example, text that was "150"
                // and is still "150" sends nothing.
                if (text != previousPrice1Text) {
                    presenter.onCashAmountChanged(text)
                }
            }
        })
        binding.valueInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                previousPrice2Text = s?.toString()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(ed: Editable?) {
                // The change came from setPayment2Price, not from the user
                if (price2Updating) {
                    price2Updating = false
                    return
                }
                val text = ed?.toString()
                // User edits to the second field go to onCardAmountChanged, while edits to the
                // first field go to onCashAmountChanged.
                if (text != previousPrice2Text) {
                    presenter.onCardAmountChanged(text)
                }
            }
        })

        binding.titleLabel.setText(SessionTokenProvider.getToken())
        binding.valueLabel.setText(SessionTokenProvider.getToken())
        // The presenter reads the launch intent last, after the adapter, watchers and labels
        // exist, because its callbacks touch all of them.
        presenter.parseIntent(intent)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.done, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_done) {
            presenter.confirm()
        } else {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        // This flag lives in the companion, so all instances share it; whichever instance stops
        // last sets it.
        resumed = true
    }

    override fun onStop() {
        super.onStop()
        resumed = false
    }

    companion object {
        /**
         * True while the activity is started.
         */
        private var resumed = false

        /**
         * Exposed to Java as isResumed(); it reports the started state tracked in onStart and
         * onStop, not the resumed state.
         */
        val isActivityResumed: Boolean
            @JvmName("isResumed")
            get() {
                return resumed
            }
    }
}
