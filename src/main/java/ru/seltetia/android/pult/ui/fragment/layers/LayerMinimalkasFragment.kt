/*
 * Draws parking zones from the presenter as a map layer, one polygon per zone (green when
 * selected, red otherwise) plus a centered icon marker that is visible only while the camera zoom
 * is above a threshold. Results arrive through showMinimalkasList, which moves to the UI thread,
 * removes the previous overlays and redraws once the map is ready. Callbacks registered in onRetry
 * and removed in onDismiss toggle marker visibility on camera refresh and open MinimalkasActivity
 * when a zone marker is tapped. A sliding filter panel with two tabs and segmented controls turns
 * user choices into presenter filter calls after a short delay.
 */
package ru.seltetia.android.pult.ui.fragment.layers

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.google.android.material.tabs.TabLayout
import java.util.Calendar
import java.util.Locale
import androidx.core.content.res.ResourcesCompat
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.layers.LayerMinimalkasPresenter
import ru.seltetia.android.pult.ui.activity.MinimalkasActivity
import ru.seltetia.android.pult.ui.view.SegmentedView
import unnamed.AddressFormatter
import unnamed.Analytics
import unnamed.AppConfig
import unnamed.BitmapUtils
import unnamed.CardTypes
import unnamed.ConfirmDialogBuilder
import unnamed.ContextColors
import unnamed.DualValueBase
import unnamed.EmptyScreen
import unnamed.ErrorCodes
import unnamed.LayerMinimalkasBinding
import unnamed.LayerMinimalkasView
import unnamed.MapChildFragment
import unnamed.MapMarkerWrapper
import unnamed.MarkerBuilder
import unnamed.MarkerClickListener
import unnamed.MarkerRenderer
import unnamed.ParamsDescriptionDialogHolder
import unnamed.ParkingZone
import com.google.android.gms.maps.model.PolygonOptions
import unnamed.PolygonOverlay
import unnamed.toLatLng
import unnamed.RefreshCallback
import unnamed.TabSelectionAdapter
import unnamed.TariffSelectDialog
import unnamed.ToastHelper

class LayerMinimalkasFragment : MapChildFragment(), LayerMinimalkasView, RefreshCallback, MarkerClickListener,
    SegmentedView.OnSegmentItemSelectedListener {

    /**
     * Set to null in onDestroyView; every view access goes through safe calls, so late callbacks
     * after that change nothing on screen.
     */
    private var binding: LayerMinimalkasBinding? = null
    /**
     * Built on the first updateFilterType call and reused afterwards; dismissed in onDestroy.
     */
    var filterPicker: TariffSelectDialog? = null
    /**
     * Built on the first showErrorLoadingDialog call as a non-cancelable dialog; dismissed by
     * hideErrorLoadingDialog and onDestroy.
     */
    var syncDialog: ConfirmDialogBuilder? = null
    private var balloonHelper: ParamsDescriptionDialogHolder? = null
    private var showAnimation: Animation? = null
    private var hideAnimation: Animation? = null
    /**
     * The four colors are resolved in onCreateView; setButtonSelected swaps the expand button
     * between the selected pair and the normal pair.
     */
    private var selectedTint = 0
    private var selectedIconColor = 0
    private var normalTint = 0
    private var normalIconColor = 0
    @InjectPresenter lateinit var presenter: LayerMinimalkasPresenter
    // Markers are only visible above this zoom level
    private val zoomThreshold = 10.2
    private val markerZIndex = 5f
    /**
     * Holds the zone polygons, while mapObjects holds the icon markers; clearMapObjects drains
     * both so a redraw never stacks overlays.
     */
    private val mapMarkers = ArrayList<PolygonOverlay>()
    private val mapObjects = ArrayList<MapMarkerWrapper>()
    /**
     * Side of the threshold seen last; onRefresh changes marker visibility only when the current
     * zoom lands on the other side.
     */
    private var zoomedIn = true

    private fun applyMinimalkasResult(minimalkas: List<ParkingZone>?, typeAuto: Int) {
        // Clearing comes first, so a null or empty list still removes the overlays from the
        // previous result.
        clearMapObjects()
        if (!minimalkas.isNullOrEmpty()) {
            setMapCallback { googleMap ->
                val cameraPosition = googleMap.getCameraPosition()
                // Without a camera position nothing is drawn and zoomedIn keeps its old value.
                val currentZoom = cameraPosition?.zoom?.toDouble() ?: return@setMapCallback
                // For example, zoom 11.0 gives true and the new markers start visible, while zoom
                // 10.2 gives false and they start hidden.
                zoomedIn = currentZoom > zoomThreshold
                for (item in minimalkas) {
                    val polygonOptions = PolygonOptions()
                        .addAll(item.getArea().map { it.toLatLng() })
                        .fillColor(ResourcesCompat.getColor(resources, if (item.getSelected()) R.color.fill_green else R.color.fill_red, null))
                        .strokeColor(ResourcesCompat.getColor(resources, if (item.getSelected()) R.color.stroke_green else R.color.stroke_red, null))
                        .zIndex(markerZIndex)
                        .strokeWidth(2f)
                    // Only polygons the map actually returned are tracked for later removal.
                    googleMap.addPolygon(polygonOptions)?.let { mapMarkers.add(it) }

                    val markerBuilder = MarkerBuilder()
                    markerBuilder.setAnchor(0.5f, 0.5f)
                    // The marker sits on the plate location when there is one, otherwise on the
                    // first vertex of the zone's area.
                    markerBuilder.setPosition(item.getPlateLocation() ?: item.getArea()[0])
                    markerBuilder.setIcon(MarkerRenderer.createMinimalkaMarker(requireContext(), item))
                    markerBuilder.setVisible(currentZoom > zoomThreshold)
                    googleMap.addMarker(requireContext(), markerBuilder)?.also {
                        // The EmptyScreen tag is the type onMarkerClick checks for when deciding
                        // whether a tapped marker belongs to this layer.
                        it.setTag(EmptyScreen())
                        mapObjects.add(it)
                    }
                }
            }
        }

        // The title is updated even when nothing was drawn; an empty type name selects the
        // alternate string.
        val typeTitle = CardTypes.getTypeName(typeAuto)
        if (typeTitle.isNotEmpty()) {
            binding?.selectionText?.text = getString(R.string.polygon_selected_title, typeTitle)
        } else {
            binding?.selectionText?.text = getString(R.string.polygon_selected_alt)
        }
    }

    private fun openMinimalkasActivity(view: View) {
        activity?.startActivity(Intent(activity, MinimalkasActivity::class.java))
    }
    private fun onRefreshClick(view: View) = presenter.toggleExpanded()
    /**
     * The selection text and the filter button (onSyncAltClick) both lead to applySelection.
     */
    private fun onSyncClick(view: View) = presenter.applySelection()
    private fun onSyncAltClick(view: View) = presenter.applySelection()

    /**
     * Tab 0 shows the day segments, and any other position (including -1) shows the type segments.
     */
    private fun updateTabVisibility() {
        val selectedIdx = binding?.tabs?.selectedTabPosition ?: 0
        val isType = selectedIdx == 0
        binding?.typeSegments?.visibility = if (isType) View.GONE else View.VISIBLE
        binding?.daySegments?.visibility = if (isType) View.VISIBLE else View.GONE
    }

    private fun scheduleTabUpdate() {
        // Runs 150 ms later, so applyTabSelection reads whatever tab and segment are selected at
        // that moment; each call posts its own callback, so quick changes apply several times.
        Handler().postDelayed({ applyTabSelection() }, 150)
    }

    private fun applyTabSelection() {
        // -1 when the binding is gone or no tab is selected, which matches neither branch, so
        // nothing is sent.
        when (binding?.tabs?.selectedTabPosition ?: -1) {
            0 -> {
                val idx = binding?.daySegments?.get_selected() ?: 0
                // Segment 0 (the current moment) clears the filter, and any other segment shifts
                // its time.
                if (idx == 0) presenter.resetFilter() else presenter.shiftFilterTime()
            }
            1 -> {
                val idx = binding?.typeSegments?.get_selected() ?: -1
                val order = AppConfig.sequence
                // Index 2 with a sequence of 7 entries sends order[2]; an index of -1 or one past
                // the end falls back to today's Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is
                // Saturday.
                val day = if (idx >= 0 && idx < order.size) order[idx] else Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
                presenter.setCalendarDay(day)
            }
        }
    }

    /**
     * Removes every overlay from the map before emptying the lists; with empty lists it does
     * nothing.
     */
    private fun clearMapObjects() {
        var i = 0
        while (i < mapMarkers.size) {
            mapMarkers[i].remove()
            i++
        }
        mapMarkers.clear()
        var j = 0
        while (j < mapObjects.size) {
            mapObjects[j].remove()
            j++
        }
        mapObjects.clear()
    }

    private fun setButtonSelected(selected: Boolean) {
        if (selected) {
            binding?.expandButton?.setColorFilter(selectedIconColor)
            binding?.expandButton?.backgroundTintList = ColorStateList.valueOf(selectedTint)
        } else {
            binding?.expandButton?.setColorFilter(normalIconColor)
            binding?.expandButton?.backgroundTintList = ColorStateList.valueOf(normalTint)
        }
    }

    override fun showMinimalkasList(minimalkas: List<ParkingZone>?, typeAuto: Int) {
        // Drawing touches views and the map, so it runs on the UI thread; when the fragment has no
        // activity the result is dropped.
        activity?.runOnUiThread { applyMinimalkasResult(minimalkas, typeAuto) }
    }

    override fun showBlackListError() {
        // Uses Color.RED when the fragment has no context to resolve the error color.
        val color = if (context != null) ContextColors.getColor(requireContext(), R.color.error) else Color.RED
        binding?.blackListError?.icon?.setColorFilter(color)
        binding?.blackListError?.icon?.setImageResource(R.drawable.ic_lock_24dp)
        binding?.blackListError?.message?.setText(R.string.status_no_access)
        binding?.blackListError?.root?.visibility = View.VISIBLE
    }

    override fun hideBlackListError() {
        binding?.blackListError?.root?.visibility = View.GONE
    }

    override fun hideErrorLoadingDialog() {
        syncDialog?.dismiss()
    }

    override fun showFilter() {
        setButtonSelected(true)
        binding?.filterPanel?.visibility = View.VISIBLE
        // The panel becomes visible before it slides up; hiding relies on the animation listener
        // set in onCreateView.
        binding?.filterPanel?.startAnimation(showAnimation)
    }

    override fun hideFilter() {
        setButtonSelected(false)
        // The panel stays visible while it slides down; hideAnimation's end listener hides it.
        binding?.filterPanel?.startAnimation(hideAnimation)
    }

    override fun showClassFilter() {
        // Showing the class filter hides the floating filter button, and hideClassFilter shows it
        // again.
        binding?.filterButton?.hide()
    }

    override fun hideClassFilter() {
        binding?.filterButton?.show()
    }

    override fun updateFilterType(currentTypeAuto: Int, filterTypeAuto: Int) {
        val activity = activity
        // Created only once, with a callback that passes the chosen types to the presenter; later
        // calls only reselect filterTypeAuto.
        if (filterPicker == null && activity != null) {
            filterPicker = TariffSelectDialog(activity) { types -> presenter.setSelectedType(types) }
        }
        filterPicker?.showSingle(filterTypeAuto)
    }

    override fun showError(error: ErrorCodes.ErrorInfo) {
        ToastHelper.logError(error)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = LayerMinimalkasBinding.inflate(inflater, container, false)
        normalIconColor = ContextColors.getColor(inflater.context, R.color.white70)
        normalTint = ContextColors.getColor(inflater.context, R.color.white20)
        selectedTint = ContextColors.getColor(inflater.context, R.color.ic_floating_green)
        selectedIconColor = ContextColors.getColor(inflater.context, R.color.ic_floating_green_dark)

        binding?.openButton?.setOnClickListener(this::openMinimalkasActivity)
        binding?.expandButton?.setOnClickListener(this::onRefreshClick)
        binding?.selectionText?.setOnClickListener(this::onSyncClick)
        setButtonSelected(false)

        binding?.filterButton?.setOnClickListener(this::onSyncAltClick)
        binding?.filterButton?.setColorFilter(normalIconColor)
        binding?.filterButton?.backgroundTintList = ColorStateList.valueOf(normalTint)
        binding?.filterButton?.setImageResource(BitmapUtils.defaultIconResId)

        // Tab order matters: index 0 is today and index 1 is the schedule, which is what
        // updateTabVisibility and applyTabSelection assume.
        binding?.tabs?.apply {
            addTab(newTab().setText(getString(R.string.today).uppercase(Locale.ROOT)))
        }
        binding?.tabs?.apply {
            addTab(newTab().setText(getString(R.string.schedule).uppercase(Locale.ROOT)))
        }
        // A tab change swaps the visible segment group at once and applies the filter after the
        // delay.
        binding?.tabs?.addOnTabSelectedListener(object : TabSelectionAdapter() {
            override fun onTabSelected(tab: TabLayout.Tab) {
                updateTabVisibility()
                scheduleTabUpdate()
            }
        })

        binding?.daySegments?.setItems(listOf(getString(R.string.current_moment), getString(R.string.changed_moment)))
        binding?.typeSegments?.setItems(AddressFormatter.getDayTitles())

        showAnimation = AnimationUtils.loadAnimation(inflater.context, R.anim.slide_up)
        hideAnimation = AnimationUtils.loadAnimation(inflater.context, R.anim.slide_down)
        // When the slide-down ends, the panel returns to its default state. If the schedule tab
        // was active, selecting tab 0 fires the tab listener, which reads the day segment that was
        // just reset to 0 and calls resetFilter after 150 ms.
        hideAnimation?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                binding?.filterPanel?.visibility = View.GONE
                binding?.tabs?.getTabAt(0)?.select()
                updateTabVisibility()
                binding?.daySegments?.set_selected(0)
            }
            override fun onAnimationRepeat(animation: Animation) {}
        })

        // TabLayout selects the first tab added, so the day segments are shown at start.
        updateTabVisibility()
        return binding?.root
    }

    /**
     * Removes overlays and dismisses dialogs here, while the binding is released separately in
     * onDestroyView.
     */
    override fun onDestroy() {
        super.onDestroy()
        clearMapObjects()
        syncDialog?.dismiss()
        if (filterPicker != null) filterPicker?.dismiss()
        if (balloonHelper != null) balloonHelper?.dismissDialog()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only selections flagged fromUser schedule a filter update, through onSegmentSelected.
        binding?.daySegments?.setOnSegmentItemSelectedListener(this)
        binding?.typeSegments?.setOnSegmentItemSelectedListener(this)
    }

    override fun onSegmentSelected(view: View, position: Int, fromUser: Boolean) {
        if (fromUser) scheduleTabUpdate()
    }

    /**
     * Turns the layer on and registers the refresh and marker-click callbacks; onDismiss undoes
     * each of these steps.
     */
    override fun onRetry() {
        super.onRetry()
        Analytics.trackFragmentScreen(this, "LayerMinimalkasFragment")
        presenter.enableLayer()
        addRefreshCallback(this)
        addMarkerClickListener(this)
    }

    override fun onDismiss() {
        super.onDismiss()
        // Overlays are removed so nothing from this layer stays on the map after it is dismissed.
        presenter.unregisterListener()
        clearMapObjects()
        removeRefreshCallback(this)
        removeMarkerClickListener(this)
    }

    /**
     * Shows the parameter description dialog, creating it on first use and reusing it after that.
     */
    override fun resetState() {
        activity?.let { currentActivity ->
            if (balloonHelper == null) {
                balloonHelper = ParamsDescriptionDialogHolder(currentActivity)
            }
            balloonHelper?.showParamsDescription()
        }
    }

    override fun onRefresh() {
        setMapCallback { googleMap ->
            val cameraPosition = googleMap.getCameraPosition() ?: return@setMapCallback
            val isZoomedNow = cameraPosition.zoom.toDouble() > zoomThreshold
            // Only a crossing of the threshold changes anything: zooming from 9.8 to 10.5 shows
            // every marker, and from 10.5 to 12 does nothing. Polygons stay visible at every zoom.
            if (isZoomedNow != zoomedIn) {
                zoomedIn = isZoomedNow
                var i = 0
                while (i < mapObjects.size) {
                    mapObjects[i].setVisible(zoomedIn)
                    i++
                }
            }
        }
    }

    /**
     * Returning true consumes the tap; false leaves markers from other layers to their own
     * listeners.
     */
    override fun onMarkerClick(marker: DualValueBase): Boolean {
        if (marker.second is EmptyScreen) {
            activity?.startActivity(Intent(activity, MinimalkasActivity::class.java))
            return true
        }
        return false
    }

    override fun showErrorLoadingDialog() {
        val activity = activity
        if (syncDialog == null && activity != null) {
            syncDialog = ConfirmDialogBuilder(activity).setCancelable(false)
        }
        // Each call shows the same dialog, and its action asks the presenter to reset the layer.
        syncDialog?.show { presenter.resetLayer() }
    }
}
