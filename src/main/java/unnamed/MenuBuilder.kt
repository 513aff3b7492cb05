/*
 * Turns OrderSettings into a flat list of settings rows and writes the user's choices back. The
 * rows are a tariff header, the driver's own tariff, then tariff rows or tariff groups, an options
 * header and the option rows. applyItems walks the rows and passes each one's isSelected to
 * applyItemChange. Tariffs are grouped through mapCategory and marked available through
 * isTariffAvailable, which uses the city rate replacement data.
 */
package unnamed

import kotlin.collections.HashMap
import ru.seltetia.android.pult.R

internal object MenuBuilder {

    /**
     * Options are matched by unique name, and only the first match is changed. Tariffs are matched
     * by id. A row with no match, or of any other type, changes nothing.
     */
    fun applyItemChange(settings: OrderSettings, item: ApSettItem) {
        if (item is ApSettOptionItem) {
            for (option in settings.options) {
                if (option.uniqName == item.optionUniqueName) {
                    option.isChecked = item.isSelected
                    break
                }
            }
        } else if (item is TariffItem) {
            val tariffClass = settings.classes.firstOrNull { it.id == item.tariffId } ?: return
            tariffClass.isChecked = item.isSelected
        }
    }

    /**
     * Codes 45 and 46 both map to PREMIUM. Any other code outside 38–44 maps to MAIN.
     */
    fun mapCategory(internalCategory: Int): TariffGroup {
        return when (internalCategory) {
            38 -> TariffGroup.MOVERS
            39 -> TariffGroup.KIDS
            40 -> TariffGroup.DELIVERY
            41 -> TariffGroup.INTERCITY
            42 -> TariffGroup.CARGO_TAXI
            43 -> TariffGroup.FOR_BUSINESS
            44 -> TariffGroup.VANS
            45, 46 -> TariffGroup.PREMIUM
            else -> TariffGroup.MAIN
        }
    }

    /**
     * Returns true when nothing is required. Otherwise it returns true at the first selected
     * option row, single or inside a group, whose optionId is in requiredOptions. Tariff rows
     * never match. Example: required [7] and selected option 7 inside a group gives true.
     */
    fun List<AbstractBase>.hasRequiredOptions(requiredOptions: List<RequestOption>): Boolean {
        if (requiredOptions.isEmpty()) return true
        for (item in this) {
            when (item) {
                is TextResource -> continue
                is ApSettGroupItem -> {
                    for (subItem in item.items) {
                        if (subItem is ApSettOptionItem && subItem.isSelected && requiredOptions.any { it.id == subItem.optionId }) {
                            return true
                        }
                    }
                }
                is ApSettSingleItem -> {
                    val subItem = item.item
                    if (subItem is ApSettOptionItem && subItem.isSelected && requiredOptions.any { it.id == subItem.optionId }) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * The driver's own type is always available. For a selected tariff (or the driver's type)
     * whose rate has an empty, non-null reqOptions list, a tariff listed in its apReplacement
     * becomes available if that tariff's own rate also has empty reqOptions. Example: selected
     * {3}, rate 3 with reqOptions [] and apReplacement [5], and rate 5 with reqOptions [] make
     * tariff 5 available.
     */
    fun isTariffAvailable(selectedTariffIds: Set<Int>, tariffId: Int): Boolean {
        val driverAutoType = DriverAccount.driverAutoType
        if (driverAutoType == tariffId) return true
        val targets = selectedTariffIds + driverAutoType
        for (source in targets) {
            val sourceRate = PultSettings.cityRatesMap?.get(source) ?: continue
            // A null reqOptions fails this check, because null == true is false.
            if (sourceRate.reqOptions?.isEmpty() == true && sourceRate.apReplacement.isNotEmpty()) {
                for (replacementId in sourceRate.apReplacement) {
                    if (replacementId == tariffId) {
                        val replacementRate = PultSettings.cityRatesMap?.get(replacementId)
                        if (replacementRate?.reqOptions?.isEmpty() == true) {
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    fun buildItems(settings: OrderSettings): List<AbstractBase> {
        val items = mutableListOf<AbstractBase>()
        val selectedTariffClasses = settings.classes.filter { it.isChecked }
        val selectedTariffIds = selectedTariffClasses.map { it.id }.toSet()

        if (settings.classes.isNotEmpty()) {
            items.add(TextResource(R.string.tariffs))
            val driverAutoType = DriverAccount.driverAutoType
            // The driver's tariff row is added only when it is found in cityOrders, and it is
            // fixed as selected and not editable.
            val driverAuto = PultSettings.cityOrders?.firstOrNull { it.id == driverAutoType }
            if (driverAuto != null) {
                items.add(
                    ApSettSingleItem(
                        TariffItem(
                            DriverAccount.autoType,
                            SettingsTab.TARIFFS,
                            driverAuto.name,
                            isEditable = false,
                            isSelected = true,
                            isSelectedByDefault = true,
                            requiredOptions = emptyList()
                        )
                    )
                )
            }

            val groupedTariffs = HashMap<TariffGroup, ArrayList<OrderSettings.TariffClass>>()
            for (tariffClass in settings.classes) {
                // A null category is placed in MAIN.
                val group = tariffClass.internalCategory?.let { mapCategory(it) } ?: TariffGroup.MAIN
                if (groupedTariffs.containsKey(group)) {
                    groupedTariffs[group]?.add(tariffClass)
                } else {
                    groupedTariffs[group] = arrayListOf(tariffClass)
                }
            }

            val onlyThisTariffId = settings.onlyThisTariffIdAllowed
            // With a single group, the tariffs appear as flat rows with no group header.
            if (groupedTariffs.values.size == 1) {
                groupedTariffs.values.first().map { tariffClass ->
                    val isAvailable = isTariffAvailable(selectedTariffIds, tariffClass.id)
                    ApSettSingleItem(
                        TariffItem(
                            tariffId = tariffClass.id,
                            category = SettingsTab.TARIFFS,
                            name = tariffClass.name,
                            isEditable = tariffClass.isEditable && onlyThisTariffId == null,
                            isSelected = if (isAvailable || tariffClass.isChecked) true else onlyThisTariffId == tariffClass.id,
                            isSelectedByDefault = isAvailable,
                            requiredOptions = tariffClass.requiredOptions
                        )
                    )
                }.let { singleItems ->
                    items.addAll(singleItems)
                }
            } else {
                // Groups are ordered by TariffGroup declaration order, not by HashMap order.
                val sortedGroups = groupedTariffs.entries.sortedWith(EntryComparator())
                for (groupEntry in sortedGroups) {
                    var selectedCount = 0
                    val groupedTariffItems = groupEntry.value.map { tariffClass ->
                        val isAvailable = isTariffAvailable(selectedTariffIds, tariffClass.id)
                        // The count covers checked or available tariffs only. A tariff selected
                        // only because it is onlyThisTariffId is not counted.
                        if (tariffClass.isChecked || isAvailable) selectedCount++
                        TariffItem(
                            tariffId = tariffClass.id,
                            category = SettingsTab.TARIFFS,
                            name = tariffClass.name,
                            isEditable = tariffClass.isEditable && onlyThisTariffId == null,
                            isSelected = if (isAvailable || tariffClass.isChecked) true else onlyThisTariffId == tariffClass.id,
                            isSelectedByDefault = isAvailable,
                            requiredOptions = tariffClass.requiredOptions
                        )
                    }
                    items.add(
                        ApSettGroupItem(
                            name = groupEntry.key.titleRes,
                            category = SettingsTab.TARIFFS,
                            childCount = groupEntry.value.size,
                            selectedCount = selectedCount,
                            isExpanded = false,
                            items = groupedTariffItems
                        )
                    )
                }
            }
        }

        // Each option gets its own row, in settings order, with its current checked state.
        if (settings.options.isNotEmpty()) {
            items.add(TextResource(R.string.options))
            settings.options.forEach {
                items.add(
                    ApSettSingleItem(
                        ApSettOptionItem(
                            optionId = it.optId,
                            optionUniqueName = it.uniqName,
                            category = SettingsTab.OPTIONS,
                            name = it.name,
                            isEditable = it.isEditable,
                            isSelected = it.isChecked
                        )
                    )
                )
            }
        }
        return items
    }

    /**
     * Header rows carry no selection and are skipped. A tariff row whose id is not in classes,
     * such as the driver's own row if absent there, is a no-op.
     */
    fun OrderSettings.applyItems(items: List<AbstractBase>) {
        for (item in items) {
            if (item is TextResource) continue
            if (item is ApSettGroupItem) {
                for (subItem in item.items) {
                    applyItemChange(this, subItem)
                }
            } else if (item is ApSettSingleItem) {
                applyItemChange(this, item.item)
            }
        }
    }

    /**
     * Compares entries only by the ordinal of their TariffGroup key.
     */
    class EntryComparator : Comparator<Map.Entry<TariffGroup, *>> {
        override fun compare(leftEntry: Map.Entry<TariffGroup, *>, rightEntry: Map.Entry<TariffGroup, *>): Int {
            return compareValues(leftEntry.key.ordinal, rightEntry.key.ordinal)
        }
    }
}
