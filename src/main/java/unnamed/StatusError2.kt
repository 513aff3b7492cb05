/*
 * Response type that only passes its status code to BaseResponse.
 */
package unnamed

class StatusError2(status: Int) : BaseResponse(status)
