/*
 * Shows a fixed list of what's-new entries as rows inflated from item_what_new. Each Holder looks
 * up its icon and text views once, and binding sets the entry's text and picks the icon from the
 * entry's change type.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.seltetia.android.pult.R

/**
 * The entries of the what's-new dialog: each change's text with the mark of its kind.
 */
class WhatNewAdapter(context: Context, private val items: List<WhatNewModel>) :
    RecyclerView.Adapter<WhatNewAdapter.Holder>() {
    private val inflater = LayoutInflater.from(context)

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.what_new_icon)
        val text: TextView = view.findViewById(R.id.what_new_text)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(inflater.inflate(R.layout.item_what_new, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.text.setText(item.text)
        // The when is used as a value with no else, so it has to cover every ChangeType; a new
        // type will not compile here until it is given an icon.
        holder.icon.setImageResource(
            when (item.type) {
                WhatNewDialog.ChangeType.VERSION -> R.drawable.ic_nav_map
                WhatNewDialog.ChangeType.FEATURE -> R.drawable.ic_done
                WhatNewDialog.ChangeType.BUG -> R.drawable.ic_warn
            }
        )
    }
}
