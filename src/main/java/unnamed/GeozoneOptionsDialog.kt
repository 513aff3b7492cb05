/*
 * Shows a bottom-anchored dialog that lists route options and saved geozones, and reports the
 * user's choice through GeozoneOptionsCallback. show builds the dialog, list and adapter once,
 * then reloads all geozones from AppDatabase and redisplays them on every call. Row clicks and row
 * menu requests travel from the adapter through the companion's dispatch functions into the
 * private handlers. The popup's select and remove actions update the database first and change the
 * adapter only when that update succeeds.
 */
package unnamed

import ru.seltetia.android.pult.R

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.Window
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GeozoneOptionsDialog(
    val context: Context,
    val callback: GeozoneOptionsCallback
) {
    interface GeozoneOptionsCallback {
        fun onSaveCurrentRoute()
        fun onDrawNewRoute()
        fun onShowSavedRoute(points: List<GeoPoint>)
    }

    /**
     * Stays null until the first show, which is why the handlers reach it only through safe calls.
     */
    var dialog: Dialog? = null
    var recyclerView: RecyclerView? = null
    var adapter: RouteOptionsAdapter? = null

    private fun onCancelClick(view: View) {
        dismissDialog()
    }

    /**
     * Exceptions thrown by dismiss are caught and dropped.
     */
    private fun dismissDialog() {
        try { dialog?.dismiss() } catch (e: Exception) {}
    }

    private companion object {
        fun dispatchItemClick(dialog: GeozoneOptionsDialog, view: View) = dialog.onItemClick(view)
        fun dispatchItemMenu(dialog: GeozoneOptionsDialog, view: View, parent: View) = dialog.onItemMenuRequested(view, parent)
        fun onCancelClick(dialog: GeozoneOptionsDialog, view: View) = dialog.onCancelClick(view)
    }

    private fun onItemClick(view: View) {
        // A view that is no longer bound to a row yields a negative position, and the click is
        // then ignored.
        val pos = recyclerView?.getChildAdapterPosition(view) ?: -1
        if (pos >= 0) {
            val item = adapter?.getItem(pos)
            if (item != null) {
                when (item.type) {
                    RouteOptionsAdapter.OptionType.SAVE_CURRENT -> callback.onSaveCurrentRoute()
                    RouteOptionsAdapter.OptionType.DRAW_NEW -> callback.onDrawNewRoute()
                    RouteOptionsAdapter.OptionType.SAVED -> {
                        // A SAVED row without a model sends an empty point list.
                        val points = item.model?.points ?: emptyList()
                        callback.onShowSavedRoute(points)
                    }
                    else -> {}
                }
                // The dialog closes for any row that has an item, including types that trigger no
                // callback.
                dismissDialog()
            }
        }
    }

    private fun onItemMenuRequested(view: View, parent: View) {
        // The row's position comes from parent, while the popup is anchored to view itself.
        val pos = recyclerView?.getChildAdapterPosition(parent) ?: -1
        if (pos >= 0) {
            val item = adapter?.getItem(pos)
            val type = item?.type
            val model = item?.model
            // Only saved geozones that have a model get a menu.
            if (type == RouteOptionsAdapter.OptionType.SAVED && model != null) {
                val popup = PopupMenu(context, view)
                popup.inflate(R.menu.geozone_holder_menu)
                popup.setOnMenuItemClickListener { menuItem -> handleMenuItemClick(model, this, menuItem) }
                popup.show()
            }
        }
    }

    fun show() {
        AnalyticsTracker.instance.trackScreen(context, "GeozoneOptionsDialog")
        if (dialog == null) {
            dialog = Dialog(context, R.style.DialogStyle).apply {
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.attributes?.windowAnimations = R.style.DialogAnimation
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setContentView(R.layout.geozone_options_dialog)
                val lp = window?.attributes
                lp?.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                window?.attributes = lp
            }

            recyclerView = dialog?.findViewById(R.id.recycler_view)
            adapter = RouteOptionsAdapter(
                context,
                { dispatchItemClick(this, it) },
                { view, parent -> dispatchItemMenu(this, view, parent) }
            )
            recyclerView?.layoutManager = LinearLayoutManager(context)
            recyclerView?.adapter = adapter

            dialog?.findViewById<View?>(R.id.cancel_button)?.setOnClickListener { onCancelClick(this, it) }
        }

        // Reloaded on each show so that changes made since the last showing appear.
        adapter?.setData(AppDatabase.GeozoneDao.getAllGeozones())
        adapter?.notifyDataSetChanged()
        dialog?.show()
    }
}

/**
 * Returns true for every item so the popup treats the click as handled. Ids other than the two
 * options do nothing.
 */
private fun handleMenuItemClick(
    model: Geozone,
    dialog: GeozoneOptionsDialog,
    item: MenuItem
): Boolean {
    when (item.itemId) {
        R.id.select_geozone_option -> {
            if (AppDatabase.GeozoneDao.setHomeGeozone(model.id)) {
                dialog.adapter?.selectById(model.id)
            }
        }
        R.id.remove_geozone_option -> {
            if (AppDatabase.GeozoneDao.deleteGeozone(model.id)) {
                dialog.adapter?.removeSavedById(model.id)
            }
        }
    }
    return true
}
