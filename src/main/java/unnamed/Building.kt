package unnamed

/** A building found by the address search: its point, house number and label. */
class Building(val location: GeoPoint, val house: String, @get:JvmName("titleValue") val title: String) : TextLabel {
    override val labelText: String get() = house
    override val labelSecondary: String get() = title
}
