/*
 * Keeps the tariff ids in display order and a set of selected ids, which rows read when bound.
 * setTariffs and setSelection change state without redrawing, while toggle and clearSelection
 * redraw every row. setSelection keeps only ids already in the list, so setTariffs has to come
 * first.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import ru.seltetia.android.pult.R

/**
 * The tariffs (car classes) of [TariffSelectDialog], by name, checked when selected. A tap goes to
 * [onClick] with the row; the dialog then calls [toggle]. Single mode keeps one selection.
 */
class TariffAdapter(
    context: Context,
    private val multiSelectMode: Boolean,
    private val onClick: (View) -> Unit
) : RecyclerView.Adapter<TariffAdapter.TariffViewHolder>() {
    private val inflater = LayoutInflater.from(context)
    private var tariffs: List<Int> = emptyList()
    /**
     * Insertion order is kept, so getSelection lists ids in the order they were selected; a
     * repeated id is stored once.
     */
    private val selected = LinkedHashSet<Int>()

    class TariffViewHolder(val textView: CheckedTextView) : RecyclerView.ViewHolder(textView)

    fun setTariffs(ids: List<Int>) {
        tariffs = ids
    }

    /**
     * Ids not in the current list are dropped: with tariffs [1, 2, 3], setSelection([2, 5]) leaves
     * {2}.
     */
    fun setSelection(ids: Collection<Int>) {
        selected.clear()
        selected.addAll(ids.filter { it in tariffs })
    }

    fun getSelection(): List<Int> = selected.toList()

    /**
     * Null for a position outside the list, such as -1.
     */
    fun getTariffId(position: Int): Int? = tariffs.getOrNull(position)

    fun clearSelection() {
        selected.clear()
        notifyDataSetChanged()
    }

    /**
     * Single mode with {2}: toggle(3) gives {3}, and toggle(3) again gives an empty set, so
     * nothing may be selected. Multi mode turns {2} into {2, 3}.
     */
    fun toggle(id: Int) {
        if (!selected.remove(id)) {
            if (!multiSelectMode) selected.clear()
            selected.add(id)
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = tariffs.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TariffViewHolder =
        TariffViewHolder(inflater.inflate(R.layout.item_tariff_check, parent, false) as CheckedTextView).also { holder ->
            holder.itemView.setOnClickListener(onClick)
        }

    override fun onBindViewHolder(holder: TariffViewHolder, position: Int) {
        val id = tariffs[position]
        holder.textView.text = CardTypes.getTypeName(id)
        holder.textView.isChecked = id in selected
    }
}
