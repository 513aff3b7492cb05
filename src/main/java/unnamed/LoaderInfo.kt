package unnamed

/**
 * Response with location, radius and loader count; status goes to BaseResponse.
 */
class LoaderInfo(
    val loc: GeoPoint,
    val radius: Int,
    val loadersCount: Int,
    val driverLoader: Boolean,
    status: Int
) : BaseResponse(status)
