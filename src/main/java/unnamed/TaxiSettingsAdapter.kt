/*
 * Builds a flat list of headers and checkable rows from order settings and binds it into a
 * RecyclerView. updateItems rebuilds that list in place, car classes first and then options, and
 * adds a header only for a non-empty section. getItemViewType, onCreateViewHolder and
 * onBindViewHolder all read this same list. A row click maps the clicked view to its position
 * through the RecyclerView captured on attach, then reports the item's category and id to onClick.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.recyclerview.widget.RecyclerView

import ru.seltetia.android.pult.ui.screens.ap_settings.taxi.APSettTaxiFragment
import ru.seltetia.android.pult.ui.view.FontableTextView

import ru.seltetia.android.pult.R
import unnamed.RealtimeSettingsManager.TesterRegistry
import unnamed.RealtimeSettingsManager.TesterRegistry.UserRole

internal class TaxiSettingsAdapter(
        private val context: Context,
        val onClick: (APSettTaxiFragment.Category, String) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These view type codes come from getItemViewType and are matched in onCreateViewHolder; any
     * value other than headerType gets a checkable row.
     */
    private val headerType = 0
    private val itemType = 1

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    private var data = ArrayList<Item>()

    private val firstPadding = DisplayUtils.intDpToPixels(context, 8)
    private val otherPadding = DisplayUtils.intDpToPixels(context, 20)

    private var recyclerView: RecyclerView? = null

    /**
     * Read once at construction, so a role change only shows in a new adapter. For testers, each
     * row title gets its id appended.
     */
    private val isTester = TesterRegistry.hasRole(UserRole.TESTER)

    open class Item

    class HeaderItem(val category: APSettTaxiFragment.Category) : Item()

    class OptionItem(
            val category: APSettTaxiFragment.Category,
            val id: String,
            val name: String,
            val isChecked: Boolean,
            val isAvailable: Boolean,
            val isEditable: Boolean)
        : Item()

    /**
     * Example: two classes and no options give three items, a CAR_CLASSES header at position 0
     * followed by two rows.
     */
    fun updateItems(settings: OrderSettings) {
        data.clear()

        if (!settings.classes.isEmpty()) {
            data.add(HeaderItem(APSettTaxiFragment.Category.CAR_CLASSES))

            settings.classes.forEach {
                // Car classes are always passed as available, so their dimming depends only on
                // isEditable. The numeric id is turned into a string so both categories share one
                // id type.
                data.add(OptionItem(
                        APSettTaxiFragment.Category.CAR_CLASSES,
                        it.id.toString(),
                        it.name,
                        it.isChecked,
                        true,
                        it.isEditable
                ))
            }
        }

        if (!settings.options.isEmpty()) {
            data.add(HeaderItem(APSettTaxiFragment.Category.OPTIONS))

            settings.options.forEach {
                // Options use uniqName as their id and carry their own availability flag.
                data.add(OptionItem(
                        APSettTaxiFragment.Category.OPTIONS,
                        it.uniqName,
                        it.name,
                        it.isChecked,
                        it.isAvailable,
                        it.isEditable
                ))
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // Kept so the click listener in CheckableViewHolder can turn a clicked view back into an
        // adapter position.
        this.recyclerView = recyclerView
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        if (item is HeaderItem) {
            (holder.itemView as? FontableTextView)?.setText(
                    when {
                        // The options header has one fixed text, while the car classes header
                        // picks its string by service type, with GRUZ getting its own.
                        item.category == APSettTaxiFragment.Category.OPTIONS -> R.string.settings_header_options
                        AccountManager.getServiceType() == ServiceGroup.GRUZ -> R.string.settings_header_car_classes_gruz
                        else -> R.string.settings_header_car_classes
                    }
            )

            // Only the top padding changes. A header at position 0 gets 8dp, and a later header,
            // such as options after a classes section, gets 20dp.
            val padding = if (position == 0) firstPadding else otherPadding
            holder.itemView.setPadding(holder.itemView.paddingLeft,
                    padding,
                    holder.itemView.paddingRight,
                    holder.itemView.paddingBottom)
        } else if (item is OptionItem) {
            val checkableViewHolder = holder as? CheckableViewHolder
            checkableViewHolder?.titleView?.text = item.name

            if (isTester)
                checkableViewHolder?.titleView?.append(" [" + item.id + "]")

            checkableViewHolder?.checkBox?.isChecked = item.isChecked

            // A row that is either not editable or not available is drawn at half opacity. Its
            // checkbox still shows the stored checked state.
            checkableViewHolder?.itemView?.alpha = if (item.isEditable && item.isAvailable) 1.0f else 0.5f
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == headerType) HeaderViewHolder(inflater.inflate(R.layout.item_taxi_tariff_option_header, parent, false))
        else CheckableViewHolder(inflater.inflate(R.layout.item_checkable_taxi_tariff_settings, parent, false))

    }

    override fun getItemCount() = data.size

    /**
     * Every item that is not a HeaderItem is treated as a checkable row.
     */
    override fun getItemViewType(position: Int) = if (data[position] is HeaderItem) headerType else itemType

    inner class CheckableViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        internal val titleView: FontableTextView = v.findViewById(R.id.title)
        internal val checkBox: CheckBox = v.findViewById(R.id.check_box)

        init {
            v.setOnClickListener {
                // RecyclerView reports -1 (NO_POSITION) for a view that is not bound, and a
                // missing RecyclerView also maps to -1, so such clicks are dropped.
                val position = recyclerView?.getChildAdapterPosition(it) ?: -1
                if (position >= 0) {
                    // getOrNull guards against a position beyond a list that has since been
                    // rebuilt, and the type check keeps headers from reaching onClick.
                    val item = data.getOrNull(position)
                    if (item is OptionItem)
                        onClick.invoke(item.category, item.id)
                }
            }
        }
    }

    private class HeaderViewHolder(v: View) : RecyclerView.ViewHolder(v)
}
