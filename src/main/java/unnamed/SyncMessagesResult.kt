/*
 * Adds okkUserName, syncId and the chat items to an OperationResult's status and error.
 */
package unnamed

class SyncMessagesResult(status: OperationStatus, error: ErrorCodes.ErrorInfo?, val okkUserName: String, val syncId: Int, val messages: List<ChatItem>) : OperationResult(status, error)
