/*
 * Lists HexoDataDecoder.ItemType values as rows with a type-specific background and title, and
 * overlays a check mark on types present in selectedTypes. Both setters replace their list without
 * notifying the adapter, so the caller must trigger a refresh. Clicks pass the row view to
 * onClick, and the caller maps it back to a type through its adapter position and getItem.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

@Suppress("WeakerAccess")
class TypeListAdapter(
    private val context: Context,
    val onClick: (View) -> Unit
) : RecyclerView.Adapter<TypeListAdapter.TypeViewHolder>() {
    private val inflater = LayoutInflater.from(context)
    private val items = arrayListOf<HexoDataDecoder.ItemType>()
    /**
     * Read only by bind, via contains, so changes show after the rows rebind.
     */
    private val selectedTypes = arrayListOf<HexoDataDecoder.ItemType>()

    override fun onBindViewHolder(holder: TypeViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypeViewHolder {
        val binding = ItemBinding.inflate(inflater, parent, false)
        return TypeViewHolder(binding)
    }

    fun setSelectedTypes(types: List<HexoDataDecoder.ItemType>) {
        selectedTypes.clear()
        selectedTypes.addAll(types)
    }

    fun setItems(items: List<HexoDataDecoder.ItemType>) {
        this.items.clear()
        this.items.addAll(items)
    }

    override fun getItemCount() = items.size

    /**
     * Returns null for an out-of-range position such as NO_POSITION (-1).
     */
    fun getItem(position: Int) = items.getOrNull(position)

    inner class TypeViewHolder(val binding: ItemBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.root.setOnClickListener { onClick(itemView) }
        }

        fun bind(type: HexoDataDecoder.ItemType) {
            // Types other than these four leave the icon background and title as they were.
            when (type) {
                HexoDataDecoder.ItemType.ORDERS -> {
                    binding.icon.setBackgroundResource(R.drawable.fill_orders)
                    binding.title.setText(R.string.msg_hint_orders)
                }
                HexoDataDecoder.ItemType.MINIMALKA -> {
                    binding.icon.setBackgroundResource(R.drawable.fill_minimalniki)
                    binding.title.setText(R.string.msg_hint_min)
                }
                HexoDataDecoder.ItemType.FIX -> {
                    binding.icon.setBackgroundResource(R.drawable.fill_fic)
                    binding.title.setText(R.string.msg_hint_fic)
                }
                HexoDataDecoder.ItemType.COEFF_INC -> {
                    binding.icon.setBackgroundResource(R.drawable.fill_coeff_inc)
                    binding.title.setText(R.string.msg_hint_coeff)
                }
                else -> {}
            }

            // The check image sits over the background; resource 0 clears it for unselected types.
            binding.icon.setImageResource(
                if (selectedTypes.contains(type)) R.drawable.ic_done
                else 0
            )
        }
    }
}
