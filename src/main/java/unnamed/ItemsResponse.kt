/*
 * Response carrying bought and allowed PaidShiftModel lists plus the status passed to
 * BaseResponse.
 */
package unnamed

class ItemsResponse(val bought: List<PaidShiftModel>, val allowed: List<PaidShiftModel>, status: Int) : BaseResponse(status)
