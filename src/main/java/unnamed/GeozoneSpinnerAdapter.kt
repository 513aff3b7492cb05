/*
 * Feeds a spinner with one row per GeozoneMode.GeozoneStatus constant in enum order, so a position
 * maps straight to a constant. The closed spinner shows the icon and title through a Header
 * holder. The drop-down rows add the description and tint each icon by whether the row is
 * selectedPosition. Both views reuse convertView by keeping their holder in the view tag.
 */
package unnamed

import ru.seltetia.android.pult.R

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import ru.seltetia.android.pult.ui.view.FontableTextView

class GeozoneSpinnerAdapter(private val context: Context) : BaseAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val selectedColor: Int = ContextColors.getColor(context, R.color.dark_blue)
    private val unselectedColor: Int = ContextColors.getColor(context, R.color.dark_gray)
    /**
     * Read only when drop-down rows are bound; the setter triggers no refresh, so rows already
     * bound keep their old tint.
     */
    private var selectedPosition: Int = 0

    fun setSelectedPosition(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
    }

    override fun getItem(position: Int): GeozoneMode.GeozoneStatus? =
            GeozoneMode.GeozoneStatus.values().getOrNull(position)

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    override fun getItemId(position: Int) = 0L

    override fun getCount() = GeozoneMode.GeozoneStatus.values().size

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: Header
        val view: View
        if (convertView == null) {
            holder = Header()
            view = inflater.inflate(R.layout.geozone_control_item, parent, false)
            with(holder) {
                label = view.findViewById(R.id.geozone_title)
                icon = view.findViewById(R.id.image)
            }
            view.tag = holder
        } else {
            view = convertView
            // The tag is the Header set when this view was inflated in the branch above.
            holder = convertView.tag as Header
        }

        // getOrNull leaves the view unbound for a position outside the enum range.
        GeozoneMode.GeozoneStatus.values().getOrNull(position)?.let {
            holder.icon?.setImageResource(it.icon)
            holder.label?.setText(it.title)
        }

        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        var dropDown: DropDown
        val view: View
        if (convertView == null) {
            dropDown = DropDown()
            view = inflater.inflate(R.layout.geozone_control_item_dropdown, parent, false)
            with(dropDown) {
                title = view.findViewById(R.id.geozone_title)
                subtitle = view.findViewById(R.id.geozone_subtitle)
                icon = view.findViewById(R.id.image)
            }
            view.tag = dropDown
        } else {
            view = convertView
            dropDown = convertView.tag as DropDown
        }

        GeozoneMode.GeozoneStatus.values().getOrNull(position)?.let {
            dropDown.icon?.setImageResource(it.icon)
            // The filter is set on every bind, so a recycled row never keeps another row's tint.
            dropDown.icon?.setColorFilter(if (position == selectedPosition) selectedColor else unselectedColor)
            dropDown.title?.setText(it.title)
            dropDown.subtitle?.setText(it.descr)
        }

        return view
    }

    private inner class Header {
        var label: FontableTextView? = null
        var icon: ImageView? = null
    }

    private inner class DropDown {
        var title: FontableTextView? = null
        var subtitle: FontableTextView? = null
        var icon: ImageView? = null
    }
}
