/*
 * BaseResponse subtype that only passes its status code to the base constructor.
 */
package unnamed

class StatusResult3(status: Int) : BaseResponse(status)
