/*
 * Holds a flat copy of selected order fields, built either field by field or from an OrderModel,
 * with a shallow clone, a 31-based hash and a compact text form.
 */
package unnamed

class OrderParams(
    val firstAddress: GeoPoint?,
    val id: Long,
    val city: Int,
    val time: Int,
    val dayOfWeek: Int,
    val typeAutoId: Int,
    val comeFrom: Int,
    val cardId: String?,
    val etto: Int,
    val optionsIds: Set<Int>,
    val supplyPrice: Double,
    val onNow: Boolean
) : Cloneable {
    /**
     * Takes the first address's location, or null when there are no addresses. It derives time and
     * dayOfWeek from the order date through DateTimeUtils and copies the option ids into a new
     * HashSet. Supply price falls back to 0.0 when there is no special tariff, and every order
     * type except PRE_ORDERS counts as onNow.
     */
    constructor(order: OrderModel) : this(
        firstAddress = order.addresses.firstOrNull()?.location,
        id = order.orderId,
        city = order.city,
        time = DateTimeUtils.getHhmm(order.date),
        dayOfWeek = DateTimeUtils.getIsoDayOfWeek(order.date),
        typeAutoId = order.typeAutoId,
        comeFrom = order.comeFrom,
        cardId = order.cardId,
        etto = order.diffMinAddCreate,
        optionsIds = order.optionsIds.toHashSet(),
        supplyPrice = order.specTariff?.supply ?: 0.0,
        onNow = order.type != OrderType.PRE_ORDERS
    )

    /**
     * The clone receives the same optionsIds set and firstAddress object as the original, not
     * copies of them.
     */
    public override fun clone(): OrderParams =
        OrderParams(firstAddress, id, city, time, dayOfWeek, typeAutoId, comeFrom, cardId, etto, optionsIds, supplyPrice, onNow)
    
    /**
     * Folds the fields in order as sum = 31 * sum + field, with nulls adding 0. Int overflow wraps
     * silently. supplyPrice and onNow are not mixed in, so two params that differ only in those
     * fields hash alike.
     */
    override fun hashCode() = 31.let { m ->
        var sum = 0
        sum = m * sum + (firstAddress?.hashCode() ?: 0)
        sum = m * sum + id.hashCode()
        sum = m * sum + city
        sum = m * sum + time
        sum = m * sum + dayOfWeek
        sum = m * sum + typeAutoId
        sum = m * sum + comeFrom
        sum = m * sum + (cardId?.hashCode() ?: 0)
        sum = m * sum + etto
        sum = m * sum + optionsIds.hashCode()
        sum
    }
    
    /**
     * supplyPrice is printed but onNow is not, and a null address prints as adr_null.
     */
    override fun toString() = "${firstAddress?.toString() ?: "adr_null"} id=$id city=$city time=$time dow=$dayOfWeek ta=$typeAutoId cfrm=$comeFrom cid=$cardId etto=$etto spl=$supplyPrice"
}
