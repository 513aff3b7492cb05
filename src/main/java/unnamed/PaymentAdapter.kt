/*
 * RecyclerView adapter that shows payment method ids as checkable rows. Each row's title comes
 * from PaymentMethodHelper. Its checkbox is on when the id matches one of two selected ids. Row
 * clicks go to on_click with the clicked view. updateSelectedPayments compares the old and new
 * selections and refreshes only the positions whose state changes.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class PaymentAdapter(val context: Context, val on_click: (view : View) -> Unit) :
    RecyclerView.Adapter<PaymentAdapter.PaymentViewHolder>() {
    val data = ArrayList<Int>()
    val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * The two selection slots are independent; -1 marks an empty slot, and slot one starts at 0.
     */
    private var selectedPayment1: Int = 0
    private var selectedPayment2: Int = -1

    var highlighted: Boolean = false

    inner class PaymentViewHolder(val binding: CheckableItemBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.root.setOnClickListener {
                on_click(it)
            }
        }

        fun bind(payment: Int) {
            binding.titleText.text = PaymentMethodHelper.getPaymentNameById(context, payment)
            // A row is checked if its id matches either slot, so one id may fill both.
            binding.checkBox.isChecked = payment == selectedPayment1 || payment == selectedPayment2
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PaymentViewHolder(
        CheckableItemBinding.inflate(inflater, parent, false)
    )

    override fun onBindViewHolder(holder: PaymentViewHolder, position: Int) {
        holder.bind(data[position])
    }

    override fun getItemCount() = data.size

    /**
     * Replaces the contents without notifying the adapter, so rows refresh only after a separate
     * notify.
     */
    fun setItems(data: List<Int>) {
        this.data.clear()
        this.data.addAll(data)
    }

    // Refreshes only the rows whose checked state changes; -1 means no selection
    fun updateSelectedPayments(payment1: Int, payment2: Int) {
        // Example: data [5,7,9], slots 5 and -1 changing to 7 and -1: oldPosition1 is 0,
        // newPosition1 is 1, both slot-two positions are -1, so rows 0 and 1 refresh. Ids missing
        // from data give -1 and are skipped.
        val oldPosition1: Int = if (selectedPayment1 == payment1 || selectedPayment1 == -1) -1 else {
            data.indexOf(selectedPayment1)
        }
        val newPosition1: Int = if (selectedPayment1 == payment1 || payment1 == -1) -1 else {
            data.indexOf(payment1)
        }
        val oldPosition2: Int = if (selectedPayment2 == payment2 || selectedPayment2 == -1) -1 else {
            data.indexOf(selectedPayment2)
        }
        val newPosition2: Int = if (selectedPayment2 == payment2 || payment2 == -1) -1 else {
            data.indexOf(payment2)
        }
        // The fields are updated before notifying, so rebound rows read the new selections in
        // bind.
        selectedPayment1 = payment1
        selectedPayment2 = payment2
        if (oldPosition1 >= 0) {
            notifyItemChanged(oldPosition1)
        }
        if (newPosition1 >= 0) {
            notifyItemChanged(newPosition1)
        }
        if (oldPosition2 >= 0) {
            notifyItemChanged(oldPosition2)
        }
        if (newPosition2 >= 0) {
            notifyItemChanged(newPosition2)
        }
    }

    /**
     * Returns null instead of throwing when the index is out of range.
     */
    fun getItem(index : Int) = data.getOrNull(index)
}
