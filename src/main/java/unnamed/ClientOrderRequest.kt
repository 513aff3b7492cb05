/*
 * A chat controller fixed to the CLIENT chat type for one order.
 */
package unnamed

class ClientOrderRequest(orderId: Long, ui: ChatView) : ChatController(ChatController.ChatType.CLIENT, ui, orderId)
