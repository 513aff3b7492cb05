/*
 * Response type that only passes its integer status to BaseResponse.
 */
package unnamed

class ProcessStatus(status: Int) : BaseResponse(status)
