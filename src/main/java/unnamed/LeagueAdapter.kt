/*
 * Turns a score and a list of offers into a flat list of section headers and offer rows for a
 * RecyclerView. The offers are grouped as active (validity set), affordable and unaffordable.
 * Binding compares each offer's price with the stored score to dim the row, disable buying and
 * color the price text. Click listeners look up the clicked row's current adapter position through
 * the attached RecyclerView. They then pass the offer's id or validity value to the callbacks
 * given to the constructor. Each setLeagueData call rebuilds the whole list and refreshes
 * everything.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.LeaguePresenter

class LeagueAdapter(val context: Context, val on_buy: (id: String) -> Unit, val on_share_data: (content: String) -> Unit, val on_delete: (id: String) -> Unit) : RecyclerView.Adapter<ViewHolder>() {
    private val indentPx = DisplayUtils.intDpToPixels(context, 22)
    private val accentColor = ColorResolver.getColor(context, R.color.league_accent)
    private val dimColor = ColorResolver.getColor(context, R.color.text_attention)
    private val inflater = LayoutInflater.from(context)
    private val items = arrayListOf<LeagueItem>()
    /**
     * This is kept after setLeagueData because binding compares every row's price against it
     * again.
     */
    private var score: Int = 0
    /**
     * This is set on attach, and the click listeners need it to map a row view to its position;
     * until then every click resolves to -1 and is ignored.
     */
    private var recyclerView: RecyclerView? = null

    fun setLeagueData(score: Int, data: List<LeaguePresenter.Offer>) {
        this.score = score
        items.clear()
        // The three filters split the offers so each one falls in exactly one group. With score
        // 100, an offer priced 100 with no validity is available (the comparison is >=), an offer
        // priced 150 is missing, and any offer with validity is active regardless of price.
        val playerListLifetime = data.filter { it.validity != null }
        val playerListAvailable = data.filter { it.validity == null && score >= it.price }
        val playerListMissing = data.filter { it.validity == null && score < it.price }

        // An empty group adds neither a header nor rows, so a section never appears with a title
        // alone.
        if (playerListLifetime.isNotEmpty()) {
            items += HeaderItem(R.string.league_active_bonuses)
            items += playerListLifetime.map { PlayerItem(it) }
        }
        if (playerListAvailable.isNotEmpty()) {
            items += HeaderItem(R.string.league_available_bonuses)
            items += playerListAvailable.map { PlayerItem(it) }
        }
        if (playerListMissing.isNotEmpty()) {
            items += HeaderItem(R.string.league_unavailable_bonuses)
            items += playerListMissing.map { PlayerItem(it) }
        }
        notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val leagueItem = items[position]
        if (holder is FeatureViewHolder && leagueItem is PlayerItem) {
            holder.title.text = leagueItem.item.name
            // Active or affordable offers are fully opaque, and unaffordable ones are drawn at
            // 0.6.
            holder.title.alpha = if (leagueItem.item.validity != null || score >= leagueItem.item.price) 1.0f else 0.6f
            if (leagueItem.item.validity != null) {
                holder.badge.visibility = View.GONE
                holder.buyButton.visibility = View.GONE
                holder.price.visibility = View.VISIBLE
                // The validity subtype picks the text: a date gives "valid until", a timestamp
                // gives "valid since" (both formatted as day, month and time), text is shown as
                // is, and any other subtype gets a generic active label.
                holder.price.text = when (val it = leagueItem.item.validity) {
                    is LeaguePresenter.DateValidity -> context.getString(R.string.league_valid_until, DateFormats.formatDayMonthTime(it.date))
                    is LeaguePresenter.TimestampValidity -> context.getString(R.string.league_valid_since, DateFormats.formatDayMonthTime(it.date))
                    is LeaguePresenter.TextValidity->it.text
                    else -> context.getString(R.string.league_bonus_active)
                }
            } else {
                holder.badge.visibility = View.VISIBLE
                holder.price.visibility = View.GONE
                holder.buyButton.visibility = View.VISIBLE
                // An unaffordable offer keeps its buy button visible but dimmed and disabled, so
                // buy clicks only fire when score >= price.
                if (score >= leagueItem.item.price) {
                    holder.buyButton.alpha = 1.0f
                    holder.buyButton.isEnabled = true
                } else {
                    holder.buyButton.alpha = 0.6f
                    holder.buyButton.isEnabled = false
                }
            }
            // The points line appears only for offers not yet active with a positive price, and
            // the price both picks the plural form and fills the number, so price 5 selects the
            // form for 5.
            if (leagueItem.item.validity == null && leagueItem.item.price > 0) {
                holder.description.visibility = View.VISIBLE
                holder.description.text = context.resources.getQuantityString(R.plurals.league_price_points, leagueItem.item.price, leagueItem.item.price)
                holder.description.setTextColor(if (score >= leagueItem.item.price) accentColor else dimColor)
            } else {
                holder.description.visibility = View.GONE
            }

            // Share and delete appear only when the validity carries a non-empty value, which is
            // the same condition the share listener rechecks before sending.
            if (leagueItem.item.validity?.value?.isNotEmpty() == true) {
                holder.shareButton.visibility = View.VISIBLE
                holder.deleteButton.visibility = View.VISIBLE
            } else {
                holder.shareButton.visibility = View.GONE
                holder.deleteButton.visibility = View.GONE
            }
        } else if (holder is CategoryViewHolder && leagueItem is HeaderItem) {
            val itemView = holder.itemView as? TextView
            itemView?.let {
                it.setText(leagueItem.titleRes)
                // The first header gets no top padding, and later headers get the 22dp indent to
                // separate them from the rows above.
                it.setPadding(it.paddingLeft, if (position == 0) 0 else indentPx, it.paddingRight, it.paddingBottom)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == ViewType.CATEGORY) {
            val itemView = inflater.inflate(R.layout.item_league_category, parent, false)
            CategoryViewHolder(itemView)
        } else {
            val itemView = inflater.inflate(R.layout.item_league_feature, parent, false)
            FeatureViewHolder(itemView)
        }
    }

    override fun getItemCount() = items.size

    /**
     * getOrNull makes an out-of-range position fall back to FEATURE instead of throwing.
     */
    override fun getItemViewType(position: Int) = when (items.getOrNull(position)) {
        is HeaderItem -> ViewType.CATEGORY
        else -> ViewType.FEATURE
    }

    /**
     * Binding expects this row's root to be a TextView, and if it is not, the cast yields null and
     * the header stays unfilled.
     */
    inner class CategoryViewHolder(itemView: View) : ViewHolder(itemView)

    inner class FeatureViewHolder(itemView: View) : ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.league_feature_title)
        val description: TextView = itemView.findViewById(R.id.league_feature_description)
        val price: TextView = itemView.findViewById(R.id.league_feature_price)
        val buyButton = itemView.findViewById<TextView>(R.id.league_feature_buy)
        val shareButton = itemView.findViewById<View>(R.id.league_feature_share)
        val deleteButton = itemView.findViewById<View>(R.id.league_feature_delete)
        val badge: View = itemView.findViewById(R.id.league_feature_badge)

        init {
            buyButton.setOnClickListener {
                // The position is resolved at click time rather than captured at bind, so it
                // follows rows that have moved; it is -1 without an attached RecyclerView or for a
                // row being removed.
                val position = recyclerView?.getChildAdapterPosition(this.itemView) ?: -1
                if (position >= 0) {
                    val leagueItem = items.getOrNull(position)
                    if (leagueItem is PlayerItem) {
                        // An offer with a null id makes the buy click do nothing.
                        leagueItem.item.id?.let { on_buy(it) }
                    }
                }
            }
            shareButton.setOnClickListener {
                val position = recyclerView?.getChildAdapterPosition(this.itemView) ?: -1
                if (position >= 0) {
                    val leagueItem = items.getOrNull(position)
                    if (leagueItem is PlayerItem) {
                        leagueItem.item.validity?.value?.let {
                            // Only a non-empty value is passed on, converted to its string form.
                            if (it.isNotEmpty()) on_share_data(it.toString())
                        }
                    }
                }
            }
            deleteButton.setOnClickListener {
                val position = recyclerView?.getChildAdapterPosition(this.itemView) ?: -1
                if (position >= 0) {
                    val leagueItem = items.getOrNull(position)
                    val id = (leagueItem as? PlayerItem)?.item?.id
                    id?.let {
                        // Delete skips both null and empty ids, whereas buy only skips null.
                        if (it.isNotEmpty()) on_delete(it)
                    }
                }
            }
        }
    }

    /**
     * This is the common type of list entries; getItemViewType and binding tell headers and offers
     * apart by subtype.
     */
    open class LeagueItem

    class PlayerItem(val item: LeaguePresenter.Offer) : LeagueItem()

    class HeaderItem(val titleRes: Int) : LeagueItem()

    /**
     * getItemViewType returns one of these values, and onCreateViewHolder inflates a category row
     * for CATEGORY and a feature row for any other value.
     */
    object ViewType {
        const val CATEGORY = 0
        const val FEATURE = 1
    }
}
