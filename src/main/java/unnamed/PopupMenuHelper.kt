package unnamed

import androidx.appcompat.widget.PopupMenu

/** The overflow menu shown at an anchor view. */
typealias PopupMenuHelper = PopupMenu
