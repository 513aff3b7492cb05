/*
 * Response holding the working plans and all plans; the status passes to BaseResponse.
 */
package unnamed

class WorkListResult(val working: List<Plan>, val all: List<Plan>, status: Int) : BaseResponse(status)
