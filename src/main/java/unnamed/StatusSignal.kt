/*
 * Carries only a status code, passed unchanged to BaseResponse.
 */
package unnamed

class StatusSignal(status: Int) : BaseResponse(status)
