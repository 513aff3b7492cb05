package unnamed

import moxy.MvpAppCompatActivity

/** What every screen base ([ThemedActivity], [PermissionActivity]) is: an AppCompat activity with Moxy. */
typealias ActivityBase = MvpAppCompatActivity
