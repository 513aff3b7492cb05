/*
 * Nine named constants with no fields or methods; only their names and order are defined.
 */
package unnamed;

public enum TaskState2 {
    EMPTY,

    PENDING,

    PREPARING,

    EXECUTING,

    SUCCESS,

    FAILED,

    SHOULD_NOT_EXECUTE,

    FINISHED,

    REMOVED,
}
