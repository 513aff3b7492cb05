package unnamed

/**
 * Response carrying a list of points and a mode.
 */
class PointsResult(
    /** List of geographical points. */
    val points: List<GeoPoint>,

    /** Operation mode. */
    val mode: Int,

    status: Int

) : BaseResponse(status)
