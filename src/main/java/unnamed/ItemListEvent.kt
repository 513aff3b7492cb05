/*
 * Response with current_type_auto, parking zones and a black-list flag; status goes to
 * BaseResponse.
 */
package unnamed

class ItemListEvent(
        val current_type_auto: Int,
        val minimalkas: List<ParkingZone>,
        val in_black_list: Boolean,
        status: Int
) : BaseResponse(status)
