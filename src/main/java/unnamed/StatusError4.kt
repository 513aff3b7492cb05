/*
 * Open response type that forwards its status to BaseResponse and can be subclassed.
 */
package unnamed

open class StatusError4(status: Int) : BaseResponse(status)
