package unnamed

/** A fuel card of the driver ("arr_cards"); its balance is asked per card and is null until it came. */
open class CardModel(
    val id: String,
    val number: String,
    val companyName: String,
    val type: Int,
    val status: Int,
    val statusNote: String,
    var balance: Int? = null
)
