/*
 * Settings option row whose availability derives from its flags. Equality and hashCode both use
 * only optionId, optionUniqueName, name and isSelected.
 */
package unnamed

data class ApSettOptionItem(
    val optionId: Int,
    val optionUniqueName: String,
    val category: SettingsTab,
    override val name: String,
    override val isEditable: Boolean,
    override val isSelected: Boolean
) : ApSettItem() {

    /**
     * True only when the option is selected and not editable. For example, isEditable=false with
     * isSelected=true gives true.
     */
    override val isAvailable = !isEditable && isSelected

    override fun equals(other: Any?): Boolean {
        return other is ApSettOptionItem &&
                other.optionId == optionId &&
                other.optionUniqueName == optionUniqueName &&
                other.name == name &&
                other.isSelected == isSelected
    }

    override fun hashCode(): Int {
        var result = optionId
        result = 31 * result + optionUniqueName.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + isSelected.hashCode()
        return result
    }
}
