/*
 * Response holding a message list; the status passed to BaseResponse is always 1.
 */
package unnamed

class MessageListResult(val messages: ArrayList<Message>): BaseResponse(1)
