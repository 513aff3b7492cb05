/*
 * Immutable settings group: category, child items, counts and expanded flag.
 */
package unnamed

data class ApSettGroupItem(val name: Int, val category: SettingsTab, val childCount: Int, val selectedCount: Int,
                           val isExpanded: Boolean, val items: List<ApSettItem>) : AbstractBase()
