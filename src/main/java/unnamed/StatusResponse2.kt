/*
 * Concrete response carrying only the inherited integer status.
 */
package unnamed

class StatusResponse2(status: Int) : BaseResponse(status)
