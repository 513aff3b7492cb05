/*
 * Response carrying a list of HeatMapItem entries and a status code.
 */
package unnamed

class MapsResponse(
    val maps: List<HeatMapItem>,
    status: Int): StatusBase(status)
