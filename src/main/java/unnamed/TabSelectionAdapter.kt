package unnamed

import com.google.android.material.tabs.TabLayout

/**
 * Empty overrides let subclasses implement only the tab callback they need.
 */
open class TabSelectionAdapter : TabLayout.d {
    override fun a(tab: TabLayout.g) {}
    override fun c(tab: TabLayout.g) {}
}
