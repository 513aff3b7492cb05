/*
 * Builds a RecyclerView checklist inside a ConfirmDialog on each show. Taps toggle types in a
 * private working selection. The positive button passes a snapshot of that selection out, and
 * release dismisses the dialog.
 */
package unnamed

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.seltetia.android.pult.R

/**
 * Lets the driver tick which kinds of coefficient hexes the layer shows; OK hands the ticked kinds
 * to the callback.
 */
class FilterSelectDialog(private val context: Context, private val callback: (List<HexoDataDecoder.ItemType>) -> Unit) {
    private var dialog: ConfirmDialog? = null
    /**
     * Working selection, refilled from selectedTypes at every show, so taps never change the
     * caller's list.
     */
    private val selected = ArrayList<HexoDataDecoder.ItemType>()

    fun show(all: List<HexoDataDecoder.ItemType>, selectedTypes: List<HexoDataDecoder.ItemType>) {
        selected.clear()
        selected.addAll(selectedTypes)
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        // lateinit lets the click lambda refer to the adapter it is itself being passed to.
        lateinit var adapter: TypeListAdapter
        adapter = TypeListAdapter(context) { view ->
            val type = adapter.getItem(list.getChildAdapterPosition(view)) ?: return@TypeListAdapter
            // remove returns false when the type is absent, so this one line toggles: a ticked
            // type is dropped and an unticked one is added.
            if (!selected.remove(type)) selected.add(type)
            adapter.setSelectedTypes(selected)
            adapter.notifyDataSetChanged()
        }
        adapter.setItems(all)
        adapter.setSelectedTypes(selected)
        list.adapter = adapter
        dialog = ConfirmDialog.builder(context)
            .setTitle(context.getString(R.string.coefficients_filters_description_title))
            .setCustomView(list)
            .setPositiveButton(R.string.ok) { callback(ArrayList(selected)) }
            .build()
        dialog?.show()
    }

    fun release() {
        dialog?.dismiss()
        dialog = null
    }
}
