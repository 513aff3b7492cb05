/*
 * Two-state outcome of an operation, either OK or ERROR.
 */
package unnamed

enum class OperationStatus {
    OK,
    ERROR
}
