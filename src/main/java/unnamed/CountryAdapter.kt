/*
 * Lists CountryCode entries in a RecyclerView, each showing a flag emoji and a localized name. One
 * selected country is kept: selectCountry sets it by position and rebinds every row. Row clicks
 * only pass the clicked View to the caller.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class CountryAdapter(private val context: Context, private val countries: List<CountryCode>,
        private val onItemClick: (View) -> Unit) : RecyclerView.Adapter<CountryAdapter.CountryViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    var selectedCountry: CountryCode? = null
        private set
    /**
     * A 2 dp stroke converted to pixels once, then reused for the selected row.
     */
    private val strokeWidth = DisplayUtils.instance.intDpToPixels(context, 2)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryViewHolder {
        val binding = CountryItemBinding.inflate(inflater, parent, false)
        return CountryViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {
        holder.bind(countries[position])
    }

    /**
     * An out-of-range position clears the selection, since getOrNull returns null.
     */
    fun selectCountry(position: Int) {
        selectedCountry = countries.getOrNull(position)
        notifyDataSetChanged()
    }

    override fun getItemCount() = countries.size

    inner class CountryViewHolder(val binding: CountryItemBinding) : RecyclerView.ViewHolder(binding.root) {


        init {
            // Selection is not changed here; the caller must call selectCountry.
            binding.root.setOnClickListener {
                onItemClick(it)
            }
        }

        fun bind(country: CountryCode) {
            binding.flag.setText(BitmapUtils.instance.countryFlagEmoji(country))
            binding.name.setText(CountryNames.getCountryName(context, country))
            // Identity check: an equal but distinct CountryCode object gets no stroke.
            binding.root.setStrokeWidth(if (country === selectedCountry) strokeWidth else 0)
        }
    }
}
