/*
 * Carries only an integer status, passed unchanged to BaseResponse.
 */
package unnamed

class StatusException(
    status: Int
) : BaseResponse(status)
