/*
 * Shows a list of type ids as rows with a radio button. Each row's label comes from
 * CardTypes.getTypeName, and a row is checked when its id equals selectedId. selectedId starts as
 * the value of AccountManager.getAutoType(). A tap on a row hands the row view to on_click, and
 * the caller moves the check by calling selectType. setItems replaces the ids without telling the
 * RecyclerView, so the new ids appear only after something notifies it.
 */
package unnamed

import ru.seltetia.android.pult.R

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import ru.seltetia.android.pult.ui.view.FontableTextView

class TypeSelectAdapter(
        val context: Context,
        val on_click: (View) -> Unit
) : RecyclerView.Adapter<TypeSelectAdapter.TypeViewHolder>() {
    val data = ArrayList<Int>()
    val inflater = LayoutInflater.from(context)
    var selectedId = AccountManager.getAutoType()

    inner class TypeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val radioButton = itemView.findViewById<RadioButton>(R.id.radio_button)

        val label = itemView.findViewById<FontableTextView>(R.id.label)

        init {
            // The callback gets the tapped item view, not its position or its type id.
            itemView.setOnClickListener {
                on_click(it)
            }
        }
    }

    override fun onBindViewHolder(holder: TypeViewHolder, position: Int) {
        val type = data[position]
        holder.label.text = CardTypes.getTypeName(type)
        holder.radioButton.isChecked = type == selectedId
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypeViewHolder {
        return TypeViewHolder(inflater
                .inflate(R.layout.type_select_item, parent, false))
    }

    fun setItems(data: List<Int>) {
        this.data.clear()
        this.data.addAll(data)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun selectType(type_auto_id: Int) {
        // Both indices are found before selectedId changes, so the old row can be redrawn
        // unchecked. If the new id is not in data, the whole list is refreshed. With data [4, 7]
        // and selectedId 4, selectType(7) redraws rows 0 and 1.
        val previousIndex = data.indexOfFirst { it == selectedId }
        val indexToUpdate = data.indexOfFirst { it == type_auto_id }

        selectedId = type_auto_id

        if (previousIndex != -1)
            notifyItemChanged(previousIndex)
        if (indexToUpdate != -1)
            notifyItemChanged(indexToUpdate)
        else
        // if update non-existent item, then notify that all items changed
            notifyDataSetChanged()
    }
}
