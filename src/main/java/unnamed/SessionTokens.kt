package unnamed

import kotlin.jvm.JvmField

object SessionTokens {
    @JvmField val resumeToken = Symbol("RESUME_TOKEN")
}
