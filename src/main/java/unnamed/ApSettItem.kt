package unnamed

/**
 * A row of the auto-assign settings that the driver toggles: an option (ApSettOptionItem) or a
 * tariff (ApSettTariffItem, called TariffItem by the screens). Shown alone (ApSettSingleItem) or
 * inside a group (ApSettGroupItem).
 */
sealed class ApSettItem {
    abstract val name: String
    abstract val isEditable: Boolean
    abstract val isSelected: Boolean
    open val isAvailable: Boolean get() = isEditable
}

typealias TariffItem = ApSettTariffItem
