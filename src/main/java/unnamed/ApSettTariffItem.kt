package unnamed

data class ApSettTariffItem(
    val tariffId: Int,
    val category: SettingsTab,
    private val name: String,
    private val isEditable: Boolean,
    private val isSelected: Boolean,
    val isSelectedByDefault: Boolean,
    val requiredOptions: List<Product>
) : ApSettItem() {
    private val isDefaultSelected: Boolean = isSelectedByDefault

    override fun isEditable() = isEditable

    override fun isDefaultSelected() = isDefaultSelected

    override fun isSelected() = isSelected

    override fun getName() = name

    /**
     * Equality uses only id, name, current selection and default selection. Category, editability
     * and required options are not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is ApSettTariffItem) return false
        return other.tariffId == tariffId &&
                other.getName() == getName() &&
                other.isSelected() == isSelected() &&
                other.isSelectedByDefault == isSelectedByDefault
    }
}
