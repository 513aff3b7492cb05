/*
 * Response wrapper carrying a chat entry list, with fixed status 1.
 */
package unnamed

class MessageListHolder(val messages: ArrayList<ChatEntry>): BaseResponse(1)
