/*
 * Shows a centered, untitled dialog listing the given orders in a RecyclerView. Tapping a row
 * hands that order to the callback and then closes the dialog.
 */
package unnamed

import ru.seltetia.android.pult.R

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.Window
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class SelectOrderDialog(private val context : Activity, val orders : List<OrderModel>, val callback : ((OrderModel) -> Unit)) {
    fun show() {
        Analytics.trackScreen(context, "SelectOrderDialog")
        val dialog = Dialog(context, R.style.MenuDialog)
        // ColorDrawable(0) is fully transparent, so only the layout's own background shows.
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.ac_select_order)
        // The dialog cannot be cancelled, so it stays open until an order is picked.
        dialog.setCancelable(false)

        val window = dialog.window
        val wlp = window?.attributes
        wlp?.gravity = Gravity.CENTER
        window?.attributes = wlp

        val list = dialog.findViewById(R.id.ac_select_order__order_list) as RecyclerView


        val adapter = SelectOrderAdapter(context, orders) { view ->
            val p = list.getChildAdapterPosition(view)
            // getChildAdapterPosition returns -1 (NO_POSITION) for a view with no current adapter
            // position. Skipping that case avoids indexing orders with -1.
            if (p >= 0) {
                callback(orders[p])
                dialog.dismiss()
            }
        }

        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter

        dialog.show()
    }
}
