/*
 * Holds four read-only values for one level, with no methods or checks.
 */
package unnamed

class SurgeLevelConfig(
    val level: Int,
    val orders_count: Int,
    val priority_sec: Int,
    val percent_delta: Double
) {}
