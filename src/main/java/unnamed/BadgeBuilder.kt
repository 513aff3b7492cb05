/*
 * Builds a badge's label and colors for a fixed numeric value; the properties change only through
 * setters that return the builder for chaining.
 */
package unnamed

class BadgeBuilder(val value: Int) {
    var label = ""
        private set
    var textColor = -1
        private set
    var backgroundColor = -0x1000000
        private set

    fun setLabel(label: String): BadgeBuilder {
        this.label = label
        return this
    }

    fun setTextColor(color: Int): BadgeBuilder {
        this.textColor = color
        return this
    }

    fun setBackgroundColor(color: Int): BadgeBuilder {
        this.backgroundColor = color
        return this
    }
}
