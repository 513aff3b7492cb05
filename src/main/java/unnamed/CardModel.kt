package unnamed

/** A fuel card of the driver ("arr_cards"). */
class CardModel(
    val card_id: String,
    val card_number: String,
    val card_cmp_name: String,
    val type: Int,
    val status: Int,
    val status_name: String
)
