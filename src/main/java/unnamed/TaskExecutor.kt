package unnamed

import java.util.concurrent.Executor

/** Where a [StateTracker] hands its listeners the new state. */
interface TaskExecutor {
    val executor: Executor
}
