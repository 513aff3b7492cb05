/*
 * Describes one selectable tariff in settings, together with the product options it requires.
 */
package unnamed

data class ApSettTariffItem(
    val tariffId: Int,
    val category: SettingsTab,
    override val name: String,
    override val isEditable: Boolean,
    override val isSelected: Boolean,
    val isSelectedByDefault: Boolean,
    val requiredOptions: List<Product>
) : ApSettItem() {
    /**
     * Equality uses only tariffId, name, isSelected and isSelectedByDefault, so items that differ
     * only in category, isEditable or requiredOptions compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is ApSettTariffItem) return false
        return other.tariffId == tariffId &&
                other.name == name &&
                other.isSelected == isSelected &&
                other.isSelectedByDefault == isSelectedByDefault
    }

    /**
     * Hashes exactly the fields that equals compares, so equal items hash alike.
     */
    override fun hashCode(): Int {
        var result = tariffId
        result = 31 * result + name.hashCode()
        result = 31 * result + isSelected.hashCode()
        result = 31 * result + isSelectedByDefault.hashCode()
        return result
    }
}
