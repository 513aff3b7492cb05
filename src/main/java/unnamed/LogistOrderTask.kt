/*
 * A ChatController fixed to the LOGIST chat type, built with 0L as its third argument.
 */
package unnamed

class LogistOrderTask(ui: ChatView) : ChatController(ChatController.ChatType.LOGIST, ui, 0L)
