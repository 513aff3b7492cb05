/*
 * Plain holder for an order id, an address string and a payment amount.
 */
package unnamed

class OrderSummary(val id: Int, val a_address: String, val payment: Int)
