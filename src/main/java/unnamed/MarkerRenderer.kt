/*
 * Builds Android bitmaps for map markers: parking-zone schedule cards, hot orders, address
 * callouts, numbered route points, the car icon and count badges. Layout-based markers are
 * inflated through inflateMarkerView, filled in, and turned into a bitmap by
 * BitmapUtils.viewToBitmap, while point markers and badges are drawn directly on a Canvas. Address
 * markers are built for both sides and also return anchor fractions relative to the bitmap size.
 * The object holds no fields, so nothing is kept between calls.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat

import ru.seltetia.android.pult.ui.view.FontableTextView
import unnamed.TypefaceManager.RobotoFont

object MarkerRenderer {

    /**
     * Selects which layout inflateMarkerView inflates; each constant maps to exactly one layout.
     */
    enum class MarkerType {
        HOT_ORDERS, MINIMALKA_MARKER, ADDRESS_MARKER_RIGHT, ADDRESS_MARKER_LEFT }

    enum class Side { LEFT, RIGHT }

    @SuppressLint("SetTextI18n")
    fun createMinimalkaMarker(context: Context, minimalka: ParkingZone): Bitmap {
        val lightColor = Color.parseColor("#AAffffff")
        // The card background follows the zone's selected flag; because of the as? cast, a root
        // that is not a CardView keeps its layout background.
        val view = inflateMarkerView(context, MarkerType.MINIMALKA_MARKER)
        (view as? CardView)?.setCardBackgroundColor(
                ResourcesCompat.getColor(
                        context.resources,
                        if (minimalka.getSelected()) R.color.marker_background_selected else R.color.marker_background_normal, null))
        val entries: LinearLayout? = view.findViewById(R.id.parking_info)
        val total = minimalka.getSchedule().size
        // Each schedule entry becomes one row appended to parking_info, and every row after the
        // first is preceded by a 1dp-wide vertical divider, so three entries give three rows and
        // two dividers.
        minimalka.getSchedule().indices.forEach { i ->
            val scheduleEntry = minimalka.getSchedule()[i]
            val scheduleView = LayoutInflater.from(context).inflate(R.layout.map_points_schedule_entry, null, false)
            val priceView = scheduleView.findViewById<FontableTextView>(R.id.price)
            val timeView = scheduleView.findViewById<FontableTextView>(R.id.time)
            val rateView = scheduleView.findViewById<FontableTextView>(R.id.rate_ap)
            val iconView = scheduleView.findViewById<ImageView>(R.id.schedule_icon)
            val geozoneView = scheduleView.findViewById<ImageView>(R.id.shift_geozone_icon)


            priceView?.setText(NumberFormatter.Price(scheduleEntry.getValue()).withSpaced(false).toDisplayString())
            timeView?.setText(formatSchedule(context, scheduleEntry))

            // The rate label is made visible only for a positive rate; a rate of 5 shows "> 5".
            if (scheduleEntry.getRateAp() > 0) {
                rateView?.visibility = View.VISIBLE
                rateView?.setText("> ${scheduleEntry.getRateAp()}")
            }

            if (scheduleEntry.getShiftOn()) {
                iconView?.visibility = View.VISIBLE
            }

            if (scheduleEntry.getNoGeozone()) {
                geozoneView?.visibility = View.VISIBLE
            }

            // On a selected zone, unmarked entries are dimmed with lightColor and alpha 0.7 on the
            // geozone icon while marked ones stay white; on an unselected zone every entry is
            // white at full alpha.
            val color = if (minimalka.getSelected() && !scheduleEntry.getMarked()) lightColor else Color.WHITE

            rateView?.setDrawableTint(color)
            rateView?.setTextColor(color)
            priceView?.setTextColor(color)
            timeView?.setTextColor(color)
            geozoneView?.setColorFilter(color)
            geozoneView?.alpha = if (minimalka.getSelected() && !scheduleEntry.getMarked()) 0.7f else 1f

            // divider
            if (i > 0) {
                val v = View(context)
                val lp = LinearLayout.LayoutParams(BitmapUtils.dpToPx(context, 1), LinearLayout.LayoutParams.MATCH_PARENT)
                v.layoutParams = lp
                v.setBackgroundColor(lightColor)
                entries?.addView(v)
            }
            entries?.addView(scheduleView)
        }
        return BitmapUtils.viewToBitmap(view)
    }

    fun createHotOrderMarker(context: Context, order: OrderModel): Bitmap {
        val view = inflateMarkerView(context, MarkerType.HOT_ORDERS)

        val timeView = view.findViewById<FontableTextView>(R.id.hot_order_time)
        // Immediate orders show the localized "now" text; others show the order time formatted in
        // the device time zone.
        timeView?.text = if (order.isNow) {
            context.getString(R.string.map_order_now)
        } else {
            DateFormats.instance.shortTimeFormat.format(order.date, ServerTime.instance.deviceTimeZone)
        }

        val divider = view.findViewById<View>(R.id.divider)

        val costB = order.costB
        val typeAuto = order.typeAutoId
        val planMinimalka = order.planMinimalka
        // With no positive planMinimalka, no costB and no typeAutoId, the divider is hidden and
        // the price and car views are left as the layout defines them.
        if (planMinimalka <= 0 && costB == null && typeAuto == null) {
            divider?.visibility = View.GONE
        } else {
            divider?.visibility = View.VISIBLE

            val priceIcon = view.findViewById<View>(R.id.price_icon)
            val carIcon = view.findViewById<View>(R.id.car_icon)
            val priceTextView = view.findViewById<FontableTextView>(R.id.hot_order_price)

            // The price appears only for a positive planMinimalka; the car icon appears when
            // either costB or typeAutoId is present.
            if (planMinimalka > 0) {
                priceIcon?.visibility = View.VISIBLE
                priceTextView?.visibility = View.VISIBLE
                priceTextView?.text = NumberFormatter.Price(planMinimalka).withSpaced(false).toDisplayString()
            } else {
                priceIcon?.visibility = View.GONE
                priceTextView?.visibility = View.GONE
            }

            carIcon?.visibility = if (costB == null && typeAuto == null) View.GONE else View.VISIBLE
        }

        return BitmapUtils.viewToBitmap(view)
    }

    fun buildAddressMarkers(
            context: Context,
            address: String,
            index: Int): BitmapPair {
        // Both sides are rendered; BitmapPair receives the right bitmap, the left bitmap, then the
        // right and left anchor fractions in that order.
        val rightPair = createAddressMarker(context, address, index, Side.RIGHT)
        val leftPair = createAddressMarker(context, address, index, Side.LEFT)
        return BitmapPair(rightPair.first, leftPair.first, rightPair.second, leftPair.second)
    }

    fun createAddressMarker(
            context: Context,
            address: String,
            index: Int,
            direction: Side): Pair<Bitmap, Pair<Float, Float>> {
        val view = inflateMarkerView(context, if (direction == Side.LEFT)
            MarkerType.ADDRESS_MARKER_LEFT
        else
            MarkerType.ADDRESS_MARKER_RIGHT)

        val addressView = view.findViewById<FontableTextView>(R.id.address)
        addressView?.text = address

        // point
        val indexText = view.findViewById<FontableTextView>(R.id.point_index)
        indexText?.text = AddressFormatter.pointLabel(context, index).toString()

        // create bitmap
        val bitmap = BitmapUtils.viewToBitmap(view)

        // offset
        var fullHeight = view.measuredHeight
        var fullWidth = view.measuredWidth

        // If the view still has no size after viewToBitmap, it is measured and laid out at its
        // natural size so the fractions below are computed from a real width and height.
        if (fullHeight <= 0 || fullWidth <= 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)

            fullHeight = view.measuredHeight
            fullWidth = view.measuredWidth
        }

        // Integer dp resources are converted to pixels by multiplying by the display density.
        val pinSize = context.resources.getInteger(R.integer.map_point_pin_size_dp) * context.resources.displayMetrics.density
        val verticalOffset = context.resources.getInteger(R.integer.map_point_pin_offset_dp) * context.resources.displayMetrics.density
        // The x anchor is the pin width as a fraction of the marker width, mirrored for the left
        // layout: a 24dp pin at density 2 is 48px, so a 240px-wide marker gives 0.2 on the right
        // side and 0.8 on the left.
        var xOffset = pinSize / fullWidth

        if (direction == Side.LEFT) {
            xOffset = 1f - xOffset
        }

        // Returns the bitmap with (x, y) anchor fractions, where y is the pin offset in pixels
        // divided by the marker height.
        return Pair(bitmap, Pair(xOffset, verticalOffset / fullHeight))
    }

    fun createPointMarker(
            context: Context,
            index: Int, scale: Float): Bitmap {
        // Passes an empty subtitle, so only the point label is drawn.
        return drawPointMarker(context, index, AddressFormatter.pointLabel(context, index).toString(), "", scale)
    }

    fun drawPointMarker(
            context: Context,
            pointIndex: Int, title: String, subtitle: String, scale: Float): Bitmap {
        // load icon
        val iconResId = if (pointIndex == 0) R.drawable.amap_start_pin else R.drawable.amap_finish_pin
        // decodeResource normally yields an immutable bitmap and Canvas needs a mutable one, hence
        // the mutable ARGB_8888 copy that the text is drawn onto and that is returned.
        val icon = BitmapFactory.decodeResource(context.resources, iconResId)
                .copy(Bitmap.Config.ARGB_8888, true)

        val iconPadding = context.resources.getDimension(R.dimen.map_marker_icon_padding)

        // screen density
        val density = context.resources.displayMetrics.density

        // create canvas
        val canvas = Canvas(icon)

        // create paints
        val mainTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        val addTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)

        // calculate text bounds
        val mainTextBounds = Rect()
        val addTextBounds = Rect()

        // build text paint
        val textColor = ContextColors.getColor(context, R.color.white)
        mainTextPaint.color = textColor
        mainTextPaint.textSize = context.resources.getDimension(R.dimen.text_large)
        mainTextPaint.typeface = TypefaceManager.getTypeface(context, RobotoFont.ROBOTO_MEDIUM)
        mainTextPaint.getTextBounds(title, 0, title.length, mainTextBounds)

        // build subtitle paint
        if (subtitle.isNotEmpty()) {
            addTextPaint.color = textColor
            // The subtitle is drawn at 60% of the title size; when subtitle is empty its bounds
            // stay zero, so the layout below centres the title alone.
            addTextPaint.textSize = mainTextPaint.textSize * 0.6f
            addTextPaint.typeface = TypefaceManager.getTypeface(context, RobotoFont.ROBOTO_REGULAR)
            addTextPaint.getTextBounds(subtitle, 0, subtitle.length, addTextBounds)
        }

        // Both lines are centred horizontally on the icon using integer halves of their measured
        // widths.
        val mainX = (icon.width / 2 - mainTextBounds.width() / 2)
        val addX = (icon.width / 2 - addTextBounds.width() / 2)

        // Centres the combined title and subtitle block vertically in the icon height minus
        // iconPadding, puts the title baseline at the bottom of its bounds and lifts it by 2dp;
        // the subtitle baseline goes its own height plus 3dp lower.
        val mainY = (icon.height - iconPadding) / 2f - (mainTextBounds.height() + addTextBounds.height()) / 2f + mainTextBounds.height() - 2 * density
        val addY = mainY + addTextBounds.height() + 3 * density

        canvas.drawText(title, mainX.toFloat(), mainY, mainTextPaint)

        if (subtitle.isNotEmpty()) {
            canvas.drawText(subtitle, addX.toFloat(), addY, addTextPaint)
        }

        // Only a scale strictly between 0 and 1 shrinks the bitmap; 0, negative values and values
        // of 1 or more return the full-size icon.
        return if (scale > 0f && scale < 1f) {
            Bitmap.createScaledBitmap(
                    icon,
                    (icon.width * scale).toInt(),
                    (icon.height * scale).toInt(), false)
        } else icon
    }

    fun createCarMarker(context: Context, scale: Float = 1f): Bitmap {
        // The AUTOFLOT variant uses a single default bitmap; other variants pick by the account's
        // car type and city, where a city that does not parse as an integer falls back to 0.
        val icon = if (AppVariant.variant == AppVariant.Variant.AUTOFLOT) {
            CarClassMarkers.getDefaultBitmap(context)
        } else {
            CarClassMarkers.getMarkerBitmap(context, AccountManager.autoType,
                    AccountManager.driverCity.toIntOrNull() ?: 0)
        }
        // Same scale rule as drawPointMarker: 0.5 halves both sides, while 1.5 returns the icon
        // unchanged.
        val result =
                if (scale < 1.0f && scale > 0) {
                    Bitmap.createScaledBitmap(
                            icon,
                            (icon.width * scale).toInt(),
                            (icon.height * scale).toInt(), false)
                } else {
                    icon
                }

        return result
    }

    fun createBadge(context: Context, text: String, colored: Boolean): Bitmap {
        // One-character text gets a 22dp-wide badge and any other text, empty included, 28dp, all
        // 22dp tall; with the radius at half the height, one character yields a circle and longer
        // text a pill.
        val width = DisplayUtils.intDpToPixels(context, if (text.length == 1) 22 else 28)
        val height = DisplayUtils.intDpToPixels(context, 22)
        val cx = width / 2f
        val cy = height / 2f
        val stroke = DisplayUtils.dpToPixels(context, 1.5f).toFloat()
        val radius = height / 2f
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        // canvas
        val canvas = Canvas(bitmap)

        // draw background
        paint.style = Paint.Style.FILL
        paint.color = ContextColors.getColor(context, if (colored) R.color.badge_dark_background else R.color.badge_background)
        val rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, paint)

        // draw border
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = stroke
        paint.color = ContextColors.getColor(context, if (colored) R.color.badge_dark_stroke else R.color.badge_stroke)
        // A stroke is centred on its path, so the border rectangle is inset by half the stroke
        // width to keep the whole line inside the bitmap.
        val halfStroke = stroke / 2
        rect.left = halfStroke
        rect.top = halfStroke
        rect.right = width - halfStroke
        rect.bottom = height - halfStroke
        canvas.drawRoundRect(rect, radius, radius, paint)

        // Empty text leaves just the filled, outlined badge.
        if (text.isNotEmpty()) {

            // paint for text
            val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            textPaint.color = Color.WHITE
            textPaint.textSize = context.resources.getDimension(R.dimen.badge_text_size)
            textPaint.typeface = TypefaceManager.getTypeface(context, RobotoFont.ROBOTO_MEDIUM)

            // calculate sizes
            val textBounds = Rect()
            textPaint.getTextBounds(text, 0, text.length, textBounds)

            // draw text
            val x = cx - textBounds.width() / 2f
            val y = cy + textBounds.height() / 2f
            canvas.drawText(text, x, y, textPaint)
        }
        return bitmap
    }

    @JvmStatic
    fun formatSchedule(context: Context, scheduleEntry: ParkingZone.ScheduleEntry?): String {
        return if (scheduleEntry != null) {
            // timeFrom 0 with timeTo 2400 selects the all-day string; otherwise marked entries
            // show only the end time and the rest show "from - to", and a null entry gives an
            // empty string.
            if (scheduleEntry.getTimeFrom() == 0 && scheduleEntry.getTimeTo() == 2400) {
                context.getString(R.string.map_point_always_schedule)
            } else if (scheduleEntry.getMarked()) {
                var time = TimeOfDay(scheduleEntry.getTimeTo()).formatTime()
                context.getString(R.string.schedule_until, time)
            } else {
                var timeFrom = TimeOfDay(scheduleEntry.getTimeFrom()).formatTime()
                var timeTo = TimeOfDay(scheduleEntry.getTimeTo()).formatTime()
                "$timeFrom - $timeTo"
            }
        } else {
            ""
        }
    }

    fun inflateMarkerView(context: Context, tag: MarkerType): View {
        // With a null root and attachToRoot false, the inflated view is detached and the root's
        // layout_ attributes are not applied; callers render it through BitmapUtils.viewToBitmap.
        val view = when (tag) {
            MarkerType.HOT_ORDERS -> LayoutInflater.from(context).inflate(R.layout.map_marker_hot_order, null, false)
            MarkerType.ADDRESS_MARKER_LEFT -> LayoutInflater.from(context).inflate(R.layout.map_address_marker_left, null, false)
            MarkerType.ADDRESS_MARKER_RIGHT -> LayoutInflater.from(context).inflate(R.layout.map_address_marker_right, null, false)
            MarkerType.MINIMALKA_MARKER -> LayoutInflater.from(context).inflate(R.layout.map_marker_parking_zone, null, false)
        }

        return view
    }
}
