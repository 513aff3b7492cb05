/*
 * Hosts the geozone screen: a map where the user draws an area by finger, sees it as a polygon,
 * and saves or loads it through GeozonePresenter, which calls back through the GeozoneView
 * methods. Touches on touchOverlay add map points to points and redraw a preview polygon; on
 * release the points are thinned by sampledPoints and passed to the presenter, which answers with
 * showPoints and updatePoints. The map is reached only through withMap, which caches the
 * MapWrapper once the view is ready. MapView lifecycle calls are forwarded from the matching
 * activity callbacks.
 */
package ru.seltetia.android.pult.ui.activity

import unnamed.ErrorCodes

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.helper.LocationHelper
import ru.seltetia.android.pult.mvp.presenter.GeozonePresenter
import ru.seltetia.android.pult.ui.view.MMessageBox
import unnamed.Analytics
import unnamed.AppVariant
import unnamed.ApiErrors
import unnamed.ConfirmDialog
import unnamed.ConfirmDialogBuilder
import unnamed.ContextColors
import unnamed.DriverRatingSettings
import unnamed.DualValueBase
import unnamed.GeoPoint
import unnamed.GeozoneBinding
import unnamed.GeozoneOptionsDialog
import unnamed.GeozoneSpinnerAdapter
import unnamed.GeozoneView
import unnamed.IndexedItem
import unnamed.MapMarkerWrapper
import unnamed.MapWrapper
import unnamed.MarkerBuilder
import unnamed.MarkerClickListener
import unnamed.MarkerListener
import com.google.android.gms.maps.model.PolygonOptions
import unnamed.PolygonOverlay
import unnamed.PultSettings
import unnamed.SpannableBuilder
import unnamed.TaxiCity
import unnamed.ThemedActivity
import unnamed.ToastHelper
import unnamed.ViewsHelper
import unnamed.WorkStatusManager
import unnamed.toLatLng
import unnamed.toPoint

class GeozoneActivity : ThemedActivity(), GeozoneView, MarkerListener {

    /**
     * Null until the map view reports ready; set by withMap, and every map use goes through
     * withMap or a null-safe call.
     */
    private var map: MapWrapper? = null

    private var pointIcon: Bitmap? = null
    private var selectedPointIcon: Bitmap? = null
    /**
     * Screen position of the last touch that added a point, used by handleTouch to skip moves of
     * 10 px or less.
     */
    private var lastTouchX: Float = 0.toFloat()
    private var lastTouchY: Float = 0.toFloat()

    /**
     * areaOverlay is the polygon the presenter shows; previewOverlay is the polygon redrawn while
     * the finger is still drawing.
     */
    private var areaOverlay: PolygonOverlay? = null
    private var previewOverlay: PolygonOverlay? = null

    /**
     * Stored in onCreateOptionsMenu; until then the null-safe calls that show or hide its first
     * item do nothing.
     */
    private var optionsMenu: Menu? = null

    @InjectPresenter
    lateinit var presenter: GeozonePresenter
    private lateinit var bingind: GeozoneBinding

    @Suppress("RedundantVisibilityModifier")
    public override fun updateStatus() {
        ConfirmDialogBuilder(this)
                .setNegativeCallback { finish() }
                .show { presenter.retryLoad() }
    }

    private var drawHelper: GeozoneOptionsDialog? = null

    private var nameDialog: ConfirmDialog? = null

    private val maxPoints = 30
    private val strokeColor = Color.BLACK
    private val fillColor = Color.parseColor("#25000000")
    /**
     * Raw map points from the current finger stroke, in drawing order; cleared on reset and when a
     * stroke is too small.
     */
    private val points = ArrayList<GeoPoint>()
    /**
     * Markers placed by updatePoints, removed from the map before new ones are drawn and on reset.
     */
    private val markers = ArrayList<MapMarkerWrapper>()

    override fun showBounds(bound: MutableList<GeoPoint>) {
        withMap {
            try {
                // Camera exceptions are swallowed, so a failed animation leaves the camera where
                // it is.
                it.animateToBounds(bound, 50, 250)
            } catch (e: Exception) {
                // camera errors are ignored
            }
        }
    }

    override fun clearBounds() {
        val title = getString(R.string.geozone_shift_opened_error_title)
        bingind.viewMmesageBox.putMessage(MMessageBox.MessageState.CUSTOM,
                title,
                getString(R.string.geozone_draw_area_msg), null, R.drawable.icon_strelka)
        bingind.viewMmesageBox.showState(MMessageBox.MessageState.CUSTOM)
    }

    /**
     * An empty list leaves the existing area polygon on the map; otherwise the old polygon is
     * removed before the new one is added.
     */
    override fun showPoints(points: ArrayList<GeoPoint>) {
        withMap {
            if (points.isNotEmpty()) {
                areaOverlay?.remove()
                val sr = PolygonOptions().addAll(points.map { p -> p.toLatLng() }).fillColor(fillColor).strokeColor(strokeColor)
                areaOverlay = it.addPolygon(sr)
            }
        }
    }

    /**
     * Removes the old preview first, so at most one preview polygon is ever on the map; with no
     * points nothing is redrawn.
     */
    private fun redrawPreview() {
        previewOverlay?.remove()
        if (points.isNotEmpty()) {
            val list = sampledPoints()
            val sr = PolygonOptions().addAll(list.map { it.toLatLng() }).fillColor(fillColor).strokeColor(strokeColor)
            previewOverlay = map?.addPolygon(sr)
        }
    }

    // Takes every n-th drawn point so that roughly maxPoints remain
    private fun sampledPoints(): List<GeoPoint> {
        // Integer division gives the step: 95 points → step 3 → indices 0, 3, …, 93 → 32 points;
        // 60 points → step 2 → 30 points; 30 or fewer points → step 1 → all of them, so the result
        // can be slightly above maxPoints.
        val step = if (maxPoints < points.size) points.size / maxPoints else 1
        val indices = (0 until points.size)
                .filter { it % step == 0 }
        return indices.mapTo(ArrayList()) { points[it] }
    }

    /**
     * Hides the drawing UI, restores the save button and first menu item, and hands the thinned
     * points to the presenter; the preview is removed because the presenter redraws the area
     * itself.
     */
    private fun finishDrawing() {
        bingind.touchOverlay.visibility = View.GONE
        bingind.drawingControls.visibility = View.GONE
        updateProgressLabel()
        previewOverlay?.remove()
        presenter.replacePoints(sampledPoints())
        bingind.drawView.isEnabled = true
        optionsMenu?.getItem(0)?.isVisible = true
    }

    /**
     * Runs the callback at once when the map is cached; otherwise applies the internal tile URL
     * setting (only if non-empty) and defers the callback until the map is ready, caching the map
     * for later calls.
     */
    private fun withMap(callback: (MapWrapper) -> Unit) {
        map?.let {
            callback(it)
            return
        }
        val mapTileUrl = PultSettings.mapUseInternalTiles.get()
        if (!mapTileUrl.isNullOrEmpty()) {
            bingind.mapView.set_map_tile_url(mapTileUrl)
        }
        bingind.mapView.whenMapReady {
            map = it
            callback(it)
        }
    }

    override fun showError(error: ErrorCodes.ErrorInfo) {
        ToastHelper.showError(this, error)
    }

    /**
     * Always returns true, so every touch on the overlay is consumed and the map underneath does
     * not pan while drawing; before the map is ready, touches are dropped.
     */
    private fun handleTouch(event: MotionEvent): Boolean {
        if (map == null) {
            return true
        }

        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // A DOWN always records a point; a MOVE records one only if it moved more than 10
                // px on either axis since the last recorded point, which limits how many points a
                // stroke adds.
                if (event.action == MotionEvent.ACTION_DOWN || Math.abs(event.x - lastTouchX) > 10 || Math.abs(event.y - lastTouchY) > 10) {
                    lastTouchX = event.x
                    lastTouchY = event.y
                    // Screen pixels are converted to a geo point through the map projection; if no
                    // projection is available, the touch is ignored.
                    val sp: GeoPoint? = map?.getProjection()?.fromScreenPoint(Point(event.x.toInt(), event.y.toInt()))
                    sp?.let {
                        points.add(it)
                        redrawPreview()
                    }
                }

                return true
            }
            MotionEvent.ACTION_UP -> {
                // Fewer than 3 sampled points cannot form a polygon, so the stroke is discarded
                // with a toast and drawing mode stays open.
                if (sampledPoints().size < 3) {
                    ToastHelper.showMessage(this, "Выберите область побольше")
                    points.clear()
                    redrawPreview()
                    return true
                }
                finishDrawing()
                return true
            }
            else -> return true
        }

    }

    /**
     * Shows the extra-percent label only when geozoneDopProc is positive; the percentage shown is
     * 0 when a group place exists, commissionFreeGeo is non-negative and the group is at least
     * that value. Example: dopProc 5, commissionFreeGeo 3, group 4 → "0%"; group 2 → "5%".
     */
    private fun updateProgressLabel() {
        val intValue = PultSettings.geozoneDopProc().get()
        if (intValue > 0) {
            val intValue1 = DriverRatingSettings.commissionFreeGeo.get()
            val groupPlace = WorkStatusManager.GroupPlaceState
            val p = groupPlace.group
            val s1 = "${if (groupPlace.hasGroupPlace() && intValue1 >= 0 && p >= intValue1) 0 else PultSettings.geozoneDopProc().get()}%"
            val string = getString(R.string.geozone_dop_proc_mess, s1)
            bingind.viewDopProc.visibility = View.VISIBLE
            SpannableBuilder(bingind.viewDopProc).addSpan(SpannableBuilder.bold(s1))
                    .applySpans(string)
        } else {
            bingind.viewDopProc.visibility = View.GONE
        }
    }

    /**
     * The options dialog and the name dialog are each built once and reused on later opens.
     */
    private fun showSaveDialog() {
        if (drawHelper == null) {
            drawHelper = GeozoneOptionsDialog(this, object : GeozoneOptionsDialog.GeozoneOptionsCallback {
                override fun onSaveCurrentRoute() {
                    if (nameDialog == null) {
                        val builder = ConfirmDialog.builder(this@GeozoneActivity)
                        val string = getString(R.string.geozone_name)
                        nameDialog = builder
                                .setInput(string)
                                .setTitle(getString(R.string.geozone_draw_area_name_title))
                                .setDismissOnClick(false)
                                .setNegativeButton(R.string.confirm_save
                                ) {
                                    val s = nameDialog?.inputText ?: ""
                                    // An empty name neither saves nor dismisses, so the dialog
                                    // stays open for input.
                                    if (s.isNotEmpty()) {
                                        presenter.saveGeozone(s)
                                        nameDialog?.dismiss()
                                    }
                                }
                                .setPositiveButton(R.string.cancel) { nameDialog?.dismiss() }
                                .build()
                    }
                    // The input is emptied each time the save option is chosen, so an earlier name
                    // is not reused.
                    nameDialog?.inputText = ""
                    nameDialog?.clear()
                }

                override fun onShowSavedRoute(points: List<GeoPoint>) {
                    presenter.applyPoints(points)
                }

                override fun onDrawNewRoute() = resetDrawing()
            })
        }
        drawHelper?.show()
    }

    /**
     * Puts the screen into drawing mode: the touch overlay and drawing controls are shown, the
     * current area and its markers are removed, and the save button and first menu item are hidden
     * until finishDrawing.
     */
    private fun resetDrawing() {
        bingind.drawingControls.visibility = View.VISIBLE
        bingind.viewDopProc.visibility = View.GONE
        bingind.touchOverlay.visibility = View.VISIBLE
        withMap {
            areaOverlay?.remove()
            markers.forEach {
                it.remove()
            }
        }
        bingind.drawView.isEnabled = false
        optionsMenu?.getItem(0)?.isVisible = false
        points.clear()
    }

    /**
     * Starts true so the spinner's first selection callback after the adapter is set does not
     * reach the presenter.
     */
    private var ignoreSpinnerSelection = true

    /**
     * The flag is set only when the selection actually changes; otherwise no callback would follow
     * to clear it, and the next user pick would be swallowed.
     */
    override fun highlightPosition(position: Int) {
        if (bingind.geozoneSpinner.selectedItemPosition != position) {
            ignoreSpinnerSelection = true
            bingind.geozoneSpinner.setSelection(position)
        }
    }

    override fun showApRatingSettings(min_ap_rating: Int, geozone_enabled_now: Boolean) {
        bingind.viewMmesageBox.putMessage(MMessageBox.MessageState.CUSTOM,
                getString(R.string.rating_min_ap_message, min_ap_rating.toString()),
                null, if (geozone_enabled_now) getString(R.string.geozone_draw_ap_rating_enable_geozone) else null,
                R.drawable.icon_warning, ContextColors.getColor(this, R.color.geozone_msg_color))
        bingind.viewMmesageBox.showState(MMessageBox.MessageState.CUSTOM)
    }

    /**
     * Old markers are removed before new ones are added; each new marker is draggable, centred on
     * its point and tagged with IndexedItem holding its index in the list.
     */
    override fun updatePoints(points: ArrayList<GeoPoint>) {
        withMap {
            markers.forEach { marker ->
                marker.remove()
            }
            if (points.isNotEmpty()) {
                points
                        .indices
                        .forEach { i ->
                            if (pointIcon == null) {
                                pointIcon = BitmapFactory.decodeResource(resources, R.drawable.icon_dot)
                            }
                            if (selectedPointIcon == null) {
                                selectedPointIcon = BitmapFactory.decodeResource(resources, R.drawable.icon_dot_selected)
                            }
                            val m1 = MarkerBuilder()
                            m1.setPosition(points[i])
                            m1.setAnchor(0.5f, 0.5f)
                            m1.setDraggable(true)
                            m1.setIcon(pointIcon)
                            it.addMarker(this, m1)?.also {
                                it.setTag(IndexedItem(i))
                                markers.add(it)
                            }
                        }
            }
        }
    }

    @Suppress("RedundantVisibilityModifier")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the layout extend under the system bars while keeping the layout stable.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        bingind = GeozoneBinding.inflate(layoutInflater)
        setContentView(bingind.root)
        Analytics.trackActivityScreen(this, "GeozoneActivity")

        setSupportActionBar(bingind.toolbar)
        supportActionBar?.setTitle(R.string.geozone_options_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // MapView needs onCreate before use; the remaining lifecycle methods below forward the
        // matching calls.
        bingind.mapView.onCreate(savedInstanceState)
        bingind.geozoneSpinner.adapter = GeozoneSpinnerAdapter(this)
        bingind.geozoneSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val adapter = bingind.geozoneSpinner.adapter as? GeozoneSpinnerAdapter
                adapter?.setSelectedPosition(position)
                adapter?.notifyDataSetChanged()
                // Programmatic or initial selections only update the adapter's highlight; user
                // selections are also passed to the presenter as a mode.
                if (ignoreSpinnerSelection) {
                    ignoreSpinnerSelection = false
                } else {
                    val status = adapter?.getItem(position)
                    presenter.selectMode(status)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
        bingind.touchOverlay.setOnTouchListener { _, event -> handleTouch(event) }
        withMap {
            map = it

            it.getUiSettingSetter().setZoomControlsEnabled(false)
            it.getUiSettingSetter().setCompassEnabled(false)
            it.setMyLocationEnabled(false)
            it.setMarkerClickListener(object : MarkerClickListener {
                // Returns true for every marker click, so marker clicks are treated as handled and
                // do nothing else.
                override fun onMarkerClick(marker: DualValueBase) = true
            })
            // Drag callbacks arrive at onChanged, onCreated and onRemoved of this activity.
            it.setMarkerDragListener(this)

            val location = LocationHelper.recentLocation
            // Camera start falls back from the recent device location to the resolved city
            // location and then to TaxiCity.TAXI_SPB.
            val sp = location?.toPoint()
                    ?: TaxiCity.resolveLocation()
                    ?: TaxiCity.TAXI_SPB.location
            it.moveCamera(sp, 12f)
        }
        bingind.drawView.setOnClickListener { showSaveDialog() }
        bingind.zoomInButton.setOnClickListener { withMap { it.zoomIn() } }
        bingind.zoomOutButton.setOnClickListener { withMap { it.zoomOut() } }
        bingind.viewMmesageBox.setOnActionClick {
            // The action button resets the geozone mode only while the message box shows the
            // CUSTOM state.
            if (bingind.viewMmesageBox.current_state == MMessageBox.MessageState.CUSTOM) {
                presenter.resetGeozoneMode()
            }
        }
        ViewsHelper.setElevation(bingind.fullscreenProgress, 200f)
        ViewsHelper.setElevation(bingind.viewMmesageBox, 210f)
        if (intent.getBooleanExtra("EXTRA_SHOW_SETUP_HOME_MESSAGE", false)) {
            ConfirmDialog.builder(this)
                    .setTitle(R.string.message)
                    .setMessage(getString(R.string.how_to_set_home_geozone))
                    .setPositiveButton(R.string.positive)
                    .build()
                    ?.clear()
        }
        updateProgressLabel()
    }

    @Suppress("RedundantVisibilityModifier")
    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.geozone_options, menu)
        optionsMenu = menu
        return super.onCreateOptionsMenu(menu)
    }

    @Suppress("RedundantVisibilityModifier")
    public override fun onDestroy() {
        super.onDestroy()
        bingind.mapView.onDestroy()
    }

    @Suppress("RedundantVisibilityModifier")
    public override fun onLowMemory() {
        super.onLowMemory()
        bingind.mapView.onLowMemory()
    }

    @Suppress("RedundantVisibilityModifier")
    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.setup_home) {
            presenter.onGeozoneClick()
        } else {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    @Suppress("RedundantVisibilityModifier")
    public override fun onPause() {
        super.onPause()
        bingind.mapView.onPause()
    }

    @Suppress("RedundantVisibilityModifier")
    public override fun onResume() {
        super.onResume()
        bingind.mapView.onResume()
    }

    @Suppress("RedundantVisibilityModifier")
    public override fun onSaveInstanceState(outState: Bundle) {
        // The map state is saved before super, so it is written into outState with the rest of the
        // instance state.
        bingind.mapView.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    @Suppress("RedundantVisibilityModifier")
    public override fun onStart() {
        super.onStart()
        bingind.mapView.onStart()
    }

    @Suppress("RedundantVisibilityModifier")
    public override fun onStop() {
        super.onStop()
        bingind.mapView.onStop()
    }

    /**
     * Unless the vendor is HUAWEI, the marker gets the normal icon back; the presenter is then
     * notified through onNoop.
     */
    override fun onChanged(marker: MapMarkerWrapper) {
        if (AppVariant.vendor != AppVariant.Vendor.HUAWEI) {
            if (pointIcon != null) marker.setIcon(pointIcon!!)
        }
        presenter.onNoop()
    }

    /**
     * Unless the vendor is HUAWEI, the marker is switched to the selected icon; nothing is done if
     * the icons have not been decoded yet.
     */
    override fun onCreated(marker: MapMarkerWrapper) {
        if (AppVariant.vendor != AppVariant.Vendor.HUAWEI) {
            if (selectedPointIcon != null) marker.setIcon(selectedPointIcon!!)
        }
    }

    /**
     * The marker is passed to the presenter through onMarkerMoved, which receives the marker
     * itself.
     */
    override fun onRemoved(marker: MapMarkerWrapper) {
        presenter.onMarkerMoved(marker)
    }

    override fun showFullscreenProgress() {
        bingind.fullscreenProgress.visibility = View.VISIBLE
    }

    override fun hideFullscreenProgress() {
        bingind.fullscreenProgress.visibility = View.GONE
    }

    override fun showProgress() {
        bingind.progress.visibility = View.GONE
    }

    override fun hideProgress() {
        bingind.progress.visibility = View.VISIBLE
    }

    override fun close() {
        finish()
    }

    companion object
}
