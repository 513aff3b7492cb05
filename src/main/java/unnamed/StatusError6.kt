/*
 * A BaseResponse subtype that just passes its status code to BaseResponse.
 */
package unnamed

class StatusError6(status: Int) : BaseResponse(status)
