/*
 * Chat sync result: status and error go to OperationResult, and the chat fields stay here.
 */
package unnamed

class SyncResult(
        status: OperationStatus,
        error: ErrorCodes.ErrorInfo?,
        val chatError: ChatView.ChatError?,
        val okkUserName: String,
        val token: String,
        val syncId: Int,
        val messages: List<ChatItem>
) : OperationResult(status, error)
