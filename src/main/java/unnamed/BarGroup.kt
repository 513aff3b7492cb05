/*
 * Holds badge builders under one label; addBar returns the group for chaining, and getBars returns
 * a separate copy.
 */
package unnamed

class BarGroup(
    val label: String,
    val label_text_color: Int
) {
    private val bars = ArrayList<BadgeBuilder>()

    fun addBar(bar: BadgeBuilder) = this.also {
        bars.add(bar)
    }

    fun getBars(): List<BadgeBuilder> {
        return bars.toList()
    }
}
