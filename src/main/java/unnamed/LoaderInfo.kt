/*
 * Response carrying loader location, radius, count and driver flag, plus the status for
 * BaseResponse.
 */
package unnamed

class LoaderInfo(
    val location: GeoPoint?,
    val radius: Int,
    val loadersCount: Int,
    val isDriverLoader: Boolean,
    status: Int
) : BaseResponse(status)
