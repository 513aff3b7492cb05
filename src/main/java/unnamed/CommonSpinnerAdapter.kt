/*
 * Feeds a spinner from a list of strings, inflating one layout for the closed header and another
 * for dropdown rows. Both paths reuse recycled views through a holder kept in the view's tag. A
 * null list counts as zero items and shows empty text, and setItems refreshes the spinner after
 * replacing the list.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import ru.seltetia.android.pult.ui.view.FontableTextView

open class CommonSpinnerAdapter(private val context: Context, private val header_layout_id: Int = R.layout.lo_spinner_item) : BaseAdapter() {
    var items: List<String>? = null
        /**
         * JvmName renames the generated setter so it does not clash with setItems on the JVM, and
         * assigning the property directly does not call notifyDataSetChanged.
         */
        @JvmName("assignItems") set

    fun setItems(items: List<String>) {
        this.items = items
        notifyDataSetChanged()
    }
    /**
     * Created once from the adapter's context and shared by both inflation paths.
     */
    var inflater: LayoutInflater = LayoutInflater.from(context)

    inner class DropDown {
        var rootView: View? = null
        var textView: FontableTextView? = null
    }

    inner class Header {
        var textView: FontableTextView? = null
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val dropDown: DropDown
        val view: View
        if (convertView == null) {
            dropDown = DropDown()
            view = inflater.inflate(R.layout.lo_spinner_dropdown_item, parent, false)
            dropDown.textView = view.findViewById(R.id.tvDropdownTitle)
            view.tag = dropDown
        } else {
            // Reuse depends on the tag that the branch above set when the row was inflated.
            dropDown = convertView.tag as DropDown
            view = convertView
        }
        // getOrNull gives an empty label for a null list or a position past the end.
        dropDown.textView?.text = items?.getOrNull(position) ?: ""

        dropDown.rootView?.visibility = if (position >= count) View.GONE else View.VISIBLE

        return view
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val header: Header
        val view: View
        if (convertView == null)
        {
            header = Header()
            view = inflater.inflate(header_layout_id, parent, false)
            header.textView = view.findViewById(R.id.tvTitle)
            view.tag = header
        }
        else
        {
            // Reuse depends on the Header tag that this method set when it inflated the view.
            header = convertView.tag as Header
            view = convertView
        }
        header.textView?.text = items?.getOrNull(position) ?: ""

        return view
    }

    override fun getItem(position: Int): String? {
        // The list must already be set, and a position at or past the end returns null.
        return if (position < items!!.size) items!![position] else null
    }

    override fun getCount(): Int {
        return items?.size ?: 0
    }

    /**
     * Every item reports id 0, so ids cannot tell items apart.
     */
    override fun getItemId(position: Int): Long {
        return 0L
    }
}
