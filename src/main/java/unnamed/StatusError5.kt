/*
 * A response subclass that only passes its status code to BaseResponse.
 */
package unnamed

class StatusError5(status: Int) : BaseResponse(status)
