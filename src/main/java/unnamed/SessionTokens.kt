/*
 * Holds one shared Symbol labelled RESUME_TOKEN for use inside the module.
 */
package unnamed

import kotlin.jvm.JvmField

object SessionTokens {
    @JvmField internal val resumeToken = Symbol("RESUME_TOKEN")
}
