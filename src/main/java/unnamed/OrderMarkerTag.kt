/*
 * An event that carries just an order id.
 */
package unnamed

class OrderMarkerTag(val order_id: Long) : BaseEvent()
