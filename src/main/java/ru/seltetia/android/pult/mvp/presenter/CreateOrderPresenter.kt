/*
 * Drives a screen that either creates a new order or edits an existing one, keeping every choice
 * in the shared OrderState and asking the server for a price after each change. start reads the
 * intent, sets the mode and edit scope, and fills the address slots through initOrder;
 * onFirstViewAttach reads mode and editScope, so its taximeter and location checks reflect start
 * only if start ran first. Results from picker screens, drags and checkbox toggles change
 * orderState and then call refreshAddresses or recalculate. In that method requestId drops stale
 * responses and priceStatus gates submission. submitPhone validates the input and goes through
 * submitCardOrder to submitOrderRequest. In edit mode calculateChangesMask compares orderState
 * with editingOrder, and the resulting bitmask travels with both the price and the edit requests.
 */
package ru.seltetia.android.pult.mvp.presenter

import unnamed.calculateEditPrice
import unnamed.calculatePrice
import unnamed.createOrder
import unnamed.editOrder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import java.util.Collections
import java.util.concurrent.TimeUnit
import moxy.InjectViewState
import moxy.MvpPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.application.PultApp
import ru.seltetia.android.pult.helper.LocationHelper
import unnamed.DriverHome
import unnamed.Api
import unnamed.ApiErrorParser
import unnamed.AppConfig
import unnamed.BitUtils
import unnamed.CardTypes
import unnamed.Country
import unnamed.CreateOrderView
import unnamed.ErrorCodes
import unnamed.ExecutingOrders
import unnamed.FeatureFlags
import unnamed.GeoPoint
import unnamed.NumberFormatter
import unnamed.OrderModel
import unnamed.OrderState
import unnamed.PaymentMethodHelper
import unnamed.PaymentType
import unnamed.PhoneNormalizer
import unnamed.PhoneTemplateManager
import unnamed.PriceCache
import unnamed.RepeatingTimer
import unnamed.RequestSender
import unnamed.ResponseParser
import unnamed.RouteGeometry
import unnamed.RoutePointTracker
import unnamed.PultSettings
import unnamed.AccountManager
import unnamed.ServerTime
import unnamed.SettingsStore
import unnamed.TariffType
import unnamed.TaxiCity
import unnamed.DriverStatus
import unnamed.WorkStatusManager
import unnamed.WorkStatusManager.OrdersCounter
import unnamed.logDebug
import unnamed.toPoint

/**
 * Also listens to OrdersCounter (added in onFirstViewAttach, removed in onDestroy), so a create
 * screen closes once an executing order appears.
 */
@InjectViewState
class CreateOrderPresenter : MvpPresenter<CreateOrderView>(), OrdersCounter.OrdersListener {
    /**
     * Each constant names the bit it occupies in the mask built by calculateChangesMask. For
     * example, a moved pickup point together with a new first payment type marks bits 0 and 8.
     */
    enum class OrderChange(val bitPosition: Int) {
        A_IN(0),                        // изменилась точка подачи
        MIDDLE_ADDRESSES(1),            // список промежуточный адресов не совпадает
        A_OUT(2),                        // изменилась точка b
        OPTIONS_1(3),                    // изменилась опция с идентификаторами: 1-10
        OPTIONS_2(4),                    // изменилась опция с идентификаторами: 11-20
        OPTIONS_3(5),                    // изменилась опция с идентификаторами: 21-30
        OPTIONS_4(6),                    // изменилась опция с идентификаторами: 31-94
        OPTIONS_G(7),                    // изменилась опция с идентификаторами: 95-159
        PAYMENT_TYPE(8),                // изменился тип оплаты (b1)
        PAYMENT_TYPE_B(9),                // изменился тип оплаты (b2)
        SPLIT_PRICE(10)                    // изменилась доплата при разделении тарифа
    }

    /**
     * A route slot: a null address is an empty slot waiting to be filled, enabledForEdit false
     * locks the slot against clicks and drags, and currentLocation marks the item inserted by
     * insertAddress, so updateCounter does not add a second one.
     */
    class AddressItem(var address: DriverHome? = null, val enabledForEdit: Boolean = true, val currentLocation: Boolean = false) {
        /**
         * Used by the change log in calculateChangesMask; an empty slot prints as "null" because
         * toString is called on a nullable address.
         */
        override fun toString(): String {
            return this.address.toString()
        }
    }

    /**
     * One row of the options list: the summary text for the current choice and whether tapping it
     * opens a picker.
     */
    class OptionItem(val option: OptionType, val text: String, val enabled: Boolean)

    /**
     * updateOptionsList walks values() in declaration order, so the rows appear in this order.
     */
    enum class OptionType(val icon: Int, val title: Int) {
        TYPE_AUTO(icon = R.drawable.ic_auto_type, title = R.string.tariff2a),
        REQUIREMENTS(icon = R.drawable.ic_need_requirements, title = R.string.create_order_title_requirements),
        PAYMENT_METHOD(icon = R.drawable.ic_payment_type, title = R.string.create_order_payment_method)
    }

    /**
     * Set only by start; EDIT needs the edit extra type plus a parcelable editing order in the
     * intent.
     */
    enum class Mode {
        CREATE,
        EDIT
    }

    /**
     * Chosen in start from PultSettings.fullOrderEditingMode: 1 gives PARTIAL, 2 gives BLOCKED,
     * any other value gives FULL. BLOCKED closes the screen at once, and PARTIAL disables address
     * clicks and turns the add button into inserting the current location.
     */
    enum class OrderScope {
        FULL,
        PARTIAL,
        BLOCKED
    }

    /**
     * IN_PROGRESS makes submitPhone ignore taps; only OK lets an order be submitted without first
     * recalculating.
     */
    enum class PriceStatus {
        DEFAULT,
        IN_PROGRESS,
        OK,
        ERROR
    }

    companion object {
        /**
         * Option id put into the options before a create request and kept on edit when the
         * original order already had it.
         */
        private const val CUSTOM_PHONE_ID = 10
    }

    /* private variables */

    private var context: Context? = null                    // контекст с которым был вызван
    /**
     * The single mutable model of addresses, options, tariff, payment types and prices; every
     * handler writes here and every request builder reads from here.
     */
    val orderState = OrderState()
    /**
     * Last parsed price list. It is null until a price request succeeds, and it is cleared again
     * by the edit skip path in recalculate and by resetOrderState after a successful submit.
     */
    private var priceData: PriceCache? = null
    /**
     * Snapshot of the order being edited, used as the baseline for calculateChangesMask and for
     * its id, version and city in requests; null in create mode.
     */
    private var editingOrder: OrderModel? = null
    /**
     * start can be called again on the same presenter; only the first call initialises the order.
     */
    private var initialized = false
    /**
     * Calls onTimerTick every 15 seconds once startPriceTimer runs, and is stopped in onDestroy.
     */
    private val priceTimer = RepeatingTimer()
    /**
     * Incremented for each price request; a response whose trans_id, or a failure whose captured
     * id, differs from the current value belongs to an older request and is ignored.
     */
    private var requestId = 0
    /**
     * These flags shape buildAddressList, getPaymentMode and hasRoute; initOrder sets them from
     * the edited order's taximeter type.
     */
    private var useTaximeter = false
    private var taximeterByA = false

    // состояние параметров заказа
    private var mode = Mode.CREATE                            // режим создания нового заказа, или редактирования существующего
    /**
     * Set once in start for edit intents; create mode keeps FULL.
     */
    private var editScope = OrderScope.FULL                    // режим редактирования заказа
    /**
     * Slot index remembered by onAddressClicked and read when the edit-address result (request
     * 271) arrives.
     */
    private var editingPosition: Int = -1
    private var priceStatus = PriceStatus.DEFAULT
    /**
     * Used so that a tick from priceTimer triggers recalculate through the main looper.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Set on the first -3 price response so that the order is reloaded only once; later -3
     * responses show the reload error instead.
     */
    private var needsRetry = false
    /**
     * Time of the last tick, or of the last timer start; -1 before the timer has ever started.
     * restartTimerIfStale compares against it.
     */
    private var lastTickTime = -1L

    /* private */
    private fun insertAddress(address: DriverHome) {
        // вставляем после последнего нередактируемого адреса
        val lastChangeableIndex = orderState.getAddresses().indexOfLast { !it.enabledForEdit }
        // Example: for [locked, locked, editable] indexOfLast returns 1, so the new item goes in
        // at 2, before the editable slot; with no locked item it is appended at the end.
        val addressIndex = if (lastChangeableIndex != -1) {
            lastChangeableIndex + 1
        } else {
            orderState.getAddresses().size
        }
        // Marked as the current-location item so that updateCounter will not insert another;
        // refreshAddresses then drops surplus empty slots and recalculates.
        orderState.getAddresses().add(addressIndex, AddressItem(address, enabledForEdit = true, currentLocation = true))
        refreshAddresses()
    }

    /**
     * Does something only while a price is OK and priceData is held; an older price triggers a new
     * request.
     */
    private fun onTimerTick() {
        lastTickTime = System.currentTimeMillis()
        // периодически проверяем актуальность полученной цены
        if (priceStatus == PriceStatus.OK) {
            val prices = priceData
            if (prices != null) {
                // проверка времени
                val timeDiff = Math.abs(System.currentTimeMillis() - prices.calculatedTimestamp)
                // The limit is 4 minutes, or 240000 ms. Example: a price calculated 250 s ago
                // gives a difference of 250000, which is over the limit, so it is recalculated.
                // Math.abs also catches a timestamp lying ahead of the device clock.
                val isBadTime = timeDiff > 1000 * 60 * 4
                if (isBadTime) {
                    logDebug("CreateOrderPresenter", "Invalid price, date incorrect: sub=${timeDiff / 1000} sec")
                    // recalculate touches viewState and the shared state, so it is posted to the
                    // main looper and not run in the timer callback.
                    mainHandler.post {
                        recalculate("validating_timer")
                    }
                }
            }
        }
    }

    /**
     * Fallback point that buildAddressList appends when a taximeter route has only one address.
     * Inside initOrder it is hidden by a local variable of the same name.
     */
    private val address: DriverHome
        get() {
            // Uses the recent device location, then the current country's location, then the
            // TAXI_SPB location, in that order.
            val loc = LocationHelper.recentLocation?.toPoint()
            val addressPoint = loc ?: TaxiCity.currentCountryLocation() ?: TaxiCity.TAXI_SPB.location
            val addressName = PultApp.getAppContext().getString(R.string.encoding_error_map_address_title)

            return DriverHome(
                addressPoint,
                "poi",
                null,
                "0",
                addressName,
                null,
                null,
                null
            )
        }

    /**
     * Вычисляет битовую маску изменений между редактируемым заказом и текущим состоянием
     */
    private fun calculateChangesMask(): Long {
        // Every check compares editingOrder with orderState; each detected difference sets its
        // OrderChange bit and writes a debug log line.
        var result = 0L

        fun Long.withChange(change: OrderChange): Long {
            return BitUtils.withBit(this, change.bitPosition, true)
        }

        // оплата
        if (editingOrder?.paymentTypeFirst != orderState.getPaymentType()) {
            result = result.withChange(OrderChange.PAYMENT_TYPE)
            logDebug("CreateOrderPresenter", "has changes [payment_method, ${editingOrder?.paymentTypeFirst} => ${orderState.getPaymentType()}]")
        }
        if (editingOrder?.paymentTypeSecond != orderState.getPaymentType2()) {
            result = result.withChange(OrderChange.PAYMENT_TYPE_B)
            logDebug("CreateOrderPresenter", "has changes [payment_method_b, ${editingOrder?.paymentTypeSecond} => ${orderState.getPaymentType2()}]")
        }
        // The split counts as unchanged when the second-payment amount is equal and either no
        // second payment type is set or the total is unchanged. Example: costB 200 on both sides,
        // a second type set, and a total going from 500 to 600 marks SPLIT_PRICE.
        val splitUnchanged = editingOrder?.costB == orderState.getPayment2Price() &&
            (orderState.getPaymentType2() == PaymentType.UNKNOWN || editingOrder?.totalCost == orderState.getPrice())
        if (!splitUnchanged) {
            result = result.withChange(OrderChange.SPLIT_PRICE)
            logDebug("CreateOrderPresenter", "has changes [split_price, ${editingOrder?.totalCost} => ${orderState.getPrice()}, ${editingOrder?.costB} => ${orderState.getPayment2Price()}]")
        }
        // опции
        run {
            // Collects the symmetric difference of option ids. With a null editingOrder the first
            // loop adds nothing, because contains yields null and not false.
            val opts = HashSet<Int>()
            orderState.getOptions().forEach {
                if (editingOrder?.optionsIds?.contains(it) == false) {
                    opts.add(it)
                }
            }
            editingOrder?.optionsIds?.forEach {
                if (!orderState.getOptions().contains(it)) {
                    opts.add(it)
                }
            }
            // Each changed id marks the bit of its range (id 12 marks OPTIONS_2); ids outside
            // 1..159 mark no bit.
            opts.forEach {
                when (it) {
                    in 1 until 11 -> result = result.withChange(OrderChange.OPTIONS_1)
                    in 11 until 21 -> result = result.withChange(OrderChange.OPTIONS_2)
                    in 21 until 31 -> result = result.withChange(OrderChange.OPTIONS_3)
                    in 31 until 95 -> result = result.withChange(OrderChange.OPTIONS_4)
                    in 95 until 160 -> result = result.withChange(OrderChange.OPTIONS_G)
                }
            }

            if (opts.isNotEmpty()) {
                logDebug("CreateOrderPresenter", "has changes [options, ${editingOrder?.optionsIds} => ${orderState.getOptions()}]")
            }
        }


        // адреса
        run {
            // Only entries that have a location take part, so empty slots neither add points nor
            // shift the comparison.
            val oldPoints = ArrayList<GeoPoint>()
            val newPoints = ArrayList<GeoPoint>()
            editingOrder?.addresses?.forEach {
                it.location?.let { point ->
                    oldPoints.add(point)
                }
            }
            orderState.getAddresses().forEach {
                it.address?.point?.let { point ->
                    newPoints.add(point)
                }
            }

            var hasChanges = false

            if (!RouteGeometry.isNear(newPoints.firstOrNull(), oldPoints.firstOrNull())) {
                result = result.withChange(OrderChange.A_IN)
                hasChanges = true
            }

            if (!RouteGeometry.isNear(newPoints.lastOrNull(), oldPoints.lastOrNull())) {
                result = result.withChange(OrderChange.A_OUT)
                hasChanges = true
            }

            // A different point count alone marks MIDDLE_ADDRESSES. Otherwise every index from 1
            // up to and including the last is compared until the first mismatch, so a moved end
            // point with two addresses marks both A_OUT and MIDDLE_ADDRESSES.
            var replaceMiddleAddress = oldPoints.size != newPoints.size
            if (!replaceMiddleAddress) {
                for (index in newPoints.withIndex()) {
                    if (index.index > 0 && !replaceMiddleAddress) {
                        replaceMiddleAddress = !RouteGeometry.isNear(index.value, oldPoints.getOrNull(index.index))
                    }
                }
            }

            if (replaceMiddleAddress) {
                result = result.withChange(OrderChange.MIDDLE_ADDRESSES)
                hasChanges = true
            }

            if (hasChanges) {
                logDebug("CreateOrderPresenter", "has changes [addresses, ${editingOrder?.addresses} => ${orderState.getAddresses()}]")
            }
        }

        // The log shows the mask in binary together with the names of the set bits, highest bit
        // first.
        if (result != 0L) {
            val binString = java.lang.Long.toString(result, 2)
            logDebug("CreateOrderPresenter", "order changes $result => $binString [${OrderChange.values().filter { e ->
                BitUtils.isBitSet(result, e.bitPosition)
            }
                .reversed()
                .joinToString(",") { e -> e.name }}]")
        }

        return result
    }

    /**
     * is_calc is true for price requests and false for the create or edit request.
     */
    private fun buildAddressList(is_calc: Boolean): MutableList<DriverHome> {
        val addresses = ArrayList<DriverHome>()
        for (address in orderState.getAddresses()) {
            val addressObject = address.address
            if (addressObject != null) {
                addresses.add(addressObject)
            }
        }

        // For taximeter-by-A pricing, the price request gets the first address twice, as a route
        // from A back to A.
        if (taximeterByA && is_calc) {
            addresses.firstOrNull()?.let {
                addresses.clear()
                addresses.add(it)
                addresses.add(it)
            }
        }

        // Example: with useTaximeter and a single address [A], the list becomes [A, fallback point
        // from the address property]. After the duplication above the list already has two
        // entries, so this step is skipped.
        if (useTaximeter && addresses.size == 1) {
            addresses.add(address)
        }
        return addresses
    }

    /**
     * taximeterByA takes precedence over useTaximeter.
     */
    private fun getPaymentMode(): TariffType {
        return if (taximeterByA) TariffType.B2_BY_A else if (useTaximeter) TariffType.B2 else TariffType.NONE
    }

    private fun initOrder(context: Context, editing_order: OrderModel? = null) {
        // Shadows the address property; this value is the raw recent location and may be null.
        val address = LocationHelper.recentLocation?.toPoint()

        when (mode) {
            Mode.CREATE -> {
                // Two slots: the first is filled with the current location when it is known, and
                // otherwise both slots start empty.
                for (i in 0 until 2) { // Try to load the current location
                    if (address == null || i != 0) {
                        orderState.getAddresses().add(AddressItem())
                    } else {
                        val currentLocationAddress = buildLocationAddress(context, address)
                        orderState.getAddresses().add(AddressItem(currentLocationAddress)) // Add address of current location
                    }
                }
                viewState.setCurrentType(mode, editScope)
                refreshAddresses()
            }
            // Editing requires a recent device location as well as the order; without one the
            // screen closes with ORDER_INIT_ERROR.
            Mode.EDIT -> {
                if (address != null && editing_order != null) {
                    editingOrder = editing_order

                    // set taximeter by A option if needed
                    orderState.run {
                        // Clearing matters because reloadOrder calls initOrder again with the
                        // fresh order.
                        getAddresses().clear()
                        when {
                            // B2_BY_A, or B2 with exactly one address, both switch to
                            // taximeter-by-A; B2 with more addresses switches to the plain
                            // taximeter. Each case hides both taximeter checkboxes, because the
                            // mode is fixed by the order.
                            editing_order.taximeterType == TariffType.B2_BY_A -> {
                                taximeterByA = true
                                viewState.hideUseTaximeterCheck()
                                viewState.hideOneAddressCheck()
                            }

                            editing_order.taximeterType == TariffType.B2 && editing_order.addresses.size == 1 -> {
                                taximeterByA = true
                                viewState.hideUseTaximeterCheck()
                                viewState.hideOneAddressCheck()
                            }

                            editing_order.taximeterType == TariffType.B2 -> {
                                useTaximeter = true
                                viewState.hideUseTaximeterCheck()
                                viewState.hideOneAddressCheck()
                            }
                        }
                        // вычисляем последний заблокированный адрес
                        var lastLocked = -1
                        // Finds the highest address index that RoutePointTracker records for this
                        // order. Example: four located addresses with index 1 recorded give
                        // lastLocked 1.
                        editing_order.addresses.forEachIndexed { i, e ->
                            if (e.location != null && i > lastLocked) {
                                if (RoutePointTracker.containsPoint(editing_order.orderId, i)) {
                                    lastLocked = i
                                }
                            }
                        }
                        editing_order.addresses.forEachIndexed { index, addressModel ->
                            addressModel.location?.let { point ->
                                val address = DriverHome(
                                    point,
                                    "poi",
                                    null,
                                    "0",
                                    addressModel.address,
                                    null,
                                    addressModel.parent,
                                    null
                                ).apply {
                                    setNote(addressModel.note)
                                }
                                // Index 0 is always locked, as is every index up to lastLocked;
                                // the index is the position in the order's own list, so addresses
                                // without a location are skipped without shifting it.
                                getAddresses().add(AddressItem(address, enabledForEdit = index != 0 && index > lastLocked))
                            }
                        }
                        if (getAddresses().isEmpty()) {
                            viewState.closeScreen(ErrorCodes.ORDER_EMPTY_ERROR)
                            return
                        }
                        // The first slot is editable only when the order's first address had no
                        // location; partial scope needs a locked start, so the screen closes.
                        if (editScope == OrderScope.PARTIAL && getAddresses().firstOrNull()?.enabledForEdit == true) {
                            viewState.closeScreen(ErrorCodes.ORDER_EMPTY_ERROR)
                            return
                        }

                        // Price, tariff, payment types and options are copied from the order, so
                        // that calculateChangesMask starts from a zero mask.
                        setPrice(editing_order.totalCost)
                        setPayment2Price(editing_order.costB)
                        setTariffId(editing_order.typeAutoId)

                        setPaymentType(editing_order.paymentTypeFirst)
                        setPaymentType2(editing_order.paymentTypeSecond)
                        getOptions().clear()
                        getOptions().addAll(editing_order.optionsIds)

                        // In partial scope the add button inserts the current location (see
                        // updateCounter), so it is relabelled.
                        if (editScope == OrderScope.PARTIAL) {
                            viewState.renameAddToAddLocation()
                        }

                        viewState.setCurrentType(mode, editScope)
                        viewState.setAddresses(getAddresses())
                        // Shows the order's stored total until a recalculation replaces it.
                        viewState.setOrderPrice(getPrice(), getPaymentMode())

                        updateOptionsList()
                    }
                } else {
                    viewState.closeScreen(ErrorCodes.ORDER_INIT_ERROR)
                }
            }
        }
    }

    /**
     * REQUIREMENTS is always enabled. In create mode, TYPE_AUTO needs at least one card type and
     * PAYMENT_METHOD needs more than one payment id.
     */
    private fun isOptionEnabled(option: OptionType): Boolean {
        return when (option) {
            OptionType.TYPE_AUTO -> mode == Mode.CREATE && !CardTypes.getTypeIds().isEmpty()
            OptionType.REQUIREMENTS -> true
            OptionType.PAYMENT_METHOD -> {
                val methods = if (Mode.CREATE == mode)
                    PaymentMethodHelper.getPaymentIds() else PaymentMethodHelper.getPaymentIdsForPair(orderState.getPaymentType(), orderState.getPaymentType2())

                // more that 1 payment method
                methods.size > 1 && if (Mode.CREATE == mode) {
                    true
                } else {
                    // only valid b2 mode
                    val tariffType = editingOrder?.taximeterType
                    (tariffType == TariffType.NONE && Mode.EDIT == mode) &&
                        (PaymentMethodHelper.canEditPayment(orderState.getPaymentType()) || PaymentMethodHelper.canEditPayment(orderState.getPaymentType2()))
                }
            }
        }
    }

    /**
     * Builds an address titled as the current position, with a subtitle holding the coordinates
     * formatted as "lat,lon".
     */
    private fun buildLocationAddress(context: Context, location: GeoPoint): DriverHome {
        val title = context.getString(R.string.title_current_position)
        return DriverHome(
            location,
            null,
            null,
            "0",
            title,
            null,
            context.getString(R.string.title_about_current_position, NumberFormatter.formatCoordinate(location.latitude) + "," + NumberFormatter.formatCoordinate(location.longitude)),
            null
        )
    }

    fun onActivityResultHandled(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // выбор следующего адреса
            270 -> {
                val newAddress = data?.getParcelableExtra<DriverHome?>("EXTRA_OBJECT")
                if (newAddress != null) {
                    val last = orderState.getAddresses().lastOrNull()
                    // An empty trailing slot is filled in place; otherwise the chosen address is
                    // appended.
                    if (last != null && last.address == null) {
                        orderState.getAddresses()[orderState.getAddresses().size - 1] = AddressItem(newAddress) // set selected address to the last address
                    } else {
                        orderState.getAddresses().add(AddressItem(newAddress))
                    }
                    refreshAddresses() // Update the list of addresses
                }
            }

            // редактирование адреса
            271 -> {
                val newAddress = data?.getParcelableExtra<DriverHome?>("EXTRA_OBJECT")
                if (newAddress != null) {
                    // Replaces the slot chosen in onAddressClicked; an index past the end appends
                    // instead.
                    if (editingPosition < orderState.getAddresses().size) {
                        orderState.getAddresses()[editingPosition] = AddressItem(newAddress)
                    } else {
                        orderState.getAddresses().add(AddressItem(newAddress)) // at the end
                    }
                    refreshAddresses() // Update the list of addresses
                }
            }

            // выбор типа авто
            234 -> {
                // -1 means the extra is missing, and then the result is ignored.
                val newTypeAutoId = data?.getIntExtra("EXTRA_TYPE_AUTO_ID", -1) ?: -1
                if (newTypeAutoId != -1) {
                    orderState.setTariffId(newTypeAutoId) // Set the auto type id into the current order state
                    updateOptionsList() // Update options
                    // Shows the cached price for the new tariff from priceData when there is one;
                    // no new price request is sent here.
                    updatePriceFromRoute()
                }
            }

            // выбор опций
            235 -> {
                // The picker returns the full selection, so the old options are replaced rather
                // than merged.
                data?.getIntArrayExtra("EXTRA_SELECTED_OPTIONS_IDS")?.let { selectedIndexes ->
                    orderState.getOptions().clear()
                    orderState.getOptions().addAll(selectedIndexes.toList())

                    // Do not remove the phone id if the editing order had it initially
                    if (mode == Mode.EDIT && editingOrder?.optionsIds?.contains(CUSTOM_PHONE_ID) == true) {
                        orderState.getOptions().add(CUSTOM_PHONE_ID)
                    }

                    updateOptionsList() // Update the displayed options with the new options
                    recalculate("requirements changed")
                }
            }

            // выбор способа оплаты
            236 -> {
                // Any result other than RESULT_OK, such as a cancelled picker, leaves payment
                // unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    val notset = PaymentType.UNKNOWN.internalId
                    val paymentType1 = PaymentType.fromInternalId(data?.getIntExtra("EXTRA_PAYMENT_METHOD", notset) ?: notset)

                    val paymentType2 = PaymentType.fromInternalId(data?.getIntExtra("EXTRA_PAYMENT_METHOD2", notset) ?: notset)
                    val price2 = data?.getIntExtra("EXTRA_PAYMENT2_PRICE", 0) ?: 0

                    // Example: first UNKNOWN with second CARD makes CARD the only payment type.
                    // First CASH with second CARD but price2 of 0 drops the split. A split
                    // survives only with a known second type and price2 > 0; the elvis fallbacks
                    // cover a null result from fromInternalId.
                    if (paymentType1 == PaymentType.UNKNOWN) {
                        if (paymentType2 != PaymentType.UNKNOWN) {
                            orderState.setPaymentType(paymentType2 ?: PaymentType.CASH)
                        } else {
                            orderState.setPaymentType(PaymentType.CASH) // cash if not selected
                        }
                        orderState.setPaymentType2(PaymentType.UNKNOWN)
                        orderState.setPayment2Price(0)
                    } else {
                        orderState.setPaymentType(paymentType1 ?: PaymentType.CASH) // cash if not selected
                        if (paymentType2 != PaymentType.UNKNOWN && price2 > 0) {
                            orderState.setPaymentType2(paymentType2 ?: PaymentType.UNKNOWN)
                            orderState.setPayment2Price(price2)
                        } else {
                            orderState.setPaymentType2(PaymentType.UNKNOWN)
                            orderState.setPayment2Price(0)
                        }
                    }
                    // apply
                    updateOptionsList() // Update options
                    recalculate("payment type changed")
                }
            }
        }
    }

    fun start(context: Context, intent: Intent?) {
        // Updated on every call, even a repeated one, so that later callbacks use the newest
        // context.
        this.context = context

        // only once at created
        if (initialized) {
            return
        }
        initialized = true

        if (intent?.getStringExtra("EXTRA_TYPE") == "TYPE_EDIT_ORDER") {
            // Only edit intents read the editing mode setting; create mode stays in FULL scope.
            editScope = when (PultSettings.fullOrderEditingMode.value) {
                1 -> OrderScope.PARTIAL
                2 -> OrderScope.BLOCKED
                else -> OrderScope.FULL
            }
            if (editScope == OrderScope.BLOCKED) {
                viewState.closeScreen(ErrorCodes.ORDER_EMPTY_ERROR)
                return
            }

            val intentEditingOrder = intent?.getParcelableExtra<OrderModel?>("EXTRA_EDITING_ORDER")
            if (intentEditingOrder != null) {
                mode = Mode.EDIT
                initOrder(context, intentEditingOrder)
            } else {
                viewState.closeScreen(ErrorCodes.CANCEL_MEDIUM_ERROR)
            }
        } else { // Create new order
            initOrder(context)
        }
    }

    override fun onOrdersChanged(what: List<OrdersCounter.OrderKind>) {
        // only need for create order
        if (mode == Mode.CREATE && what.contains(OrdersCounter.OrderKind.EXECUTING_ORDERS) && OrdersCounter.executingOrders > 0) {
            viewState.showError(ErrorCodes.ORDER_EXECUTING_ORDER_ERROR)
            viewState.closeScreen(null) // close screen
        }
    }

    /**
     * Handles the add-address button. Its behaviour depends on mode and scope: full edit and
     * create open the address picker, while partial edit inserts the current location.
     */
    fun updateCounter() {
        if (mode == Mode.EDIT) {
            if (editScope == OrderScope.FULL) {
                // Passing the current size makes the picker result append a new address.
                viewState.goToAddAddress(orderState.getAddresses().size) // allows to add or remove any address for full scope
            } else {
                val context = this.context
                if (context != null) {
                    val loc = LocationHelper.recentLocation?.toPoint()
                    if (loc != null) {
                        // The current location is inserted at most once, and nothing happens
                        // without a recent location.
                        if (orderState.getAddresses().none { it.currentLocation }) {
                            viewState.showAddAddressProgress() // waiting address
                            // Looks up the nearest named address and falls back to raw coordinates
                            // when the response is empty or the request fails.
                            val api = Api.Requests.findClosestAddress(loc, 0L)
                            RequestSender.sendWithCache(
                                api,
                                {
                                    insertAddress(ResponseParser.parseMapItems(it).getOrNull(0)
                                        ?: buildLocationAddress(context, loc))
                                    viewState.hideAddAddressProgress()
                                },
                                { _, _ ->
                                    insertAddress(buildLocationAddress(context, loc))
                                    viewState.hideAddAddressProgress()
                                }
                            )
                        }
                    }
                } else {
                    viewState.showError(ErrorCodes.CANCEL_MEDIUM_ERROR)
                }
            }
        } else {
            // Example: [A, empty] gives position 1 so the empty slot gets filled; [A, B] gives 2
            // so a new address is appended.
            val lastOrderAddressPosition = orderState.getAddresses().run {
                if (this.isNotEmpty() && this.lastOrNull()?.address == null) {
                    orderState.getAddresses().size - 1
                } else {
                    orderState.getAddresses().size
                }
            }
            viewState.goToAddAddress(lastOrderAddressPosition)
        }
    }

    /**
     * callback on viewstate enters phone
     */
    fun onClientPhoneEntered(client_phone: String) {
        submitPhone(client_phone, second_attempt = false)
    }

    fun submitPhone(client_phone: String, second_attempt: Boolean = false) {
        if (priceStatus == PriceStatus.IN_PROGRESS) {
            return // prevent repeats spam
        }

        // When the without-phone feature is on, an input of at most one character, or one that is
        // only the detected template's code with or without "+", is replaced by the country
        // default phone.
        var clientPhone = PhoneNormalizer.normalizeDigits(client_phone)
        var isDefaultPhone = false
        if (FeatureFlags.isEnabled(FeatureFlags.Feature.CREATE_ORDER_WITHOUT_PHONE)) {
            if (clientPhone.length <= 1) {
                clientPhone = getDefaultPhone()
                isDefaultPhone = true
            } else {
                val rawPhone = PhoneTemplateManager.detectTemplate(PultApp.getAppContext(), clientPhone)
                if (rawPhone != null && (clientPhone == rawPhone.code || clientPhone == "+${rawPhone.code}")) {
                    clientPhone = getDefaultPhone()
                    isDefaultPhone = true
                }
            }
        }

        // Stops here if the tariff's required options are missing or the order fails validation;
        // checkRequirements has already shown the matching error.
        if (!checkRequirements(clientPhone, isDefaultPhone)) {
            return
        }

        // make sure we have current price
        if (priceStatus == PriceStatus.OK) {
            // Create mode sends the phone; edit mode sends null because the edit request does not
            // carry one.
            if (mode == Mode.CREATE) {
                submitCardOrder(clientPhone)
            } else if (mode == Mode.EDIT) {
                submitCardOrder(null)
            }
        } else if (mode == Mode.EDIT && priceData == null) {
            viewState.showError(ErrorCodes.SAVE_MEDIUM_ERROR)
        } else {
            // try recalculate price for 2 times
            recalculate("on_add_order", {
                if (!second_attempt && priceStatus == PriceStatus.OK) {
                    submitPhone(client_phone, true)
                }
            })
        }
    }

    fun onAddressClicked(pos: Int) {
        // Only full-scope edits and create mode allow editing addresses; tapping a locked slot is
        // ignored.
        if (mode == Mode.EDIT && editScope != OrderScope.FULL) {
            return
        }

        val item = orderState.getAddresses().getOrNull(pos) ?: return
        if (item.enabledForEdit) {
            editingPosition = pos
            viewState.goToEditAddress(item.address, pos)
        }
    }

    /**
     * Устанавливает текущий адрес в качестве первого адреса.
     * @param context контекст приложения
     * @param pos позиция нового адреса
     */
    fun setCurrentLocationAsFirst(context: Context, pos: Int) {
        // Only position 0 is handled, and nothing happens without a recent location.
        if (pos == 0) {
            val loc = LocationHelper.recentLocation?.toPoint() ?: return // return if not found
            val currentLocationAddress = buildLocationAddress(context, loc)

            // set the first address into the order state and refresh the addresses list if possible
            if (orderState.getAddresses().isNotEmpty()) {
                orderState.getAddresses()[0] = AddressItem(currentLocationAddress)
            } else {
                orderState.getAddresses().add(AddressItem(currentLocationAddress))
            }
            refreshAddresses()
        }
    }

    fun refreshAddresses() {
        // убираем пустые адреса, пока в списке больше двух адресов
        if (orderState.getAddresses().size > 2) {
            // Empty slots are removed only while the list holds more than two items, so the
            // default pair of slots from initOrder survives.
            orderState.getAddresses().removeAll { item -> orderState.getAddresses().size > 2 && item.address == null }
        }
        viewState.setAddresses(orderState.getAddresses())
        // Every change to the address list ends in a price recalculation.
        recalculate("check_addresses_and_set_to_view")
    }

    fun onOptionClicked(option: OptionType) {
        // Blocks the same options that updateOptionsList shows as disabled.
        if (!isOptionEnabled(option)) {
            return // Option disabled
        }

        when (option) {
            OptionType.TYPE_AUTO -> if (mode == Mode.CREATE) { // Available in CREATE mode only
                if (!CardTypes.getTypeIds().isEmpty()) {
                    viewState.goToSelectTypeAuto(orderState.getTariffId())
                } else {
                    viewState.showError(ErrorCodes.NO_AUTO_TYPES_ERROR)
                }
            }

            // The edit flag lets the requirements picker treat an existing order differently.
            OptionType.REQUIREMENTS -> viewState.goToSelectRequirements(orderState.getOptions().toIntArray(), mode == Mode.EDIT)

            OptionType.PAYMENT_METHOD -> viewState.goToSelectPaymentMethod(orderState.getPaymentType(), orderState.getPaymentType2(), orderState.getPayment2Price(), orderState.getPrice(), mode == Mode.EDIT)
        }
    }

    /**
     * Callback - click on 'repeat price calculating' button
     */
    fun repeatCalculating() {
        recalculate("on_repeate_calculating")
    }

    /**
     * callback on viewstate swap addresses
     */
    fun moveAddress(from: Int, to: Int) {
        val fromAddress = orderState.getAddresses().getOrNull(from)
        val toAddress = orderState.getAddresses().getOrNull(to)
        // An out-of-range or locked endpoint cancels the move; refreshing both rows redraws them
        // in their old places.
        if (fromAddress == null || toAddress == null || !fromAddress.enabledForEdit || !toAddress.enabledForEdit) {
            viewState.refreshRouteItem(from)
            viewState.refreshRouteItem(to)
        } else {
            // The model and the view are swapped in the same order, so positions keep matching.
            Collections.swap(orderState.getAddresses(), from, to) // update model
            viewState.swapRouteItems(from, to) // update view
            viewState.refreshRouteItem(from) // reset swap animation
            recalculate("on_route_items_move") // recalculate price
        }
    }

    /**
     * Пересчитывает стоимость заказа.
     *
     * @param priceStatusTrigger причина пересчёта (для лога).
     * @param callPriceDone вызывается после получения ответа.
     * @param including_children true для повторного запроса после ответа со статусом -4.
     */
    private fun recalculate(priceStatusTrigger: String, callPriceDone: (() -> Unit)? = null, including_children: Boolean = false) {
        viewState.hideCalculatingError()
        // Without a route there is nothing to price: the status goes back to DEFAULT and the
        // callback runs at once.
        if (!hasRoute()) {
            // маршрут не задан
            priceStatus = PriceStatus.DEFAULT
            viewState.onPriceStateChanged(priceStatus)
            callPriceDone?.invoke()
            logDebug("CreateOrderPresenter", "recalculate_price [$priceStatusTrigger], route incorrect")
            return
        }

        logDebug("CreateOrderPresenter", "recalculate_price [$priceStatusTrigger]")
        val changesBit = calculateChangesMask()

        // Если оплата не менялась, пересчёт не нужен
        if (mode == Mode.EDIT) {
            val valuableOptions = intArrayOf(OrderChange.PAYMENT_TYPE.bitPosition, OrderChange.PAYMENT_TYPE_B.bitPosition, OrderChange.SPLIT_PRICE.bitPosition)
            // When this bit comparison holds, no request is sent: the editing order's total
            // becomes the price, priceData is cleared, and the status becomes OK.
            if (BitUtils.setBits(changesBit, *valuableOptions) == BitUtils.setBits(0L, *valuableOptions)) {
                logDebug("CreateOrderPresenter", "recalculate_price SKIP")

                priceStatus = PriceStatus.OK
                priceData = null
                orderState.setPrice(editingOrder?.totalCost ?: 0)

                viewState.onPriceStateChanged(priceStatus)
                viewState.setOrderPrice(editingOrder?.totalCost
                        ?: 0, getPaymentMode()) // Update UI with new price
                callPriceDone?.invoke() // invoke callback
                return
            }
        }

        priceStatus = PriceStatus.IN_PROGRESS
        viewState.onPriceStateChanged(priceStatus)

        // Отправляем запрос на вычисление цены
        val currentRequestId = ++requestId
        val addresses = buildAddressList(is_calc = true)
        val request = if (mode == Mode.EDIT)
            Api.OrderPriceApi.calculateEditPrice(orderState, addresses, editingOrder?.orderId ?: -1L, editingOrder?.updateVersion
                    ?: -1, changesBit, requestId, useTaximeter, taximeterByA, editingOrder?.city)
        else {
            Api.OrderPriceApi.calculatePrice(orderState, addresses, requestId, useTaximeter, taximeterByA)
        }

        // Обрабатываем ответ на запрос
        RequestSender.sendWithCache(request, { jObject ->
            // ответ на устаревший запрос игнорируем
            if (jObject.optInt("trans_id") != requestId) {
                return@sendWithCache
            }

            val status = jObject.optInt("status")
            var invalidTransaction = true
            // Status 1 counts as success only if the price list holds a price for the selected
            // tariff; otherwise it ends as an error.
            if (status == 1) {
                // Цена успешно вычислена
                priceData = ResponseParser.parsePriceList(jObject)
                val route = priceData?.getCarPrice(orderState.getTariffId())
                if (route != null) {
                    orderState.setPrice(route.price)
                    priceStatus = PriceStatus.OK
                    viewState.onPriceStateChanged(priceStatus)

                    // обновляем данные
                    updatePriceFromRoute()
                    // A fresh price needs a running validity timer.
                    restartTimerIfStale()
                    invalidTransaction = false
                }
            } else if (mode == Mode.EDIT) {
                when (status) {
                    -4 -> if (!including_children) {
                        recalculate(priceStatusTrigger, callPriceDone, true)
                        invalidTransaction = false
                    }

                    -3 -> {
                        // -3 reloads the order once and retries from the reloaded data; after that
                        // it shows the reload error.
                        if (needsRetry) {
                            viewState.showReloadOrderError()
                        } else {
                            needsRetry = true
                            reloadOrder()
                        }
                        priceStatus = PriceStatus.DEFAULT
                        viewState.onPriceStateChanged(priceStatus)
                        invalidTransaction = false
                    }

                    -2 -> {
                        viewState.closeScreen(ErrorCodes.ORDER_EDIT_ERROR)
                        invalidTransaction = false
                    }
                }
            } else {
                // In create mode every status other than 1 is an error.
                invalidTransaction = true
            }

            if (invalidTransaction){
                priceStatus = PriceStatus.ERROR
                viewState.onPriceStateChanged(priceStatus)
                // With taximeter-by-A the error panel is dismissed rather than shown.
                if (taximeterByA) {
                    viewState.dismissCalculatingError()
                } else {
                    viewState.showCalculatingError()
                }
            }

            // Выполняем обратный вызов после вычисления цены
            callPriceDone?.invoke()
        }, { _, _ ->
            // ответ на устаревший запрос игнорируем
            if (currentRequestId == requestId) {
                priceStatus = PriceStatus.ERROR
                viewState.onPriceStateChanged(priceStatus)
                viewState.showCalculatingError()

                // Выполняем обратный вызов после вычисления цены
                callPriceDone?.invoke()
            }
        })
    }

    /**
     * Builds the three option rows from the current state; it runs after every change to the
     * tariff, options or payment.
     */
    fun updateOptionsList() {
        val options = ArrayList<OptionItem>()

        for (option in OptionType.values()) {
            when (option) {
                OptionType.TYPE_AUTO -> options.add(OptionItem(option, CardTypes.getTypeName(orderState.getTariffId()), isOptionEnabled(option)))

                OptionType.REQUIREMENTS -> {
                    var requirementsText = ""
                    val info = PultSettings.getCityTariffs()
                    if (info != null) {
                        // The requirements text lists the names of the city tariffs whose ids are
                        // among the selected options, joined with ", ", and stays empty when the
                        // city tariffs are unknown.
                        val orderOptions = info.filter {
                            orderState.getOptions().contains(it.id)
                        }
                        requirementsText = orderOptions.joinToString(", ") { it.name }
                    }
                    options.add(OptionItem(option, requirementsText, isOptionEnabled(option)))
                }

                OptionType.PAYMENT_METHOD -> {
                    val context = context
                    val first = context?.let { PaymentMethodHelper.getPaymentName(it, orderState.getPaymentType()) } ?: ""
                    val second = if (orderState.getPaymentType2() == PaymentType.UNKNOWN || context == null) ""
                    else PaymentMethodHelper.getPaymentName(context, orderState.getPaymentType2()) ?: ""
                    // The two payment names are joined as "first + second" only when a second type
                    // is set and has a name; without a context both names are empty.
                    val result = "$first${if (orderState.getPaymentType2() == PaymentType.UNKNOWN || second.isEmpty()) "" else " + $second"}"
                    options.add(OptionItem(option, result, isOptionEnabled(option)))
                }
            }
        }

        viewState.setOptions(options)
    }

    /**
     * Used after a -3 price status: it refetches the order, matches it by id, updates
     * ExecutingOrders and rebuilds the screen.
     */
    fun reloadOrder() {
        viewState.hideLoadOrderError()

        val cachedOrder = editingOrder
        if (mode != Mode.EDIT || cachedOrder == null) return

        viewState.showFullscreenProgress()
        // The response may list several orders, so only the one with the same id is used.
        RequestSender.sendWithCache(Api.OrderApi.getOrder(cachedOrder.orderId.toString()), { response ->
            viewState.hideFullscreenProgress()
            val tripsList = ResponseParser.parseOrders(response, false)

            // filter order
            val currentOrder = tripsList.firstOrNull { m ->
                m.orderId == cachedOrder.orderId
            }
            if (currentOrder != null) {
                ExecutingOrders.updateOrder(currentOrder)

                if (context != null) {
                    // initOrder clears and refills the address slots, and recalculate then prices
                    // the reloaded order.
                    initOrder(context!!, currentOrder)
                    recalculate("reload_order")
                } else {
                    viewState.closeScreen(ErrorCodes.CANCEL_MEDIUM_ERROR)
                }
            } else {
                viewState.showLoadOrderError()
            }
        }, { _, _ ->
            viewState.hideFullscreenProgress()
            viewState.showLoadOrderError()
        })
    }

    /* private functions **************************************************************************/

    /**
     * Подсчитывает количество адресов, которые имеют точку.
     * @return количество адресов с точкой
     */
    private fun countAddressesWithPoint(): Int {
        var count = 0
        for (item in orderState.getAddresses()) {
            if (item.address != null) {
                count++
            }
        }
        return count
    }

    private fun updatePriceFromRoute() {
        // Returns silently when there is no price list or no price for the selected tariff.
        val route = priceData?.getCarPrice(orderState.getTariffId()) ?: return
        viewState.setOrderPrice(route.price, getPaymentMode())
    }

    /**
     * Appends the given ids to the options, refreshes the rows and reprices.
     */
    fun addRequiredOptions(ids: List<Int>) {
        orderState.getOptions().addAll(ids)
        updateOptionsList()
        recalculate("required_options")
    }

    fun setUseTaximeter(flag: Boolean) {
        // Does nothing when the feature is off or the flag is unchanged.
        if (FeatureFlags.isEnabled(FeatureFlags.Feature.CREATE_ORDER_USE_TAXIMETER) && useTaximeter != flag) {
            useTaximeter = flag
            viewState.setUseTaximeterChecked(useTaximeter)
            recalculate("set_use_taximeter")
        }
    }

    fun setTaximeterByA(flag: Boolean) {
        // Same guard as setUseTaximeter: it needs the feature flag and a real change.
        if (FeatureFlags.isEnabled(FeatureFlags.Feature.CREATE_ORDER_TAXIMETER_BY_A) && taximeterByA != flag) {
            taximeterByA = flag
            viewState.setOneAddressChecked(taximeterByA)

            // update addresses list
            if (taximeterByA) {
                if (orderState.getAddresses().size > 1) {
                    val firstAddress = orderState.getAddresses().firstOrNull() ?: AddressItem()
                    orderState.getAddresses().clear()
                    orderState.getAddresses().add(firstAddress)
                }
            } else {
                if (orderState.getAddresses().size < 2) {
                    for (i in 0 until (2 - orderState.getAddresses().size)) {
                        orderState.getAddresses().add(AddressItem())
                    }
                }
            }
            viewState.setAddresses(orderState.getAddresses())
            recalculate("set_use_taximeter_a")
        }
    }

    private fun startPriceTimer() {
        lastTickTime = System.currentTimeMillis()
        // Both the first delay and the period are 15 seconds; lastTickTime is reset first so that
        // restartTimerIfStale does not treat the new timer as stale.
        priceTimer.schedule({ onTimerTick() }, 15L, 15L, TimeUnit.SECONDS)
    }

    /**
     * Returns true only when the order may be submitted, and shows the matching error otherwise.
     */
    private fun checkRequirements(clientPhone: String, isDefaultPhone: Boolean): Boolean {
        // check requirements
        val requirement = PultSettings.cityRatesMap?.get(orderState.getTariffId())
        val requiredIds = requirement?.reqOptions
        if (!requiredIds.isNullOrEmpty()) {
            // At least one of the tariff's required ids must be selected. Example: required [5, 7]
            // with options [7] passes, and with options [3] the required-options prompt is shown.
            val contains = orderState.getOptions().any { requiredIds.contains(it) }
            if (!contains) {
                viewState.showRequiredOptions(orderState.getTariffId(), requiredIds)
                return false
            }
        }

        var validOrder = false
        // валидация заказа
        if (mode == Mode.CREATE) {
            // The create checks run in order and stop at the first failure; the first two close
            // the screen, the rest leave it open for correction.
            if (OrdersCounter.executingOrders > 0 && WorkStatusManager.getStatus() != DriverStatus.CONDITIONALLY_FREE) { // Check if the executing orders exist and they are not conditional free mode
                viewState.showError(ErrorCodes.ORDER_EXECUTING_ORDER_ERROR)
                viewState.closeScreen(null) // close view
            } else if (!WorkStatusManager.StatusChecks.isSelectionStatus()) { // Check that we can create orders from the current status
                viewState.showError(ErrorCodes.CREATE_ORDER_ERROR)
                viewState.closeScreen(null) // close view
            } else if (!hasRoute()) { // Check that the route is complete
                viewState.showError(ErrorCodes.CANCEL_MANUAL_ROUTE_ERROR)
            } else if (orderState.getAddresses().getOrNull(0)?.address == null) { // Check that there is an address of the order
                viewState.showError(ErrorCodes.CLOSE_ZERO_ADDRESS_ERROR)
            } else if (!isDefaultPhone && !PhoneNormalizer.isValidPhone(PultApp.getAppContext(), clientPhone)) { // Check the phone number
                viewState.showError(ErrorCodes.CREATE_ORDER_PHONE_TEMPLATE_ERROR)
                viewState.focusOnPhoneNumber()
            } else if (isDefaultPhone && (orderState.getPaymentType() == PaymentType.ACCOUNT || orderState.getPaymentType2() == PaymentType.ACCOUNT)) {
                viewState.showDialogError(ErrorCodes.EMPTY_PHONE_ALREADY_COMPLETED)
            } else {
                validOrder = true
            }
        } else if (mode == Mode.EDIT) {
            // An edit is valid only if something differs from the original order.
            if (calculateChangesMask() != 0L) {
                validOrder = true
            } else {
                viewState.showError(ErrorCodes.SAVE_MEDIUM_ERROR)
            }
        }
        return validOrder
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stopping the timer prevents ticks after the presenter is gone.
        releaseTimer()

        OrdersCounter.removeListener(this)
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        OrdersCounter.addListener(this)

        // In create mode with the feature on, the taximeter starts switched on and its checkbox is
        // shown as checked.
        if (mode != Mode.CREATE || !FeatureFlags.isEnabled(FeatureFlags.Feature.CREATE_ORDER_USE_TAXIMETER)) {
            viewState.hideUseTaximeterCheck()
        } else {
            useTaximeter = true
            viewState.showUseTaximeterCheck()
            viewState.setUseTaximeterChecked(useTaximeter)
        }

        if (mode != Mode.CREATE || !FeatureFlags.isEnabled(FeatureFlags.Feature.CREATE_ORDER_TAXIMETER_BY_A)) {
            viewState.hideOneAddressCheck()
        } else {
            viewState.showOneAddressCheck()
        }

        updateOptionsList()
        startPriceTimer()

        // A partial edit needs a recent location. The screen closes when there is none, or when
        // LocationHelper.getDisabledMillis over the last hour of server time is above five
        // minutes.
        if (mode == Mode.EDIT && editScope == OrderScope.PARTIAL) {
            val recentTime = LocationHelper.getDisabledMillis(ServerTime.getServerTimeMillis() - TimeUnit.HOURS.toMillis(1))
            val context = context

            if (LocationHelper.recentLocation != null) {
                if (recentTime > TimeUnit.MINUTES.toMillis(5)) {
                    viewState.closeScreen(ErrorCodes.ORDER_EMPTY_ERROR)
                }
            } else {
                viewState.closeScreen(ErrorCodes.ORDER_MODIFY_GPS_ERROR)
            }
        }
    }

    private fun submitCardOrder(clientPhone: String?) {
        val editingOrder = editingOrder
        // Only edits of orders whose first payment type is CARD change the blocked card amount
        // before the edit request; every other case goes straight to submitOrderRequest.
        if (mode == Mode.EDIT && editingOrder != null && editingOrder.paymentTypeFirst == PaymentType.CARD) {
            val priceData = priceData
            val priceForItem = priceData?.getCarPrice(orderState.getTariffId())
            // Uses the fresh price for the tariff, or the state price when the price request was
            // skipped; a price list without this tariff gives null and an error.
            val fullPrice = priceForItem?.price ?: if (priceData == null) orderState.getPrice() else null
            if (fullPrice != null) {
                // вычисляем сумму нового блока
                val currentBlock = if (orderState.getPayment2Price() >= 0 && orderState.getPaymentType2() != PaymentType.UNKNOWN) orderState.getPayment2Price() else 0
                // Example: a full price of 1000 with a 300 second share gives a new block of 700;
                // without a second payment type the whole 1000 is blocked.
                val newBlock = fullPrice - currentBlock
                viewState.hideAddOrderError()
                viewState.showAddOrderProgress()
                RequestSender.sendWithCache(
                    Api.PaymentsApi.changeBlockPayment(editingOrder.orderId, newBlock, editingOrder.city),
                    { jObject ->
                        viewState.hideAddOrderProgress()
                        // The edit request is sent only after the block change succeeds; otherwise
                        // the parsed error, or ORDER_PAYMENT_ERROR, is shown in a dialog.
                        if (jObject.optInt("status") == 1) {
                            submitOrderRequest(clientPhone)
                        } else {
                            val error = ApiErrorParser.parseError(jObject)
                            viewState.showDialogError(error ?: ErrorCodes.ORDER_PAYMENT_ERROR)
                        }
                    }, { _, _ ->
                        viewState.hideAddOrderProgress()
                        viewState.showAddOrderError()
                    }, timeoutSec = 30L
                )
                return
            } else {
                viewState.showError(ErrorCodes.CANCEL_MEDIUM_ERROR)
                return
            }
        }
        // default route
        submitOrderRequest(clientPhone)
    }

    private fun submitOrderRequest(clientPhoneArg: String?) {
        // ready for update if available
        if (priceStatus == PriceStatus.OK && hasRoute() && (priceData != null || mode == Mode.EDIT && priceStatus == PriceStatus.OK)) {
            viewState.hideAddOrderError()
            viewState.showAddOrderProgress()
            val addresses = buildAddressList(is_calc = false)
            val request = if (mode == Mode.EDIT) {
                val priceForItem = priceData?.getCarPrice(orderState.getTariffId())
                val currentBlock = if (orderState.getPayment2Price() >= 0 && orderState.getPaymentType2() != PaymentType.UNKNOWN) orderState.getPayment2Price() else 0
                // The first payment share is the full price minus the second share, e.g. 1000 −
                // 300 = 700.
                val cashFull = priceForItem?.price ?: orderState.getPrice()
                Api.OrderPriceApi.editOrder(orderState, addresses, cashFull - currentBlock, currentBlock, priceForItem?.priceToken
                        ?: "",
                    editingOrder?.orderId ?: -1L, editingOrder?.updateVersion
                            ?: -1, calculateChangesMask(), priceData?.lastIndex ?: -1)
            } else {
                if (clientPhoneArg.isNullOrEmpty()) {
                    viewState.showError(ErrorCodes.CREATE_ORDER_PHONE_TEMPLATE_ERROR)
                    viewState.focusOnPhoneNumber()
                    return
                }
                val clientPhone: String = clientPhoneArg

                // Check if the order requires the 'client_phone' option and add it if necessary
                if (!orderState.getOptions().contains(CUSTOM_PHONE_ID)) {
                    orderState.getOptions().add(CUSTOM_PHONE_ID)
                }

                Api.OrderPriceApi.createOrder(clientPhone, orderState, addresses, priceData!!, taximeterByA)
            }

            RequestSender.sendWithCache(
                request,
                { jObject ->
                    viewState.hideAddOrderProgress()
                    if (jObject.optInt("status") == 1) {
                        // A successful submit discards the price, so a further submit must
                        // recalculate first.
                        resetOrderState()
                        if (mode == Mode.EDIT) {
                            viewState.showEditingSuccess()
                            ExecutingOrders.loadOrders(true)

                        } else {
                            val orderId = jObject.optString("order_id")
                            // Stores a flag keyed by the new order id before the screen closes.
                            SettingsStore.put("TEMP_SHOWN_ORDER_DETAILS$orderId", true)
                            viewState.closeScreen(null)
                        }
                    } else {
                        val customMessage = jObject.optString("custom_msg")
                        // custom_msg is preferred over promo_error; if both are empty, the generic
                        // add-order error is shown.
                        var promoError = if (customMessage.isNullOrEmpty()) jObject.optString("promo_error") else customMessage
                        if (promoError.isNotEmpty()) {
                            if (jObject.has("current_balance")) {
                                val order = editingOrder
                                // Adds back the edited order's own account-paid share. Example:
                                // first payment ACCOUNT, full cost 1000, costB 200 gives a balance
                                // raised by 800.
                                val balanceDiff = if (order != null) {
                                    if (order.paymentTypeFirst == PaymentType.ACCOUNT) {
                                        order.getFullCost() - order.costB
                                    } else if (order.paymentTypeSecond == PaymentType.ACCOUNT) {
                                        order.costB
                                    } else {
                                        0
                                    }
                                } else {
                                    0
                                }
                                val balance = jObject.getInt("current_balance") + balanceDiff

                                // Добавляем к сообщению об ошибке текущий баланс
                                val balanceText = context?.getString(R.string.current_balance, NumberFormatter.Price(balance).toDisplayString())
                                        ?: NumberFormatter.Price(balance).toDisplayString()
                                promoError = promoError + "\n" + balanceText
                            }
                            viewState.showAddOrderErrorMessage(promoError) // The message view
                        } else {
                            viewState.showAddOrderError() // Некорректный ответ
                        }
                    }
                },
                { _, _ ->
                    // Отменяем анимацию загрузки и разблокируем вьюхи
                    viewState.hideAddOrderProgress()
                    viewState.showAddOrderError() // Сетевые ошибки процессинга
                })

        } else {
            recalculate("add_order")
        }
    }

    private fun resetOrderState() {
        // Clears the price and returns the status to DEFAULT, so the next submit must recalculate
        // first.
        priceData = null
        priceStatus = PriceStatus.DEFAULT
        viewState.onPriceStateChanged(priceStatus)
    }

    /**
     * Called after each successful price: it starts the timer if it is idle, and restarts it when
     * no tick came for more than two periods (30 seconds).
     */
    private fun restartTimerIfStale() {
        // Если таймер не активен, запускаем его
        if (!priceTimer.isRunning()) {
            startPriceTimer()
            return
        }

        // Если таймер давно не срабатывал, перезапускаем его
        val clock_drift = Math.abs(System.currentTimeMillis() - lastTickTime)
        if (clock_drift > TimeUnit.SECONDS.toMillis(15L * 2)) {
            startPriceTimer()
        }
    }

    /**
     * Fixed per-country number used when ordering without a phone; checkRequirements skips phone
     * validation for it.
     */
    private fun getDefaultPhone(): String {
        return when (AccountManager.getAppType().getCountry()) {
            Country.KZ -> "77111111111"
            Country.TJ -> "992000000000"
            Country.BY -> "375000000000"
            Country.TH -> "6600000000"
            else -> "71111111111"
        }
    }

    private fun releaseTimer() {
        priceTimer.stop()
    }

    /**
     * True when either taximeter mode is on; hasRoute then accepts a single address.
     */
    private fun usesTaximeter(): Boolean {
        return useTaximeter || taximeterByA
    }

    /**
     * Определяет наличие маршрута.
     *
     * @return true, если есть два и более адреса или один адрес при работе по таксометру, false иначе.
     */
    private fun hasRoute(): Boolean {
        // Example: two filled slots form a route; one filled slot forms a route only with a
        // taximeter mode, and an empty list never does.
        val countItemsWithPoints = countAddressesWithPoint()
        return if (countItemsWithPoints >= 2) true
        else countItemsWithPoints == 1 && usesTaximeter()
    }
}
