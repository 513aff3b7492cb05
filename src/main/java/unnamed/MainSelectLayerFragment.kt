/*
 * Fragment that lists map layers, hands a picked layer to MainActivity and keeps the order counts
 * shown on the layer items current. onCreateView builds the adapter with two item callbacks, picks
 * the list layout, fills the counts and subscribes to WorkStatusManager.OrdersCounter;
 * onDestroyView unsubscribes. The layer field holds the layer currently shown on the map and is
 * passed to the adapter as the selected one, both at creation and later through setLayer. One
 * callback toggles the saved default layer and refreshes the list in place, the other applies a
 * layer and closes the fragment.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.seltetia.android.pult.ui.activity.MainActivity

class MainSelectLayerFragment : BaseFragment(),
    WorkStatusManager.OrdersCounter.OrdersListener {
  var recyclerView: RecyclerView? = null
  var adapter: LayerAdapter? = null
  private var layer = MapLayer.NONE

  private fun closeFragment() {
    fragmentManager
        ?.beginTransaction()
        ?.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
        ?.remove(this)
        ?.commit()
  }

  /**
   * getChildAdapterPosition yields -1 when the view is not bound, so such clicks are ignored.
   * Clicking the layer that is already the default resets the default to NONE, and any other layer
   * becomes the new default.
   */
  private fun onLayerItemClick(v: View) {
    val position = if (recyclerView != null) recyclerView!!.getChildAdapterPosition(v) else -1
    if (position >= 0) {
      val item = if (adapter != null) adapter!!.getItem(position) else null
      item?.let {
        it.layer?.let {
          if (it == MapLayer.getDefaultLayer())
            MapLayer.saveDefaultLayer(MapLayer.NONE)
          else
            MapLayer.saveDefaultLayer(it)

          adapter?.refresh()
        }
      }
    }
  }

  /**
   * Choosing the layer already shown turns layers off by sending NONE. The fragment closes in
   * every case, even when the activity is not a MainActivity or the position is invalid.
   */
  private fun onLayerItemSelected(v: View) {
    val activity = activity
    if (activity != null && activity is MainActivity) {
      val position = if (recyclerView != null) recyclerView!!.getChildAdapterPosition(v) else -1
      if (position >= 0) {
        val item = if (adapter != null) adapter!!.getItem(position) else null
        if (item != null) {
          if (item.layer == layer) {
            activity.setMapLayer(MapLayer.NONE)
          } else {
            activity.setMapLayer(item.layer)
          }
        }
      }
    }
    closeFragment()
  }

  fun refreshLayerCounts() {
    // The ilsOrders count goes onto the HOT_ORDERS item, and notifyDataSetChanged redraws every
    // item.
    adapter?.setCount(MapLayer.HOT_ORDERS, WorkStatusManager.OrdersCounter.ilsOrders)
    adapter?.setCount(MapLayer.PRE_ORDERS, WorkStatusManager.OrdersCounter.preOrders)
    adapter?.notifyDataSetChanged()
  }

  fun setLayer(layer: MapLayer) {
    if (this.layer != layer) {
      this.layer = layer
      if (adapter != null) {
        adapter!!.setSelectedLayer(layer)
      }
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?): View? {
    val view = inflater.inflate(R.layout.main_layer_select, container, false)

    // Tapping the root area or the skip view both dismiss the fragment.
    view.setOnClickListener { closeFragment() }
    view.findViewById<View>(R.id.l_skip).setOnClickListener { closeFragment() }

    adapter = LayerAdapter(inflater.context,
        { this.onLayerItemSelected(it) },
        { this.onLayerItemClick(it) })
    adapter!!.setSelectedLayer(layer)

    recyclerView = view.findViewById(R.id.l_recycler)
    // Phones in portrait get a two-column grid, while tablets or landscape screens get a
    // single-column list.
    if (!ScreenHelper.isTablet(inflater.context) && !ScreenHelper.isLandscape(inflater.context)) {
      recyclerView?.let {
        it.layoutManager = GridLayoutManager(inflater.context, 2)
      }
    } else {
      recyclerView?.let {
        it.layoutManager = LinearLayoutManager(inflater.context)
      }
    }

    recyclerView?.let {
      it.adapter = adapter
    }

    refreshLayerCounts()
    // Registered here and removed in onDestroyView, so the counter stops calling into a fragment
    // whose view is gone.
    WorkStatusManager.OrdersCounter.addListener(this)

    return view
  }

  override fun onDestroyView() {
    super.onDestroyView()
    WorkStatusManager.OrdersCounter.removeListener(this)
  }

  override fun onOrdersChanged(what: List<WorkStatusManager.OrdersCounter.OrderKind>) {
    // Only changes to the ILS_ORDERS or PRE_ORDERS kinds touch the counts shown here, so other
    // kinds skip the refresh.
    if (what.contains(WorkStatusManager.OrdersCounter.OrderKind.ILS_ORDERS)
        || what.contains(WorkStatusManager.OrdersCounter.OrderKind.PRE_ORDERS)) {
      refreshLayerCounts()
    }
  }

  override fun onRetry() {
    super.onRetry()
    // Report to analytics
    Analytics.trackFragmentScreen(this, "MainSelectLayerFragment")

    refreshLayerCounts()
  }
}
