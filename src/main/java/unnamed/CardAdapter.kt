/*
 * Shows a list of cards in a RecyclerView and keeps per-row UI state in adapter-owned CardItem
 * copies. setCards rebuilds those copies from the given models, and onBindViewHolder renders the
 * number, balance, refresh progress, refill button and status note from them. updateBalance and
 * setCardSelected change a single copy found by id, then rebind only that row. The row buttons
 * pass the row's root view to the callbacks supplied by the owner.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import ru.seltetia.android.pult.ui.view.BaseButton
import ru.seltetia.android.pult.ui.view.FontableTextView
import ru.seltetia.android.pult.ui.view.circular_progress.CircularProgressView

/**
 * Both callbacks receive the row's itemView rather than a position or card, so the owner has to
 * map the view back to a card itself.
 */
class CardAdapter(context: Context, val onRefreshBalanceClick: (View) -> Unit, val onRefillClick: (View) -> Unit) : RecyclerView.Adapter<CardAdapter.CardViewHolder>() {
    private var cards = ArrayList<CardItem>()
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Adds a mutable selected flag to CardModel; while it is true the row shows a progress spinner
     * in place of the refresh button.
     */
    inner class CardItem(id: String, number: String, companyName: String, type: Int, status: Int, statusNote: String,  balance: Int?) : CardModel(id, number, companyName, type, status, statusNote, balance) {
        var selected = false
    }

    inner class CardViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val numberView: FontableTextView = itemView.findViewById(R.id.instrument_card_number)
        val balanceView: FontableTextView = itemView.findViewById(R.id.instrument_card_balance)
        val progressView: CircularProgressView = itemView.findViewById(R.id.instrument_card_refresh_progress)
        val statusNoteView: FontableTextView = itemView.findViewById(R.id.instrument_card_status_note)
        val refreshButton: ImageView = itemView.findViewById(R.id.instrument_card_refresh_balance)
        val refillButton: BaseButton = itemView.findViewById(R.id.instrument_card_refill)

        init {
            refreshButton.setOnClickListener {
                onRefreshBalanceClick(itemView)
            }
            refillButton.setOnClickListener {
                onRefillClick(itemView)
            }
        }
    }

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        // getOrNull leaves the holder untouched when the position is past the end of the list,
        // instead of throwing.
        cards.getOrNull(position)?.also { card ->
            holder.numberView.text = "№${card.number} ${card.companyName}"
            // A null balance, meaning not yet loaded, is shown as "..."; otherwise the value is
            // formatted by Price without spacing.
            holder.balanceView.text = card.balance?.let {
                Price(it).withSpaced(false).toDisplayString()
            } ?: "..."
            val progress = card.selected
            holder.refreshButton.visibility = if (progress) View.GONE else View.VISIBLE
            holder.progressView.visibility = if (progress) View.VISIBLE else View.GONE
            val status = card.status
            // Пополнение доступно только для отдельных сочетаний типа и статуса карты
            when {
                // Refill stays visible for type 0, for type 1 with status 1, 3, 4 or 7, and for
                // type 2 with any status except 3. Every other type hides it. For example, type 1
                // with status 3 fails the second clause and shows the button, while type 2 with
                // status 3 meets all three clauses and hides it. INVISIBLE keeps the button's
                // space so the row layout does not shift.
                card.type != 0
                    && (card.type != 1 || status != 1 && status != 3 && status != 4 && status != 7)
                    && (card.type != 2 || status == 3)
                    -> holder.refillButton.visibility = View.INVISIBLE
                else -> holder.refillButton.visibility = View.VISIBLE
            }
            // An empty note removes the view with GONE, so it takes no space in the row.
            if (card.statusNote.isNotEmpty()) {
                holder.statusNoteView.text = card.statusNote
                holder.statusNoteView.visibility = View.VISIBLE
            } else {
                holder.statusNoteView.visibility = View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        val v = inflater.inflate(R.layout.item_fuel_cards, parent, false)
        return CardViewHolder(v)
    }

    /**
     * Looks up the first card with this id; an unknown id is ignored and triggers no redraw.
     */
    fun updateBalance(cardId: String, balance: Int) {
        val index = cards.indexOfFirst {
            it.id == cardId
        }
        if (index >= 0) {
            cards.getOrNull(index)?.let {
                it.balance = balance
            }
            notifyItemChanged(index)
        }
    }

    /**
     * Copies each model into a new CardItem, so every selected flag starts out false and later
     * changes to the passed models do not reach the adapter; the whole list is then redrawn.
     */
    fun setCards(cards: List<CardModel>) {
        this.cards.clear()
        for (card in cards) {
            this.cards.add(CardItem(card.id, card.number, card.companyName, card.type, card.status, card.statusNote, card.balance))
        }
        notifyDataSetChanged()
    }

    /**
     * Shows or hides the progress spinner for one card by id; an unknown id is ignored.
     */
    fun setCardSelected(selected: Boolean, cardId: String) {
        val index = cards.indexOfFirst {
            it.id == cardId
        }
        if (index >= 0) {
            cards.getOrNull(index)?.let {
                it.selected = selected
            }
            notifyItemChanged(index)
        }
    }

    /**
     * Returns null for an out-of-range position instead of throwing.
     */
    fun getCard(position: Int): CardModel? {
        return cards.getOrNull(position)
    }

    override fun getItemCount(): Int {
        return cards.size
    }
}
