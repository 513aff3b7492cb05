package unnamed

/** Converts a point to [String] by combining both coordinates */
internal object PairConcatFormatter : (GeoPoint) -> CharSequence {
    /**
     * No separator, so 55.75 and 37.61 give "55.7537.61".
     */
    override fun invoke(point: GeoPoint): CharSequence = StringBuilder()
        .append(point.latitude)
        .append(point.longitude)
        .toString()
}
