/*
 * Extension whose getter returns the manager's own nullable activeNetwork member.
 */
package unnamed

import android.net.ConnectivityManager
import android.net.Network

val ConnectivityManager.activeNetwork: Network?
    get() = activeNetwork
