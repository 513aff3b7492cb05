/*
 * Fills an order confirmation form from an OrderToConfirmModel and drives the map view inside it.
 * The host forwards its lifecycle calls to the map view through onCreate to onDestroy, and
 * onCreate also sets the tile source, style and starting camera. bindOrder sets the text and
 * visibility of each form section from order fields, app settings and feature flags, then calls
 * drawRoute. drawRoute runs through withMap, so it waits until the map has loaded, then places a
 * location marker and a pickup marker and fits the camera to them. The map and both markers are
 * kept between calls.
 */
package unnamed

import android.os.Bundle
import android.view.View
import kotlin.math.max
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.helper.LocationHelper

class OrderDetailsPresenter(private val binding: OrderFormBinding) {

    private val context = binding.root.context

    /**
     * Null until the map first loads; set by the ready callback in setupMap or withMap and reused
     * afterwards.
     */
    private var map: MapWrapper? = null
    /**
     * Car marker at the recent location; created once, then moved on later drawRoute calls, and
     * removed when no location is known.
     */
    private var firstMarker: MapMarkerWrapper? = null
    /**
     * Pickup marker; replaced on every drawRoute call that has a pickup point.
     */
    private var secondMarker: MapMarkerWrapper? = null

    // Runs the callback at once if the map is ready, otherwise after it loads
    fun withMap(callback: (MapWrapper) -> Unit) {
        val readyMap = map
        if (readyMap != null)
            callback.invoke(readyMap)
        else
            binding.mapView.whenMapReady { map = it; callback.invoke(it) }
    }

    fun onCreate(savedInstanceState: Bundle?) {
        // The map view gets its create call before setupMap configures it.
        binding.mapView.onCreate(savedInstanceState)

        setupMap()
    }

    fun onStart() {
        binding.mapView.onStart()
    }

    fun onResume() {
        binding.mapView.onResume()
    }

    fun onPause() {
        binding.mapView.onPause()
    }

    fun onStop() {
        binding.mapView.onStop()
    }

    fun onDestroy() {
        binding.mapView.onDestroy()
    }

    fun setupMap() {
        // A null or empty value leaves the map view's tile URL unchanged.
        val mapUrl = PultSettings.mapUseInternalTiles.value
        if (!mapUrl.isNullOrEmpty())
            binding.mapView.set_map_tile_url(mapUrl)

        binding.mapView.set_map_style(ThemeHelper.getStyle(context))
        binding.mapView.whenMapReady { googleMap ->
            map = googleMap

            // Zoom buttons, tilt and rotate gestures are turned off; nothing is changed if getMap
            // gives null.
            googleMap.getMap()?.uiSettings?.apply {
                isZoomControlsEnabled = false
                isTiltGesturesEnabled = false
                isRotateGesturesEnabled = false
            }

            // Starting camera at zoom 12 is the recent location if any, else
            // TaxiCity.resolveLocation(), else the location of TaxiCity.TAXI_SPB.
            val initialPosition = LocationHelper.recentLocation?.toPoint()
                ?: TaxiCity.resolveLocation()
                ?: TaxiCity.TAXI_SPB.location
            googleMap.moveCamera(initialPosition, 12f)
        }
    }

    fun bindOrder(order: OrderToConfirmModel) {
        val viewContext = binding.root.context;
        binding.addressView.bindAddress(
            0,
            order.in_address.address,
            order.in_address.parent);
        // The pickup distance row is left out for orders on tomorrow.
        if (!order.on_tomorrow)
            binding.addressView.showDistance(
                viewContext.getString(R.string.distance_km, order.distance_to_a_in),
                false);
        val settings = AppSettings;
        // The last address and the stop summary show only when hideOfferDestination is off and
        // one of these holds: the service is not GRUZ/TOW_TRUCK, the order is for tomorrow, or
        // showLastAddressForCargo allows it.
        if (!settings.hideOfferDestination.value
                && (!ServiceTypes.isAnyOf(ServiceType.GRUZ, ServiceType.TOW_TRUCK)
                || order.on_tomorrow
                || settings.showLastAddressForCargo.value)) {
            val secondAddress = order.out_address
            if (secondAddress != null && secondAddress.address.isNotEmpty()) {
                binding.destinationAddressView.bindAddress(
                    if (order.dop_addresses_count > 0) order.dop_addresses_count + 1 else 1,
                    secondAddress.address,
                    secondAddress.parent);
                // The total distance is shown only for orders not on tomorrow and only when it is
                // above zero.
                if (!order.on_tomorrow && order.total_order_distance > 0.0) {
                    binding.destinationAddressView.showDistance(
                        viewContext.getString(R.string.distance_km,
                            NumberFormatter2.formatDecimal(order.total_order_distance, 1)), true);
                }
            } else {
                // An absent or empty last address hides its view, while the summary below may
                // still show.
                binding.destinationAddressView.visibility = View.GONE
            }
            // For example, dop_addresses_count 2 fills statusText with the plural string for 2.
            if (order.dop_addresses_count > 0) {
                binding.summaryLayout.visibility = View.VISIBLE
                binding.statusText.setText(viewContext.getString(R.string.a_dest_intermediate_addresses_format,
                    viewContext.resources.getQuantityString(R.plurals.count_intermediate_addresses,
                        order.dop_addresses_count, order.dop_addresses_count)));
            } else {
                binding.summaryLayout.visibility = View.GONE
            }
        } else {
            binding.destinationAddressView.visibility = View.GONE
            binding.summaryLayout.visibility = View.GONE
        }
        // titleText and, below, buttonText are shown only for tomorrow orders of the GRUZ or
        // TOW_TRUCK service; every other case hides them.
        if (!order.on_tomorrow || !ServiceTypes.isAnyOf(ServiceType.GRUZ, ServiceType.TOW_TRUCK)) {
            binding.titleText.visibility = View.GONE
        } else {
            // A zero count shows R.string.no instead of a number; both values are made bold inside
            // the requirement text.
            val porters = if (order.gruz_porters_count > 0) order.gruz_porters_count.toString() else
                viewContext.getString(R.string.no);
            val passengers = if (order.gruz_passengers_count > 0) order.gruz_passengers_count.toString() else
                viewContext.getString(R.string.no);
            val requirement = viewContext.getString(R.string.a_summary_workers_format, porters, passengers);
            binding.titleText.visibility = View.VISIBLE
            SpannableBuilder(binding.titleText)
                .addSpan(SpannableBuilder.bold(porters, passengers))
                .setText(requirement);
        }
        if (!order.on_tomorrow || !ServiceTypes.isAnyOf(ServiceType.GRUZ, ServiceType.TOW_TRUCK)) {
            binding.buttonText.visibility = View.GONE
        } else {
            binding.buttonText.visibility = View.VISIBLE
            val time = DateFormats.dateTimeFormat.formatWithZone(order.date, ServerTime.timeZone);
            // Today gives an empty sub-text, so only the time is shown; tomorrow gives
            // R.string.tomorrow; any other day gives the formatted date.
            val subText = when (DateUtils.getDayRelation(order.date)) {
                DateUtils.DayRelation.TODAY -> {
                    ""
                }
                DateUtils.DayRelation.TOMORROW -> {
                    viewContext.getString(R.string.tomorrow)
                }
                else -> {
                    DateFormats.dateFormat.formatWithZone(order.date, ServerTime.timeZone)
                }
            }
            if (subText.isNotEmpty()) {
                val text = viewContext.getString(R.string.time_mask, time, subText)
                // The sub-text is drawn at 80% of the text size, so 40 px gives 32 px.
                SpannableBuilder(binding.buttonText)
                    .addSpan(SpannableBuilder.sized(arrayOf(subText),
                        (binding.buttonText.textSize * .8).toInt()))
                    .setText(text)
            } else {
                binding.buttonText.setText(time)
            }
        }

        binding.topIncludedBinding.root
            .setVisibility(if (order.taximeter_type == TaxoType.NONE) View.GONE else View.VISIBLE)
        binding.bottomIncludedBinding.root
            .setVisibility(if (settings.showCallCenterTag.value && order.isComeFromValid()) View.VISIBLE else View.GONE)
        // Runs after the two included views have been shown or hidden, so hasVisibleChildren sees
        // their new state.
        binding.footerLayout
            .setVisibility(if (binding.footerLayout.hasVisibleChildren()) View.VISIBLE else View.GONE)

        val calcRatio = order.calcRatio()
        // A null ratio, or one of 1 or below, hides the coefficient; 1.5 shows it.
        if (calcRatio != null && calcRatio > 1f) {
            binding.coefficientView.visibility = View.VISIBLE
            binding.coefficientView.setCoefficient(calcRatio)
        } else
            binding.coefficientView.visibility = View.GONE

        // Records whether a price is shown; the payment views below appear only if it is.
        var titleVisible = false
        val showDriverPrice = FeatureFlags.Feature.SHOW_DRIVER_PRICE_INSTEAD_OF_CLIENT_PRICE.isEnabled
        val hidePayment = FeatureFlags.isEnabled(FeatureFlags.Feature.CONFIRM_ORDER_HIDE_PAYMENT)
        // Price order: driver_price when above zero and the flag is on, otherwise getTotalCAuto()
        // when above zero, otherwise no price.
        if (order.driver_price > 0 && showDriverPrice) {
            titleVisible = true
            binding.amountText.visibility = View.VISIBLE
            binding.amountText.setText(
                NumberFormatter.Price(order.driver_price)
                    .withApproximation(order.taximeter_type)
                    .format())
        } else if (order.getTotalCAuto() > 0) {
            titleVisible = true
            binding.amountText.visibility = View.VISIBLE
            binding.amountText.setText(
                NumberFormatter.Price(order.getTotalCAuto())
                    .withApproximation(order.taximeter_type)
                    .format())
        } else {
            titleVisible = false
            binding.amountText.visibility = View.GONE
        }
        if (!titleVisible || hidePayment) {
            binding.paymentView.visibility = View.GONE
            binding.secondPaymentView.visibility = View.GONE
        } else {
            val paymentTypeFirst = order.paymentTypeFirst
            // A second payment type equal to the first is treated as UNKNOWN, so two identical
            // types show only one payment view.
            val paymentTypeSecond = if (order.paymentTypeSecond == paymentTypeFirst)
                PaymentType.UNKNOWN else order.paymentTypeSecond
            if (paymentTypeFirst != PaymentType.UNKNOWN) {
                binding.paymentView.visibility = View.VISIBLE
                binding.paymentView.setPaymentType(paymentTypeFirst)
            } else {
                binding.paymentView.visibility = View.GONE
            }
            if (paymentTypeSecond != PaymentType.UNKNOWN) {
                binding.secondPaymentView.visibility = View.VISIBLE
                binding.secondPaymentView.setPaymentType(paymentTypeSecond)
            } else {
                binding.secondPaymentView.visibility = View.GONE
            }
        }

        if (order.acceleration_price > 0) {
            binding.headerLayout.visibility = View.VISIBLE
            binding.headerText.setText(NumberFormatter.Price(order.acceleration_price)
                .format())
        } else
            binding.headerLayout.visibility = View.GONE

        // Shown only when the setting is on, operPay is above zero and driver_price is zero or
        // less.
        if (settings.showOperPay.value
            && (order.operPay > 0 && order.driver_price <= 0)) {
            binding.labelValueView.visibility = View.VISIBLE
            binding.labelValueView.setLabelValue(
                OrderCardBinder.joinOptionNames(binding.labelValueView.context, order.optsW2),
                NumberFormatter.Price(order.operPay).format())
        } else
            binding.labelValueView.visibility = View.GONE

        // Drawn last; if the map has not loaded yet, the route waits for it.
        drawRoute(order)
    }

    fun drawRoute(order: OrderToConfirmModel) = withMap { googleMap ->
        val points = mutableListOf<GeoPoint>()
        // Stays 0 when there is no pickup point, so the camera falls back to the 5 dp minimum.
        var padding = 0

        val currentLocation = LocationHelper.recentLocation?.toPoint()
        if (currentLocation != null) {
            points.add(currentLocation)

            val markerImage = MarkerRenderer.createCarMarker(context)
            if (firstMarker == null) {
                firstMarker = googleMap.addMarker(context, MarkerBuilder()
                    .setIcon(markerImage)
                    .setAnchor(0.5f, 0.5f)
                    .setPosition(currentLocation)
                    .setZIndex(100f))
            } else {
                firstMarker?.setIcon(markerImage)
                firstMarker?.setPosition(currentLocation)
            }
        } else {
            firstMarker?.remove()
            firstMarker = null
        }

        val destinationPoint = order.in_address.location
        if (destinationPoint != null) {
            points.add(destinationPoint)

            // If distance_to_a_in does not parse as a number, the pickup marker is drawn without a
            // distance label.
            val markerImage = order.distance_to_a_in
                .toDoubleOrNull()
                ?.let {
                    MarkerRenderer.drawPointMarker(
                        context, 0,
                        NumberFormatter2.formatDecimal(it, 1),
                        context.getString(R.string.km),
                        0.8f
                    )
                }
                ?: MarkerRenderer.createPointMarker(context, 0, 0.8f)

            // The larger side of the pickup marker bitmap, so a 90 by 120 image gives 120 and the
            // marker has room after the camera move.
            padding = max(markerImage.height, markerImage.width)

            val params = MarkerBuilder()
                .setPosition(destinationPoint)
                .setIcon(markerImage)
                .setAnchor(0.5f, 1f)
                .setZIndex(500f)
            // The old pickup marker is removed before a new one is added, so only one stays on the
            // map.
            secondMarker?.remove()
            secondMarker = googleMap.addMarker(context, params)
        } else {
            secondMarker?.remove()
            secondMarker = null
        }

        if (points.isNotEmpty())
            // Any exception from moveToBounds is caught and dropped, so drawRoute returns
            // normally.
            runCatching {
                googleMap.moveToBounds(points,
                    max(DisplayUtils.instance.intDpToPixels(context, 5), padding))
            }
    }
}
