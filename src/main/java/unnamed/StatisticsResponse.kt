/*
 * Response carrying a list of trip records together with the base status code.
 */
package unnamed

class StatisticsResponse(val statistics: List<TripRecord>, status: Int) : BaseResponse(status)
