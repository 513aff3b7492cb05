/*
 * An OperationResult that also carries an okkStatus and a syncId, both fixed at construction.
 */
package unnamed

class SendResult(status: OperationStatus, error: ErrorCodes.ErrorInfo?, okkStatus: Int, syncId: Int) :
    OperationResult(status, error) {
    val okkStatus: Int
    val syncId: Int

    init {
        this.okkStatus = okkStatus
        this.syncId = syncId
    }

    companion object
}
