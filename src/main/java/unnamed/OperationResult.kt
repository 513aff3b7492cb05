/*
 * Pairs an operation status with optional error details; only OK counts as success.
 */
package unnamed

open class OperationResult(val status: OperationStatus, val error: ErrorCodes.ErrorInfo?) {
    fun isOk(): Boolean = status == OperationStatus.OK
}
