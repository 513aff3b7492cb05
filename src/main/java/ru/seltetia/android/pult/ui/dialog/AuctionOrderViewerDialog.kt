/*
 * Implements a full-screen bidding screen for one auction taxi order passed in the intent.
 * onCreate derives an allowed price range from the order's base price and settings, builds address
 * rows, quick-add buttons and the map, and then registers for two request types. The price field
 * is the single source of currentPrice: its text watcher re-parses and re-validates on every
 * change, and the quick-add buttons only write text into it. Submitting sends either a
 * take-at-client-price request or a set-price request, and the reply comes back through onResponse
 * or onError, which hide the progress overlay and may close the screen.
 */
package ru.seltetia.android.pult.ui.dialog

import unnamed.ErrorCodes

import android.graphics.Bitmap
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.helper.LocationHelper
import ru.seltetia.android.pult.ui.view.AddressView
import ru.seltetia.android.pult.ui.view.FontableTextView
import unnamed.Analytics
import unnamed.AppConfig
import unnamed.AuctionStatus
import unnamed.BaseResponse
import unnamed.ConfirmDialog
import unnamed.DualValueBase
import unnamed.ErrorResponse
import unnamed.ErrorResponseException
import unnamed.GeoPoint
import unnamed.ItemOrderBinding
import unnamed.LocalizedActivity
import unnamed.MapWrapper
import unnamed.MarkerBuilder
import unnamed.MarkerClickListener
import unnamed.MarkerRenderer
import unnamed.NumberFormatter
import unnamed.NumberFormatter2
import unnamed.PultRequests
import unnamed.PultSettings
import unnamed.RequestSender
import unnamed.RequestType
import unnamed.RouteGeometry
import unnamed.DisplayUtils
import unnamed.SessionTokenProvider
import unnamed.SimpleTextWatcher
import unnamed.StatusCodeException
import unnamed.Address
import unnamed.TaxiOrder
import unnamed.ThemeHelper
import unnamed.ToastHelper
import unnamed.TransactionCallbacks
import unnamed.runDelayed
import unnamed.showKeyboard
import unnamed.toPoint

/**
 * Responses reach this activity only between TransactionCallbacks.register at the end of a
 * completed onCreate and the unregister call in onDestroy.
 */
class AuctionOrderViewerDialog : LocalizedActivity(), TransactionCallbacks.TransactionCallback {

    /**
     * Read once when the activity is constructed, so a later settings change does not affect a
     * screen that is already open; every price rule below is expressed in multiples of this step.
     */
    private val priceStep = PultSettings.auctionPriceStep.value
    private lateinit var order: TaxiOrder
    /**
     * Lower bound of the accepted bid; set only in onCreate and read by updatePriceHint and
     * isPriceInRange.
     */
    private var minPrice = 0
    /**
     * Upper bound of the accepted bid; addToPrice clamps to it and never goes above it.
     */
    private var maxPrice = 0
    /**
     * Always mirrors the parsed contents of the price field once the text watcher is attached; it
     * starts at the driver's previous bid if there is one, else the client's price.
     */
    private var currentPrice = 0
    private lateinit var binding: unnamed.ItemOrderBinding

    companion object {}

    /**
     * The two early finish-and-return paths skip the map setup and the callback registration, but
     * binding is already inflated, so the map calls in the other lifecycle methods still have a
     * view to act on.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // keep screen on
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        binding = ItemOrderBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val intent = intent
        val order = intent.getParcelableExtra<TaxiOrder>("EXTRA_ORDER")
        // A missing order or an empty order id closes the screen at once, because every later step
        // reads fields of the order.
        if (order == null) {
            finish()
            return
        } else {
            this.order = order
            if (order.orderId.isEmpty()) {
                finish()
                return
            }

            // min price
            minPrice = Math.max(NumberFormatter.roundToStep((order.basePrice * PultSettings.auctionMinPriceProc.value).toInt() + priceStep, priceStep),
                                PultSettings.auctionMinPrice.value)
            // Example: with basePrice 300, a minimum percentage of 0.5 and a step of 10, the raw
            // lower bound is 150 + 10 = 160 before rounding, and then the auctionMinPrice setting
            // acts as a floor. The max uses the same percentage form minus one step, so 1.5 gives
            // 450 − 10 = 440 before rounding. This line rounds the result a second time, because
            // the floor may not be a multiple of the step.
            minPrice = NumberFormatter.roundToStep(minPrice, priceStep)
            // max price
            maxPrice = NumberFormatter.roundToStep((order.basePrice * PultSettings.auctionMaxPriceProc.value).toInt() - priceStep, priceStep)
            // initialnoe povishenie
            currentPrice = if (order.driverPrice > 0) order.driverPrice else order.clientPrice
            // The starting price is put through roundPrice only when the step is exactly 10; for
            // any other step it is kept as the order supplied it.
            if (priceStep == 10) {
                currentPrice = NumberFormatter.roundPrice(currentPrice.toDouble())
            }
            // Called before the field text is set, so the hint reflects the starting price even
            // before the watcher fires.
            updatePriceHint()

            val marginPx = resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)
            run {
                val addresses: List<Address> = order.addresses
                if (addresses.isNotEmpty()) {
                    for (i in addresses.indices) {
                        val taxiAddress = addresses[i]
                        // type address
                        val style = if (i == 0) R.style.TextAppearance_Tariffs_Large else R.style.TextAppearance_Tariffs_Small
                        // to create custom view
                        val addressView = AddressView(this, null, style)
                        // The index is passed along so each row knows its position; only the first
                        // address, the pickup, gets the larger style and the distance label.
                        addressView.bindAddress(i, taxiAddress.displayText, taxiAddress.parent, taxiAddress.note)
                        if (i == 0) {
                            // distance_meters is converted to kilometres with one decimal, so 2350
                            // metres shows as 2.3 or 2.4 depending on the locale's rounding of
                            // %.1f.
                            val distKm = order.distance_meters / 1000f
                            addressView.showDistance(getString(R.string.distance_km, String.format("%.1f", distKm)), false)
                        }
                        // lparam
                        val layoutParams = LinearLayout.LayoutParams(-1, -2)
                        layoutParams.marginStart = marginPx
                        layoutParams.marginEnd = marginPx
                        // Each row is full width and wraps its content, with the standard
                        // horizontal activity margin on both sides.
                        binding.headerLayout.addView(addressView, layoutParams)
                    }
                }
            }

            // price
            binding.addressInput.addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(editable: Editable) {
                    // Commas are replaced with dots so that input such as 150,5 parses; empty or
                    // unparsable text falls back to 0.0 on the next line.
                    val price = binding.addressInput.text.toString().replace(',', '.').toDoubleOrNull()
                    // A price of 0 is outside any range whose minimum is positive, so clearing the
                    // field makes updatePriceHint show the range text.
                    currentPrice = NumberFormatter.roundPrice(price ?: 0.0)
                    updatePriceHint()
                }
            })
            // Selecting the whole text on focus lets the driver type a new price over the old one
            // instead of appending to it.
            binding.addressInput.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> onFocusChanged(v, hasFocus) }

            // The value stored here is shown as the currency label next to the field and is
            // appended to each quick-add button.
            val currency = SessionTokenProvider.getToken()
            binding.addressInput.setText(NumberFormatter.Price(currentPrice).formatPlain())
            // The right padding reserves space for that label: a three-character value gives (3 −
            // 1) × 15 + 50 = 80 dp, and an empty one gives 50 dp.
            binding.addressInput.setPadding(binding.addressInput.paddingLeft, binding.addressInput.paddingTop,
                                              DisplayUtils.intDpToPixels(this, (if (currency.isNotEmpty()) currency.length - 1 else 0) * 15 + 50),
                                              binding.addressInput.paddingBottom)
            binding.addressInput.setHint(NumberFormatter.Price.zeroPlaceholder())
            binding.countText.text = currency

            // focus
            runDelayed(200) { showKeyboard(binding.addressInput) }

            // btn callbacks
            binding.primaryButton.setOnClickListener { onMinPriceClick(it) }
            binding.secondaryButton.setOnClickListener { onConfirmPriceClick(it) }
            binding.iconImage.setOnClickListener { view: View -> onCloseClick(view) }
            // The accept button always shows the client's price, whatever the driver types, and
            // pressing it submits that exact price.
            binding.primaryButton.set_text(getString(R.string.action_accept_for_price, NumberFormatter.Price(this.order.clientPrice).withSpaced(false).format()))
            // driver count
            if (order.driversCount > 1) {
                // The line with the active driver count is shown only when more than one driver is
                // counted.
                binding.dateText.visibility = View.VISIBLE
                binding.dateText.text = getString(R.string.active_drivers_format,
                                                         resources.getQuantityString(R.plurals.drivers_format, order.driversCount, order.driversCount))
            } else {
                binding.dateText.visibility = View.GONE
            }
        }

        // btn steps
        val buttonSteps = AppConfig.StepSettings.buildSteps(4)
        // Up to four steps are mapped onto four fixed text views; any index past 3 maps to null
        // and is skipped, so extra steps get no button.
        for ((i, step) in buttonSteps.withIndex()) {
            val intValue = step.toInt()
            val view: FontableTextView? = when (i) {
                0 -> binding.titleText
                1 -> binding.subtitleText
                2 -> binding.priceText
                3 -> binding.statusText
                else -> null
            }
            view?.run {
                // Each button adds its whole-number step to the current price through addToPrice,
                // for example +50.
                text = "+" + intValue.toString() + " " + SessionTokenProvider.getToken()
                setOnClickListener { onQuickAddClick(intValue, it) }
            }
        }
        // map view
        binding.mapView.onCreate(savedInstanceState)
        // The map view must receive onCreate before setupMap asks for the map, and each later
        // lifecycle callback is forwarded to it below.
        binding.mapView.set_map_style(ThemeHelper.getStyle(this))
        // setup map
        setupMap()
        // subscribe
        TransactionCallbacks.register(this,
                                      RequestType.SET_AUCTION_ORDER_PRICE, RequestType.TRY_GET_AUCTION_ORDER)
    }

    /**
     * Unregistering here stops responses that arrive after the screen closes from touching a
     * destroyed view.
     */
    override fun onDestroy() {
        super.onDestroy()
        // callbacks
        TransactionCallbacks.unregister(this)
        // map
        binding.mapView.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // map
        binding.mapView.onPause()
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackScreen(this, "AuctionOrderViewerDialog")
        // map
        binding.mapView.onResume()
    }

    override fun onStart() {
        super.onStart()
        // map
        binding.mapView.onStart()
    }

    override fun onStop() {
        super.onStop()
        // map
        binding.mapView.onStop()
    }

    private fun onFocusChanged(view: View, b: Boolean) {
        if (b) {
            // select the whole price once the field has focus
            runDelayed(100) {
                // The selection runs 100 ms after focus is gained, so it is applied after the
                // field has settled its own cursor position.
                val str = binding.addressInput.text?.toString()
                if (!str.isNullOrEmpty()) binding.addressInput.setSelection(0, str.length)
            }
        }
    }

    /**
     * This submission bypasses isPriceInRange on purpose of value only: the client's price always
     * goes through the take-order request in submitPrice.
     */
    private fun onMinPriceClick(view: View) {
        submitPrice(order.clientPrice)
    }

    /**
     * A typed price is sent only when isPriceInRange accepts it; otherwise nothing is sent and the
     * progress overlay stays hidden.
     */
    private fun onConfirmPriceClick(view: View) {
        if (isPriceInRange) {
            submitPrice(currentPrice)
        }
    }

    private fun onCloseClick(view: View) {
        finish()
    }

    private fun onQuickAddClick(price: Int, view: View) {
        addToPrice(price)
    }

    /**
     * Collects every drawn position into points so the camera can fit them all; a car marker is
     * added only when a recent location exists, and it is rotated only when a previous location
     * also exists to give a bearing.
     */
    private fun drawOnMap(mapWrapper: MapWrapper) {
        // driver location
        val driverLatLng = LocationHelper.recentLocation?.toPoint()
        // previous driver location
        val previousDriverLatLng = LocationHelper.recentPreviousLocation?.toPoint()
        // bearing from the previous location
        val driverRotation = if (driverLatLng != null && previousDriverLatLng != null) RouteGeometry.bearing(previousDriverLatLng, driverLatLng) else null

        // Holds the larger side of the last address bitmap drawn and is used as the camera
        // padding, so the edge markers are not clipped.
        var prevMarkerSize = 0
        // points
        val points = ArrayList<GeoPoint>()

        // car marker
        if (driverLatLng != null) {
            points.add(driverLatLng)
            // create marker
            val markerBuilder = MarkerBuilder()
                    .setIcon(MarkerRenderer.createCarMarker(this, 0.7f))
                    .setAnchor(0.5f, 0.5f)
                    .setPosition(driverLatLng)
                    .setAlpha(100f)
            if (driverRotation != null) markerBuilder.setRotation(driverRotation)
            mapWrapper.addMarker(this, markerBuilder)
        }

        // icons
        for ((index, address) in order.addresses.withIndex()) {
            // Addresses without a location are skipped, but the index still advances, so marker
            // numbers stay aligned with the address list.
            val latLng: GeoPoint = address.location ?: continue
            // update points
            points.add(latLng)

            // draw map icon
            var bitmap: Bitmap
            // Only the pickup marker carries the route distance label in kilometres; the other
            // markers show just their number.
            if (index == 0) {
                // distance
                val distance: String = NumberFormatter2.formatDecimal(RouteGeometry.metersToKm(order.distance_meters), 1)
                bitmap = MarkerRenderer.drawPointMarker(this, index, distance, getString(R.string.km), 0.6f)
            } else {
                // draw original
                bitmap = MarkerRenderer.createPointMarker(this, index, 0.6f)
            }
            // update markerBuilder size
            prevMarkerSize = Math.max(bitmap.height, bitmap.width)

            // create marker
            val builder: MarkerBuilder = MarkerBuilder()
            builder.setPosition(latLng)
            builder.setIcon(bitmap)
            // The anchor sits at the bottom centre of the icon, so the pin's tip rests on the
            // coordinate, while the car marker is centred on its point.
            builder.setAnchor(0.5f, 1f)
            if (index == 0) builder.setAlpha(500f)
            // add
            mapWrapper.addMarker(this, builder)
        }

        // camera
        if (binding.mapView.width > 0 && binding.mapView.height > 0) {
            // The camera moves only once the view has a nonzero size, and any exception from
            // fitting the bounds, for example when points is empty, is swallowed by runCatching.
            runCatching {
                // update map
                mapWrapper.moveToBounds(points,
                                        Math.max(
                                            DisplayUtils.intDpToPixels(this, 5),
                                            prevMarkerSize))
            }
        }
    }

    /**
     * Example: with current price 430, max 440 and a step of 50, the field becomes min(480, 440) =
     * 440; once the max is reached, further presses do nothing.
     */
    private fun addToPrice(sum: Int) {
        if (currentPrice >= maxPrice) return
        // Writing the text triggers the watcher, which updates currentPrice and the hint, so this
        // method does not change currentPrice directly.
        binding.addressInput.setText(NumberFormatter.Price(Math.min(currentPrice + sum.toInt(), maxPrice)).formatPlain())
    }

    private fun submitPrice(price: Int) {
        // show progress
        binding.progressContainer.visibility = View.VISIBLE
        // Equality with the client's price selects the take-order request, which also carries
        // acceptOrderHash; any other price is sent as a new auction bid.
        if (price == order.clientPrice) {
            // try get order
            RequestSender.send(PultRequests.Orders.tryGetAuctionOrder(order.orderId.toLong(), price, order.acceptOrderHash))
        } else {
            // api set auction price
            RequestSender.send(PultRequests.Orders.setAuctionPrice(order.orderId.toLong(), price))
        }
    }

    /**
     * Has a side effect on each read: when the typed price equals the client's offer it builds a
     * warning ConfirmDialog and rejects the price, because that case belongs to the accept button.
     */
    private val isPriceInRange: Boolean
        get() {
            // check client offer
            if (currentPrice == order.clientPrice) {
                val dialog: ConfirmDialog? = ConfirmDialog.newBuilder(this)
                        .setTitle(R.string.warning)
                        .setMessage(R.string.price_same_as_client)
                        .setPositiveButton(R.string.ok)
                        .build()
                dialog?.clear()
                return false
            }
            // The bounds are inclusive, so exactly minPrice or maxPrice is accepted; unlike
            // updatePriceHint, this check does not test divisibility by the step.
            return currentPrice in minPrice..maxPrice
        }

    override fun onResponse(type: RequestType, response: BaseResponse) {
        when (type) {
            // When the reply is a StatusCodeException, the activity returns RESULT_OK to its
            // caller and closes; every other reply is reported through handleErrorResponse.
            RequestType.SET_AUCTION_ORDER_PRICE -> {
                // hide progress
                binding.progressContainer.visibility = View.GONE
                // to success?
                if (response is StatusCodeException) {
                    setResult(RESULT_OK)
                    finish()
                } else {
                    handleErrorResponse(response)
                }
            }
            RequestType.TRY_GET_AUCTION_ORDER -> {
                // hide progress
                binding.progressContainer.visibility = View.GONE
                if (response is AuctionStatus) {
                    val status = response.auction_status
                    // Every AuctionStatus reply closes the screen; only statuses other than 1 and
                    // 8 show the order-unavailable error first.
                    if (status != 1 && status != 8) {
                        // display error
                        ToastHelper.showError(this, ErrorCodes.orderUnavailable())
                    }
                    // close
                    finish()
                } else if (response is ErrorResponseException) {
                    // An ErrorResponseException shows its own message and leaves the screen open
                    // so the driver can try again.
                    ToastHelper.showMessage(this, response.errorMessage)
                } else {
                    handleErrorResponse(response)
                }
            }
            else -> {
                handleErrorResponse(response)
            }
        }
    }

    private fun updatePriceHint() {
        // Exactly one hint text is chosen in this order: no price, out of range, not a multiple of
        // the step; when none applies, the hint is hidden.
        val correctPrice = if (currentPrice == -1) {
            // no price text
            binding.distanceText.setText(R.string.price_format_hint)
            false
        } else {
            val correct = minPrice <= currentPrice && currentPrice <= maxPrice
            if (!correct) {
                // wrong price hint
                val priceRangeText = getString(R.string.price_range_format, NumberFormatter.Price(minPrice).withSpaced(false).format(),
                                               NumberFormatter.Price(maxPrice).withSpaced(false).format())
                binding.distanceText.text = priceRangeText
                false
            } else if (currentPrice % priceStep != 0) {
                // rounded text
                val price: String = NumberFormatter.Price(priceStep).format()
                // Example: with a step of 10, a price of 155 is inside the range but fails 155 %
                // 10 == 0, so this rounding hint is shown.
                binding.distanceText.text = getString(R.string.hint_price_round_to, price)
                false
            } else {
                true
            }
        }
        // INVISIBLE rather than GONE keeps the hint's space reserved, so the layout does not jump
        // as the driver types.
        binding.distanceText.visibility = if (correctPrice) View.INVISIBLE else View.VISIBLE
    }

    override fun onError(type: RequestType) {
        // hide progress
        binding.progressContainer.visibility = View.GONE
        // Any transport failure hides the progress overlay and shows a generic connection error,
        // whichever request type failed.
        ToastHelper.showError(this, ErrorCodes.connectionError())
    }

    private fun setupMap() {
        binding.mapView.whenMapReady { googleMap ->
            // ui elements
            googleMap.getUiSettingSetter().setZoomControlsEnabled(false)
            googleMap.getUiSettingSetter().setCompassEnabled(false)
            googleMap.getUiSettingSetter().setMapToolbarEnabled(false)
            // marker click
            googleMap.setMarkerClickListener(object : MarkerClickListener {
                // Returning true for every marker means clicks on markers are reported as handled
                // by this listener.
                override fun onMarkerClick(marker: DualValueBase): Boolean {
                    return true
                }
            })
            // draw map
            drawOnMap(googleMap)
        }
    }

    private fun handleErrorResponse(response: BaseResponse) {
        val errorResponse = response as? ErrorResponse
        // A reply that is not an ErrorResponse, or one with no error code, falls back to the
        // unknown-error code.
        val code = errorResponse?.error ?: ErrorCodes.unknownError()
        ToastHelper.showError(this, code)
    }
}
