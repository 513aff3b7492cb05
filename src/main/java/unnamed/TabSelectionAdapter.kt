/*
 * Leaves reselect and unselect empty, so subclasses implement only onTabSelected.
 */
package unnamed

import com.google.android.material.tabs.TabLayout

abstract class TabSelectionAdapter : TabLayout.OnTabSelectedListener {
    override fun onTabReselected(tab: TabLayout.Tab) {}
    override fun onTabUnselected(tab: TabLayout.Tab) {}
}
