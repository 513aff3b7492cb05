/*
 * A BaseEvent that carries one order id and nothing else.
 */
package unnamed

class OrderIdEvent3(val orderId: Long) : BaseEvent()
