/*
 * Wraps a set of Long ids as a BaseResponse constructed with 0.
 */
package unnamed

import java.util.HashSet

class IdSetHolder(val ids: HashSet<Long>) : BaseResponse(0)
