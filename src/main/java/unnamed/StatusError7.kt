/*
 * A response type that only forwards its status code to BaseResponse.
 */
package unnamed

class StatusError7(status: Int) : BaseResponse(status)
