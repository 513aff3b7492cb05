/*
 * Draws a grid of hexagon cells, given as HexoModel items, into Google Maps tiles and shows them
 * through one tile overlay. create builds the provider only when the wrapper yields a map, and
 * addOverlay registers it hidden. setData swaps in the cells, clears this provider's cache and the
 * overlay's, and shows the overlay. The map then asks getTile for tiles, which come from an
 * in-memory LRU cache or are drawn by renderTile. renderTile uses findTileItems to pick the cells
 * touching the tile, fills and outlines each cell in colors chosen by its item types and
 * intensity, and at zoom 12 and up writes the cell's values inside it.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.util.LruCache

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Tile
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.android.gms.maps.model.TileProvider

import kotlin.math.abs

import unnamed.HexoDataDecoder.ItemType
import unnamed.NumberFormatter.Price

/**
 * Built only through create. textColor becomes the label color, and type matters only for the rule
 * in renderTile that hides labels for COEFFICIENTS when day-time coefficients are on.
 */
class CoefficientTileProvider private constructor(
    context: Context,
    private val map: GoogleMap,
    private val type: HexoDataDecoder.DecodeMode,
    textColor: Int
) : MapTileBase(context), TileProvider {

    /**
     * Null until addOverlay succeeds, and null again after removeOverlay; setData and
     * setVisibleTypes skip their overlay calls while it is null.
     */
    private var overlay: TileOverlay? = null
    /**
     * Null or empty data makes findTileItems return null, so every tile comes back as NO_TILE.
     */
    private var tileData: List<HexoModel>? = null
    /**
     * An empty list means no filter, so renderTile draws every type a cell has.
     */
    private val visibleTypes = ArrayList<ItemType>()
    /**
     * Tiles at this zoom or lower are never drawn: zoom 8 gives NO_TILE, while zoom 9 is rendered.
     */
    private val minZoom = 8

    /**
     * fillPaint and strokePaint serve COEFF_INC cells, and init copies them as templates for the
     * other per-type paints.
     */
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Colors are read from theme attributes once, when the provider is built.
     */
    private val fillColor = context.getAttrColorSafe(R.attr.colorAccentFade)
    private val strokeColor = context.getAttrColorSafe(R.attr.colorAccent)
    private val decFillColor = context.getAttrColorSafe(R.attr.hexoDecFill)
    private val decStrokeColor = context.getAttrColorSafe(R.attr.hexoDecStroke)
    private val ordersFillColor = context.getAttrColorSafe(R.attr.hexoColorOrdersCostFill)
    private val ordersStrokeColor = context.getAttrColorSafe(R.attr.hexoColorOrdersCostStroke)

    private val fixPositiveFillColor = context.getAttrColorSafe(R.attr.tariffRouteFillPositive)
    private val fixPositiveStrokeColor = context.getAttrColorSafe(R.attr.tariffRouteStrokePositive)
    private val fixFillColor = context.getAttrColorSafe(R.attr.tariffRouteFill)
    private val fixStrokeColor = context.getAttrColorSafe(R.attr.tariffRouteStroke)
    private val minimalkaFillColor = context.getAttrColorSafe(R.attr.hexoMinimalkaFill)
    private val minimalkaStrokeColor = context.getAttrColorSafe(R.attr.hexoMinimalkaStroke)
    private val mixFillColor = context.getAttrColorSafe(R.attr.hexoMixFill)
    private val mixStrokeColor = context.getAttrColorSafe(R.attr.hexoMixStroke)

    private val tileCache: TileLruCache
    /**
     * A blank square tileSizePx wide; every rendered tile starts as a mutable copy of it, so
     * drawing never alters this bitmap.
     */
    private val baseTile: Bitmap = Bitmap.createBitmap(tileSizePx, tileSizePx, Bitmap.Config.ARGB_8888)
    /**
     * init sets each of these as a copy of fillPaint or strokePaint with only the color changed,
     * so each keeps the template's style and width.
     */
    private val decFillPaint: Paint
    private val ordersFillPaint: Paint
    private val fixPositiveFillPaint: Paint
    private val fixFillPaint: Paint
    private val minimalkaFillPaint: Paint
    private val mixFillPaint: Paint
    private val decStrokePaint: Paint
    private val ordersStrokePaint: Paint
    private val fixPositiveStrokePaint: Paint
    private val fixStrokePaint: Paint
    private val minimalkaStrokePaint: Paint
    private val mixStrokePaint: Paint

    private var debugBorder = false

    /**
     * Weighs a tile by its byte data in whole kilobytes, rounded down: a 40,000-byte tile counts
     * 39, and a tile with no data counts 0.
     */
    private class TileLruCache (size: Int): LruCache<String, Tile>(size) {
        override fun sizeOf(key: String, tile: Tile): Int {
            return (tile.data?.size ?: 0) / 1024
        }
    }

    init {
        // The heap limit in kilobytes matches the unit sizeOf uses. The cache gets an eighth of
        // it, so a 256 MB heap (262,144 KB) allows 32,768 KB of tiles.
        val maxMemory = (Runtime.getRuntime().maxMemory() / 1024).toInt()
        tileCache = TileLruCache(maxMemory / 8)
        if (debugBorder) {
            val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            borderPaint.style = Paint.Style.STROKE
            val c = Canvas(baseTile)
            c.drawRect(0f, 0f, tileSizePx.toFloat(), tileSizePx.toFloat(), borderPaint)
        }

        // Style and color go on fillPaint before the copies below, because Paint(fillPaint) takes
        // its settings at that moment; strokePaint follows the same order further down.
        fillPaint.color = fillColor
        fillPaint.style = Paint.Style.FILL
        decFillPaint = Paint(fillPaint)
        decFillPaint.color = decFillColor
        ordersFillPaint = Paint(fillPaint)
        ordersFillPaint.color = ordersFillColor
        fixPositiveFillPaint = Paint(fillPaint)
        fixPositiveFillPaint.color = fixPositiveFillColor
        fixFillPaint = Paint(fillPaint)
        fixFillPaint.color = fixFillColor
        minimalkaFillPaint = Paint(fillPaint)
        minimalkaFillPaint.color = minimalkaFillColor
        mixFillPaint = Paint(fillPaint)
        mixFillPaint.color = mixFillColor
        strokePaint.color = strokeColor
        strokePaint.style = Paint.Style.STROKE
        // renderTile draws with copies of the stroke paints and sets each copy's width by zoom.
        // This width is the starting value the copies inherit.
        strokePaint.strokeWidth = 1 * scale
        decStrokePaint = Paint(strokePaint)
        decStrokePaint.color = decStrokeColor
        ordersStrokePaint = Paint(strokePaint)
        ordersStrokePaint.color = ordersStrokeColor
        fixPositiveStrokePaint = Paint(strokePaint)
        fixPositiveStrokePaint.color = fixPositiveStrokeColor
        fixStrokePaint = Paint(strokePaint)
        fixStrokePaint.color = fixStrokeColor
        minimalkaStrokePaint = Paint(strokePaint)
        minimalkaStrokePaint.color = minimalkaStrokeColor
        mixStrokePaint = Paint(strokePaint)
        mixStrokePaint.color = mixStrokeColor

        // Center alignment makes the x passed to drawText the middle of the label; renderTile
        // replaces textSize for each cell.
        textPaint.typeface = Typeface.DEFAULT_BOLD
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.textSize = 18 * scale
        textPaint.color = textColor
    }

    /**
     * Serves a cached tile, or renders a new one and caches it. NO_TILE is never cached, so an
     * empty or failed tile is rendered again when the map asks for it again.
     */
    override fun getTile(x: Int, y: Int, zoom: Int): Tile {
        var tile: Tile?
        val key = tileKey(x, y, zoom)
        tile = tileCache.get(key)
        if (tile != null) {
            return tile
        } else {
            tile = renderTile(x, y, zoom)
            if (tile != TileProvider.NO_TILE) {
                tileCache.put(key, tile)
            }
            return tile
        }
    }

    /**
     * Adds the overlay once; later calls return true without adding another. It starts hidden,
     * until setData hands it the hexagons. It returns false if the map throws while adding it.
     */
    fun addOverlay(): Boolean {
        // Only a successful call creates the overlay; if adding throws, overlay stays null and a
        // later call tries again.
        if (overlay == null) {
            try {
                overlay = map.addTileOverlay(TileOverlayOptions()
                        .tileProvider(this)
                        .zIndex(10000000f)
                        .visible(false))
                // Transparency runs from 0 (opaque) to 1 (unseen): 150 of 255.
                overlay?.transparency = 150f / 255
            } catch (e: Exception) {
                return false
            }
        }
        return true
    }

    private fun renderTile(x: Int, y: Int, zoom: Int): Tile {
        if (zoom <= minZoom) {
            return TileProvider.NO_TILE
        }
        val tileBounds = tileBounds(x, y, zoom)
        val items = findTileItems(tileBounds)
        // A tile with no overlapping cells is NO_TILE. If cells overlap but all their types are
        // filtered out, the blank copy is returned as a transparent tile.
        if (items != null && !items.isEmpty()) {
            try {
                val tileBitmap: Bitmap
                // The lock on baseTile keeps concurrent renders from copying it at the same
                // moment; the true argument makes the copy drawable.
                synchronized(baseTile) {
                    tileBitmap = baseTile.copy(baseTile.config, true)
                }
                val can = Canvas(tileBitmap)
                // A local copy, because textSize changes for each cell and the shared paint must
                // keep its base settings.
                val textPaint = Paint(this.textPaint)
                val hexoPath = Path()
                hexoPath.fillType = Path.FillType.EVEN_ODD
                val isDayTimeCoeffs = PultSettings.OptionSettings.dayTimeCoefficients().isEnabled()
                for (item in items) {
                    val types = ArrayList<ItemType>()
                    if (visibleTypes.isEmpty()) {
                        types.addAll(item.types)
                    } else {
                        types.addAll(item.types.filter { visibleTypes.contains(it) })
                    }
                    // COEFF_DEC is dropped unless this app setting is true, and the setting
                    // defaults to false.
                    if (!AppSettings.getBoolean("SETTINGS_ALLOW_SHOW_DECREASE_COEFFICIENT", false)) {
                        types.remove(ItemType.COEFF_DEC)
                    }
                    if (types.isEmpty()) {
                        continue
                    }
                    // coords must hold at least six points. Indices 0 to 5 are taken as the
                    // corners in drawing order, and toPoint maps each into this tile's pixels.
                    val leftUpper = toPoint(item.coords[0], tileBounds)
                    val rightUpper = toPoint(item.coords[1], tileBounds)
                    val right = toPoint(item.coords[2], tileBounds)
                    val rightLower = toPoint(item.coords[3], tileBounds)
                    val leftUnder = toPoint(item.coords[4], tileBounds)
                    val left = toPoint(item.coords[5], tileBounds)
                    hexoPath.reset()
                    hexoPath.moveTo(leftUpper.x, leftUpper.y)
                    hexoPath.lineTo(rightUpper.x, rightUpper.y)
                    hexoPath.lineTo(right.x, right.y)
                    hexoPath.lineTo(rightLower.x, rightLower.y)
                    hexoPath.lineTo(leftUnder.x, leftUnder.y)
                    hexoPath.lineTo(left.x, left.y)
                    hexoPath.close()
                    val fillPaint: Paint
                    val strokePaint: Paint
                    val intensity: Float
                    // A single type uses that type's paints and intensity; two or more types use
                    // the MIX paints and averageIntensity. The second argument is true when
                    // fixedCount >= 0, and it only chooses between the two FIX paint pairs.
                    if (types.size == 1) {
                        val itemType = types[0]
                        val pair = getPaintPair(itemType, item.fixedCount >= 0)
                        fillPaint = pair.first
                        // The stroke paint from getPaintPair is shared, so it is copied before its
                        // width changes; the fill paint is already a fresh copy.
                        strokePaint = Paint(pair.second)
                        intensity = item.getIntensity(itemType)
                    } else {
                        val pair = getPaintPair(ItemType.MIX, item.fixedCount >= 0)
                        fillPaint = pair.first
                        strokePaint = Paint(pair.second)
                        intensity = item.averageIntensity()
                    }
                    // Alpha comes from intensity and the RGB is kept: an intensity of 0.5 gives
                    // (0.5 * 255).toInt() = 127.
                    fillPaint.color = Color.argb((intensity * 255).toInt(), Color.red(fillPaint.color), Color.green(fillPaint.color), Color.blue(fillPaint.color))
                    // Outlines are 1 * scale wide at zoom 12 and up, and half that below.
                    strokePaint.strokeWidth = (if (zoom >= 12) 1f else 0.5f) * scale
                    can.drawPath(hexoPath, fillPaint)
                    can.drawPath(hexoPath, strokePaint)
                    // Labels need zoom 12 or more. They are skipped when day-time coefficients are
                    // on and type is COEFFICIENTS.
                    if (zoom >= 12 && (!isDayTimeCoeffs || type != HexoDataDecoder.DecodeMode.COEFFICIENTS)) {
                        // Each type gives one label, but MIX maps to null and mapNotNull drops it.
                        // An empty list falls to the multiline branch, which then draws nothing.
                        val texts = types.mapNotNull {
                            when (it) {
                                ItemType.COEFF_INC -> Pair(it, "${item.kFactor}")
                                ItemType.COEFF_DEC -> Pair(it, "${item.kFactor}")
                                ItemType.FIX -> Pair(it, Price(item.fixedCount).toDisplayString())
                                ItemType.ORDERS -> Pair(it, "${item.orders}")
                                ItemType.MINIMALKA -> Pair(it, Price(item.minimalCount).toDisplayString())
                                ItemType.MIX -> null
                            }
                        }
                        val hexoPoints = arrayOf(leftUpper, rightUpper, right, rightLower, leftUnder, left)
                        // The label center is the mean of the six corners: x values 0, 20, 30, 20,
                        // 0 and -10 give 60 / 6 = 10.
                        val centerX = ((0 until 6).sumByDouble { hexoPoints[it].x.toDouble() } / 6).toFloat()
                        val centerY = ((0 until 6).sumByDouble { hexoPoints[it].y.toDouble() } / 6).toFloat()
                        textPaint.textSize = getTextSize(hexoPath, texts.size > 1).toFloat()
                        if (texts.size == 1) {
                            val text = texts[0].second
                            val textBox = Rect()
                            textPaint.getTextBounds(text, 0, text.length, textBox)
                            // The text box's centerY is negative above the baseline, so
                            // subtracting it moves the baseline down until the glyphs sit
                            // centered: bounds from -14 to 0 give centerY -7, which puts the
                            // baseline at centerY + 7.
                            can.drawText(text, centerX, centerY - textBox.centerY(), textPaint)
                        } else {
                            //multiline labels
                            var longestText = ""
                            // The longest label's bounds serve as the box for every line and for
                            // placing the dots.
                            texts.forEach {
                                if (it.second.length > longestText.length) {
                                    longestText = it.second
                                }
                            }
                            val textBox = Rect()
                            textPaint.getTextBounds(longestText, 0, longestText.length, textBox)
                            val textHeight = textBox.height().toFloat()
                            // The line step is the text height plus textSize / 3.5, so a height of
                            // 20 and a size of 28 give a step of 28.
                            val textHeightDiff = textHeight + textPaint.textSize / 3.5F
                            // Lines start half the block's height above the center, and each
                            // baseline sits one step lower than the last: two lines with centerY
                            // 100 and step 28 start at 72 and land at 100 and 128.
                            val centerYFirstTop = (centerY - (textHeightDiff * (texts.size / 2.0))).toFloat()
                            texts.forEachIndexed { index, pair ->
                                val centerYCorrection = centerYFirstTop + (index + 1) * textHeightDiff
                                // COEFF_INC, FIX and MINIMALKA lines get a colored dot. COEFF_INC
                                // takes this.fillPaint, the class field, not the local fill paint.
                                val drawCircle: Paint? = when (pair.first) {
                                    ItemType.COEFF_INC -> this.fillPaint
                                    ItemType.FIX -> fixPositiveFillPaint
                                    ItemType.MINIMALKA -> minimalkaFillPaint
                                    else -> null
                                }
                                if (drawCircle != null) {
                                    // The alpha is set on the shared paint itself and stays at
                                    // 255. Fills are unaffected, because getPaintPair copies these
                                    // paints and renderTile sets each copy's alpha from intensity.
                                    drawCircle.alpha = 255
                                    val textBox1 = Rect()
                                    textPaint.getTextBounds(pair.second, 0, pair.second.length, textBox1)
                                    // The text is shifted right by half the text size, measured
                                    // against the longest label's box, and the dot, with radius
                                    // textSize / 3.5, sits to its left.
                                    can.drawText(pair.second, centerX - (textBox.centerX() - textBox1.centerX()) + textPaint.textSize / 2.0F, centerYCorrection, textPaint)
                                    can.drawCircle(centerX - textBox.centerX(), centerYCorrection - textBox.height() * 1.1F + textPaint.textSize / 2.0F, textPaint.textSize / 3.5F, drawCircle)
                                } else {
                                    can.drawText(pair.second, centerX, centerYCorrection, textPaint)
                                }
                            }
                        }
                    }
                }

                return toTile(tileBitmap)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return TileProvider.NO_TILE
    }

    /**
     * Returns null when there is no data. Otherwise it returns the cells that pass a coarse
     * distance check and then an overlap check against the tile's corners.
     */
    private fun findTileItems(tileBounds: TileBounds): List<HexoModel>? {
        if (tileData == null || tileData!!.isEmpty()) {
            return null
        }
        val result = ArrayList<HexoModel>()
        val corners = tileBounds.corners

        //совпадение по "радиусу" охвата сетки
        val exampleItem = tileData?.getOrNull(0)
        if (exampleItem != null) {
            // The first cell's largest corner offset from its center serves as the radius for
            // every cell. That radius is then widened by the tile's height and width in degrees.
            var latDiff = 0.0
            var lngDiff = 0.0
            for (point in exampleItem.coords) {
                latDiff = Math.max(latDiff, Math.abs(exampleItem.center.latitude - point.latitude))
                lngDiff = Math.max(lngDiff, Math.abs(exampleItem.center.longitude - point.longitude))
            }
            latDiff += Math.abs(tileBounds.nw.latitude - tileBounds.sw.latitude)
            lngDiff += Math.abs(tileBounds.nw.longitude - tileBounds.ne.longitude)
            val tileCenterLat = (tileBounds.nw.latitude + tileBounds.sw.latitude) / 2
            val tileCenterLng = (tileBounds.nw.longitude + tileBounds.ne.longitude) / 2
            for (i in tileData!!) {
                // A cell passes this coarse check if either the latitude or the longitude
                // condition holds. It is kept only if RouteGeometry.anyPointInPolygon returns true
                // with the tile corners and the hexagon in either order.
                if (abs(i.center.latitude) - abs(tileCenterLat) < latDiff || (abs(i.center.longitude) - abs(tileCenterLng)) < lngDiff) {
                    if (RouteGeometry.anyPointInPolygon(corners, i.coords) || RouteGeometry.anyPointInPolygon(i.coords, corners)) {
                        result.add(i)
                    }
                }
            }
        }
        return result
    }

    /**
     * The fill paint is a new copy on each call, because renderTile changes its alpha; the stroke
     * paint is the shared one, which the caller copies.
     */
    private fun getPaintPair(type: ItemType, fixMoreZero: Boolean): Pair<Paint, Paint> {
        return when (type) {
            ItemType.COEFF_INC -> Pair(Paint(fillPaint), strokePaint)
            ItemType.COEFF_DEC -> Pair(Paint(decFillPaint), decStrokePaint)
            ItemType.ORDERS -> Pair(Paint(ordersFillPaint), ordersStrokePaint)
            ItemType.FIX -> if (fixMoreZero) Pair(Paint(fixPositiveFillPaint), fixPositiveStrokePaint) else Pair(Paint(fixFillPaint), fixStrokePaint)
            ItemType.MINIMALKA -> Pair(Paint(minimalkaFillPaint), minimalkaStrokePaint)
            ItemType.MIX -> Pair(Paint(mixFillPaint), mixStrokePaint)
        }
    }

    /**
     * The font size is the width of the hexagon's bounding box divided by 5, or by 6.5 for several
     * lines, truncated: a box 130 px wide gives 26 or 20.
     */
    private fun getTextSize(rect: Path, isLongText: Boolean): Int {
        val box = RectF()
        rect.computeBounds(box, true)
        return (box.width() / if (isLongText) 6.5F else 5F).toInt()
    }

    fun removeOverlay() {
        overlay?.remove()
        overlay = null
    }

    /**
     * The order matters. The local cache is emptied before the data changes, then the overlay's
     * tile cache is cleared so the map asks for tiles again, and only then is the overlay shown.
     * Null data still shows the overlay, but every tile is NO_TILE.
     */
    fun setData(data: List<HexoModel>?) {
        clearCache()
        tileData = data
        overlay?.clearTileCache()
        overlay?.isVisible = true
    }

    /**
     * An empty list removes the filter. Both caches are cleared, and the overlay's visibility is
     * left as it is.
     */
    fun setVisibleTypes(items: List<ItemType>) {
        visibleTypes.clear()
        visibleTypes.addAll(items)
        clearCache()
        overlay?.clearTileCache()
    }

    /**
     * Empties only this provider's cache; setData and setVisibleTypes clear the overlay's own tile
     * cache separately.
     */
    fun clearCache() {
        tileCache.evictAll()
    }

    private fun tileKey(x: Int, y: Int, zoom: Int): String {
        return "$x,$y,$zoom"
    }

    fun release() {
    }

    companion object {
        /**
         * Returns null when the wrapper has no map.
         */
        fun create(context: Context, map: MapWrapper, type: HexoDataDecoder.DecodeMode, textColor: Int): CoefficientTileProvider? {
            val mapReal = map.getMap()
            return if (mapReal != null) CoefficientTileProvider(context, mapReal, type, textColor) else null
        }
    }
}
