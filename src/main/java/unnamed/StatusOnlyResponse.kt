/*
 * Response holding nothing but the status passed to BaseResponse.
 */
package unnamed

class StatusOnlyResponse(
        status: Int
) : BaseResponse(status)
