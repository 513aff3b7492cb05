/*
 * Open response base holding an integer status; StatusBase aliases it.
 */
package unnamed

open class BaseResponse(val status: Int)

typealias StatusBase = BaseResponse
