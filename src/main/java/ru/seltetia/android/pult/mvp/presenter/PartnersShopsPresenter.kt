/*
 * Loads the partner shop catalogue, lets the user hide products by shop and sends product
 * purchases. onFirstViewAttach registers for PARTNERS_SHOPS_GET and PARTNERS_SHOPS_BUY_PRODUCT and
 * calls requestPartners; results come back through onResponse or onError. The last load is cached
 * in products, partnerOptions, shopEntries and pointsBalance, which openProduct, confirmPurchase
 * and refreshProductList read, so they find items only after a load. buyProduct stores
 * selectedProductId so that the purchase response can name the product that was bought.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.InjectViewState
import moxy.MvpPresenter
import unnamed.BaseResponse
import unnamed.ErrorCodeException
import unnamed.ErrorCodes
import unnamed.ErrorResponse
import unnamed.OrderPoolData
import unnamed.PartnersShopsView
import unnamed.PultRequests
import unnamed.RequestSender
import unnamed.RequestType
import unnamed.TransactionCallbacks
import unnamed.TransactionCallbacks.TransactionCallback

@InjectViewState
class PartnersShopsPresenter : MvpPresenter<PartnersShopsView>(), TransactionCallback {

    /**
     * Replaced on every PARTNERS_SHOPS_GET response, and emptied even when that response is not
     * OrderPoolData.
     */
    private val products = arrayListOf<OrderPoolData.PoolProduct>()
    private val partnerOptions = arrayListOf<OrderPoolData.QrCode>()
    /**
     * One visibility entry per response group, kept across reloads as long as the group count
     * stays the same.
     */
    private val shopEntries = arrayListOf<ShopEntry>()

    /**
     * Taken from the response's minBalance and passed to the buy dialog; it stays 0 until the
     * first load.
     */
    private var pointsBalance: Int = 0
    /**
     * Stays -1 until buyProduct is first called, and it is not reset after a purchase.
     */
    private var selectedProductId: Int = -1

    override fun onResponse(type: RequestType, response: BaseResponse) {
        when (type) {
            RequestType.PARTNERS_SHOPS_GET -> {
                viewState.hideProgress()
                products.clear()
                partnerOptions.clear()
                if (response is OrderPoolData) {
                    pointsBalance = response.minBalance
                    products.addAll(response.products)
                    partnerOptions.addAll(response.codes)
                    // Entries are rebuilt only when the group count changes, so checkbox choices
                    // survive a reload with the same count. For example, 3 groups followed by 3
                    // groups keeps the old entries, names included, while 3 followed by 4 rebuilds
                    // them all as visible.
                    if (response.groups.size != shopEntries.size) {
                        shopEntries.clear()
                        shopEntries.addAll(response.groups.map { creatShopEntry(it) })
                    }
                    // Only a non-empty product list leads to refreshProductList; an empty list or
                    // an unexpected response goes to hideMsb.
                    if (response.products.isNotEmpty()) {
                        viewState.hideList()
                        refreshProductList()
                    } else {
                        viewState.hideMsb()
                    }
                } else {
                    viewState.hideMsb()
                }
            }
            RequestType.PARTNERS_SHOPS_BUY_PRODUCT -> {
                viewState.showBuyProgress()
                // An ErrorCodeException response is the success path here: its code goes to the
                // success dialog and the catalogue is reloaded.
                if (response is ErrorCodeException) {
                    viewState.hideBuyDialog()
                    // The name falls back to an empty string if the product is no longer in the
                    // cached list.
                    val title = products.firstOrNull { it.id == selectedProductId }?.name ?: ""
                    viewState.showBuySuccessDialog(title, response.code)
                    requestPartners()
                } else {
                    // Any other response shows an error, using unknownError when the response
                    // carries none.
                    val error = if (response is ErrorResponse) response.error else ErrorCodes.unknownError()
                    viewState.showError(error)
                }
            }
            else -> {
                // For any other request type, only an ErrorResponse reaches the view.
                if (response is ErrorResponse) {
                    viewState.showError(response.error)
                }
            }
        }
    }

    /**
     * Returns without any view call when the id is not in the last loaded products.
     */
    fun openProduct(productId: Int) {
        val product = products.find { it.id == productId } ?: return
        viewState.showBuyDialog(product, pointsBalance)
    }

    /**
     * quantity is passed to the request unchanged.
     */
    fun buyProduct(productId: Int, quantity: Int) {
        selectedProductId = productId
        viewState.hideBuyProgress()
        RequestSender.send(PultRequests.ShopApi.buyProduct(productId, quantity))
    }

    fun confirmPurchase(productId: Int) {
        val product = products.find { it.id == productId } ?: return
        // Finds the option whose QrCode id equals the product's id; if either lookup fails,
        // nothing is shown.
        val option = partnerOptions.find { it.id == product.id } ?: return
        viewState.showBuySuccessDialog(product.name, option)
    }

    /**
     * Drops products whose group equals the shopId of an unchecked entry. For example, with entry
     * 1 visible and entry 2 hidden, every product in group 2 is left out. Options and all entries
     * are passed on unfiltered.
     */
    fun refreshProductList() {
        val entriesHidden = shopEntries.filterNot { it.isVisible }
        val entryIds = entriesHidden.map { it.shopId }.toSet()
        val filtered = products.filterNot { it.group in entryIds }
        viewState.setData(filtered, partnerOptions, shopEntries)
    }

    override fun onDestroy() {
        super.onDestroy()
        TransactionCallbacks.unregister(this)
    }

    fun requestPartners() {
        viewState.showProgress()
        viewState.showMsb()
        viewState.showList()
        RequestSender.send(PultRequests.ShopApi.getShops())
    }

    /**
     * An unknown shopId leaves the entries unchanged, but the list is still refreshed.
     */
    fun setShopChecked(shopId: Int, isChecked: Boolean) {
        shopEntries.find { it.shopId == shopId }?.apply {
            this.isVisible = isChecked
        }
        refreshProductList()
    }

    override fun onError(type: RequestType) {
        when (type) {
            RequestType.PARTNERS_SHOPS_GET -> {
                viewState.hideProgress()
                viewState.hideMsbDialog()
            }
            RequestType.PARTNERS_SHOPS_BUY_PRODUCT -> {
                viewState.showBuyProgress()
                viewState.showError(ErrorCodes.cancelled())
            }
            else -> {
            }
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        // Registration comes before requestPartners so that the first response reaches this
        // presenter.
        TransactionCallbacks.register(
                this,
                RequestType.PARTNERS_SHOPS_GET,
                RequestType.PARTNERS_SHOPS_BUY_PRODUCT)
        requestPartners()
    }

    /**
     * Every new entry starts visible, with the map key as shopId and the value as shopName.
     */
    private fun creatShopEntry(map: Map.Entry<Int, String>) = ShopEntry(map.key, map.value, true)

    fun showLoading() {
        viewState.hideBuyDialog()
    }

    /**
     * As an inner class, each entry holds a reference to its presenter.
     */
    inner class ShopEntry(
            val shopId: Int,
            val shopName: String,
            var isVisible: Boolean)
}
