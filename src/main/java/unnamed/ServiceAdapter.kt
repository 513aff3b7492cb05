/*
 * Shows the ServiceKind choices in a RecyclerView, one card per service, and marks the selected
 * one with a stroke. onBindViewHolder picks the service for a position, and bind fills in the
 * title, an optional description and the icon, using SELTETIA-specific strings when AppVariant
 * says so. selectPosition stores the chosen service and rebinds every row, so both the old and the
 * new selection redraw. A click passes only the view to the caller's onItemClick and does not
 * select anything, so the caller has to call selectPosition.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.seltetia.android.pult.R

class ServiceAdapter(val context: Context, val services: List<ServiceKind>, val onItemClick: (View) -> Unit) : RecyclerView.Adapter<ServiceAdapter.ServiceViewHolder>() {

    /**
     * Compared with each service in bind; only selectPosition changes it.
     */
    var selectedService: ServiceKind? = null
        private set

    private val inflater = LayoutInflater.from(context)

    /**
     * The selected card's stroke width, converted once from 2 dp to pixels.
     */
    private val strokeWidth = DisplayUtils.instance.intDpToPixels(context, 2)

    inner class ServiceViewHolder(private val binding: ServiceItemBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            // The listener is set once per holder and receives the item view, not the position or
            // the service.
            itemView.setOnClickListener { onItemClick(it) }
        }

        fun bind(service: ServiceKind) {
            val title: String
            val price: String
            var icon = 0
            // Every ServiceKind has a branch, and each branch assigns title and price once, which
            // these vals need before they are used below.
            when (service) {
                ServiceKind.TAXI -> {
                    // The SELTETIA tariff variant shows its own titles and, for some services,
                    // a description.
                    title = if (AppVariant.getVariant() == AppVariant.Variant.SELTETIA) {
                        context.getString(R.string.registration_seltetia)
                    } else {
                        context.getString(R.string.registration_taxi)
                    }
                    price = context.getString(R.string.registration_service_taxi_description)
                    icon = R.drawable.ic_car_white_24dp
                }

                ServiceKind.TOW_TRUCK -> {
                    title = if (AppVariant.getVariant() == AppVariant.Variant.SELTETIA) {
                        context.getString(R.string.registration_evakuatorchikof)
                    } else {
                        context.getString(R.string.registration_tow_truck)
                    }
                    // Outside SELTETIA, tow trucks and buses get an empty description, which hides
                    // the description view below.
                    price = if (AppVariant.getVariant() == AppVariant.Variant.SELTETIA) {
                        context.getString(R.string.registration_service_evic_description)
                    } else {
                        ""
                    }
                    icon = R.drawable.ic_tow_truck_white_24dp
                }

                ServiceKind.GRUZ -> {
                    title = if (AppVariant.getVariant() == AppVariant.Variant.SELTETIA) {
                        context.getString(R.string.registration_gruzovichkof)
                    } else {
                        context.getString(R.string.registration_gruz)
                    }
                    price = context.getString(R.string.registration_service_gruz_description)
                    icon = R.drawable.ic_gruz_white_24dp
                }

                ServiceKind.BUS -> {
                    title = if (AppVariant.getVariant() == AppVariant.Variant.SELTETIA) {
                        context.getString(R.string.registration_passagirchikof)
                    } else {
                        context.getString(R.string.registration_bus)
                    }
                    price = if (AppVariant.getVariant() == AppVariant.Variant.SELTETIA) {
                        context.getString(R.string.registration_service_bus_description)
                    } else {
                        ""
                    }
                    icon = R.drawable.ic_directions_bus_white_24dp
                }

                // MOKIK and TUK_TUK keep the same title in every variant and have no description.
                ServiceKind.MOKIK -> {
                    title = context.getString(R.string.registration_service_motocycle)
                    icon = R.drawable.ic_mokik_white_24dp
                    price = ""
                }

                ServiceKind.TUK_TUK -> {
                    title = context.getString(R.string.registration_service_tuktuk)
                    icon = R.drawable.ic_tuk_tuk_white_24dp
                    price = ""
                }
            }
            binding.title.text = title
            // An empty price sets the description to GONE, so it takes up no space.
            if (price.isNotEmpty()) {
                binding.description.visibility = View.VISIBLE
                binding.description.text = price
            } else {
                binding.description.visibility = View.GONE
            }
            binding.icon.setImageResource(icon)
            // Unselected rows get 0, so a recycled holder doesn't keep an old stroke.
            binding.root.strokeWidth = if (service == selectedService) strokeWidth else 0
        }
    }

    override fun onBindViewHolder(holder: ServiceViewHolder, position: Int) {
        val service = services[position]
        holder.bind(service)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServiceViewHolder {
        val binding = ServiceItemBinding.inflate(inflater, parent, false)
        return ServiceViewHolder(binding)
    }

    fun selectPosition(position: Int) {
        // An out-of-range position such as -1 clears the selection instead of throwing.
        selectedService = services.getOrNull(position)
        // The whole list is refreshed because the previously selected position is not stored.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = services.size
}
