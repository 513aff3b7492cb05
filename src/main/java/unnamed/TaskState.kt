/*
 * Maps integer task statuses to named states. fromStatus scans the values in order and returns
 * UNKNOWN for any unmatched code, such as 7.
 */
package unnamed

enum class TaskState(val status: Int) {

    UNKNOWN(-1),
    ACCEPTED(0),
    EXECUTING(1),
    COMPLETED(2),
    CANCELED(3);

    companion object {
        fun fromStatus(status: Int): TaskState {
            for (item in values()) {
                if (item.status == status) {
                    return item
                }
            }
            return UNKNOWN
        }
    }
}
