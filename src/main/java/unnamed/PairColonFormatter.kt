package unnamed

/** Converts a point to [String] by combining both coordinates separated by colon */
internal object PairColonFormatter : (GeoPoint) -> CharSequence {
    /**
     * Joins latitude and longitude with a colon, e.g. "55.75:37.61".
     */
    override fun invoke(point: GeoPoint): CharSequence = StringBuilder()
        .append(point.latitude)
        .append(":")
        .append(point.longitude)
        .toString()
}
