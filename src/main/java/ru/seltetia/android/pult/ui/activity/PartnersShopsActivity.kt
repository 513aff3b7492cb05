package ru.seltetia.android.pult.ui.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.PartnersShopsPresenter
import ru.seltetia.android.pult.ui.view.MMessageBox
import unnamed.BalanceDialogController
import unnamed.CodeDialog
import unnamed.CodesAdapter
import unnamed.ErrorCodes
import unnamed.OrderPoolData
import unnamed.PartnersShopsView
import unnamed.ThemedActivity
import unnamed.ToastHelper

/**
 * The partner shops' products bought with the driver's balance: a product opens the sum dialog, a
 * bought product shows its code (QR); the menu filters the list by shop.
 */
class PartnersShopsActivity : ThemedActivity(), PartnersShopsView {

    @InjectPresenter
    lateinit var presenter: PartnersShopsPresenter

    private lateinit var adapter: CodesAdapter
    private lateinit var list: RecyclerView
    private lateinit var messageBox: MMessageBox
    private lateinit var progress: View
    private lateinit var buyDialog: BalanceDialogController
    private lateinit var codeDialog: CodeDialog
    private var shops: List<PartnersShopsPresenter.ShopEntry> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_partners_shops)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setTitle(R.string.title_partners_shops)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        list = findViewById(R.id.list)
        messageBox = findViewById(R.id.message_box)
        progress = findViewById(R.id.progress_view)
        messageBox.putMessage(MMessageBox.MessageState.EMPTY, getString(R.string.partners_shops_empty))
        messageBox.setOnActionClick { presenter.requestPartners() }
        adapter = CodesAdapter(this, { row -> productOf(row)?.let { presenter.openProduct(it) } },
            { row -> productOf(row)?.let { presenter.confirmPurchase(it) } })
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        buyDialog = BalanceDialogController(this, { productId, sum -> presenter.buyProduct(productId, sum) }, { presenter.showLoading() })
        codeDialog = CodeDialog(this)
    }

    private fun productOf(row: View): Int? = adapter.getProductId(list.getChildAdapterPosition(row))

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        shops.forEachIndexed { index, shop ->
            menu.add(Menu.NONE, index, index, shop.shopName).setCheckable(true).isChecked = shop.isVisible
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val shop = shops.getOrNull(item.itemId)
        if (item.itemId != android.R.id.home && shop != null) {
            presenter.setShopChecked(shop.shopId, !shop.isVisible)
            invalidateOptionsMenu()
            return true
        }
        finish()
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        buyDialog.dismiss()
        codeDialog.dismiss()
        super.onDestroy()
    }

    override fun showProgress() {
        progress.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        progress.visibility = View.GONE
    }

    // The presenter calls showList when it starts loading and hideList when products came.
    override fun showList() {
        list.visibility = View.GONE
    }

    override fun hideList() {
        list.visibility = View.VISIBLE
    }

    override fun setData(
        products: List<OrderPoolData.PoolProduct>,
        codes: List<OrderPoolData.QrCode>,
        groups: List<PartnersShopsPresenter.ShopEntry>
    ) {
        adapter.setData(products, codes)
        adapter.notifyDataSetChanged()
        shops = groups
        invalidateOptionsMenu()
    }

    // The box goes away when a load starts; no products show the empty text, a failed load the retry.
    override fun showMsb() {
        messageBox.dismiss()
    }

    override fun hideMsb() {
        messageBox.showState(MMessageBox.MessageState.EMPTY)
    }

    override fun hideMsbDialog() {
        messageBox.showState(MMessageBox.MessageState.CONNECTION_ERROR)
    }

    override fun showBuySuccessDialog(shop_name: String, code: OrderPoolData.QrCode) {
        codeDialog.show(shop_name, code)
    }

    override fun showError(error: ErrorCodes.ErrorInfo) {
        ToastHelper.showError(this, error)
    }

    override fun showBuyDialog(item: OrderPoolData.PoolProduct, min_balance: Int) {
        buyDialog.show(item, min_balance)
    }

    override fun hideBuyDialog() {
        buyDialog.dismiss()
    }

    // The presenter calls hideBuyProgress when the purchase is sent and showBuyProgress when it ended.
    override fun showBuyProgress() {
        buyDialog.disableButtons()
    }

    override fun hideBuyProgress() {
        buyDialog.enableButtons()
    }
}
