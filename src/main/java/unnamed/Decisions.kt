/*
 * Declares one shared marker value, exposed to Java as a static field through @JvmField.
 */
package unnamed

import kotlin.jvm.JvmField

@JvmField
val NO_DECISION: Any = Symbol("NO_DECISION")
