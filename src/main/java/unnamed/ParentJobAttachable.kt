/*
 * Component parent that accepts a parent Job. ERROR-level deprecation blocks any code that uses it
 * from compiling.
 */
package unnamed

import kotlin.DeprecationLevel

@Deprecated(
    message = "This is internal API and may be removed in the future releases",
    level = DeprecationLevel.ERROR
)
interface ParentJobAttachable : ComponentParent {
    fun attachParentJob(parentJob: Job)
}
