package unnamed

/**
 * No equals override, so two records compare by reference.
 */
class CityRecord(val id: Int, val city: Int, val name: String)
