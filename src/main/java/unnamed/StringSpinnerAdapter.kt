/*
 * Supplies a spinner with plain strings: getView shows the selected string in a compact layout,
 * and getDropDownView shows each entry in a dropdown layout. Each method caches its holder in the
 * inflated view's tag and reuses it when the spinner passes back a recycled view. The list comes
 * from setData, and both views show an empty string when it is missing.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import ru.seltetia.android.pult.ui.view.FontableTextView

open class StringSpinnerAdapter(protected val context: Context) : BaseAdapter() {

    inner class HeaderHolder {
        var textView: FontableTextView? = null
    }

    inner class DropDownHolder {
        var textView: FontableTextView? = null
        var container: View? = null
    }

    /**
     * Stays null until setData is called; getCount then reports 0, but getItem requires the list
     * to be set.
     */
    private var items: List<String>? = null
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    fun setData(data: List<String>) {
        items = data
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: DropDownHolder
        if (convertView == null)
        {
            holder = DropDownHolder()
            view = inflater.inflate(R.layout.fragment_autoinfo_spinner_dropdown_layout, parent, false)
            holder.textView = view.findViewById(R.id.text_view)
            view.tag = holder
        }
        else
        {
            view = convertView
            // A recycled view must come from this same method, because its tag is cast to the
            // drop-down holder.
            holder = convertView.tag as DropDownHolder
        }
        holder.textView?.text = items?.getOrNull(position).orEmpty()
        val containerView = holder.container
        containerView?.visibility = if (position < count) View.VISIBLE else View.GONE
        return view
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: HeaderHolder
        if (convertView == null)
        {
            holder = HeaderHolder()
            view = inflater.inflate(R.layout.fragment_autoinfo_spinner_layout, parent, false)
            holder.textView = view.findViewById(R.id.text)
            view.tag = holder
        }
        else
        {
            view = convertView
            holder = convertView.tag as HeaderHolder
        }
        holder.textView?.text = items?.getOrNull(position).orEmpty()
        return view
    }

    override fun getItem(position: Int): String? {
        // Positions past the end return null.
        return if (position < items!!.size) items!![position] else null
    }

    override fun getCount(): Int {
        return items?.size ?: 0
    }

    override fun getItemId(position: Int): Long {
        // Every row reports id 0.
        return 0
    }
}
