package unnamed

open class OperationResult(val status: Result2, val error: ErrorCodes.ErrorInfo?) {
    fun isOk(): Boolean = status == Result2.OK
}
