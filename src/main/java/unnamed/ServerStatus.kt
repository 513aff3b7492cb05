/*
 * Response that adds nothing beyond the status given to BaseResponse.
 */
package unnamed

class ServerStatus(status: Int) : BaseResponse(status) {
}
