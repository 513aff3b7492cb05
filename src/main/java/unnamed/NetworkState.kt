/*
 * Immutable snapshot of four connectivity flags; data-class equality compares all four of them.
 */
package unnamed

data class NetworkState(
    val isConnected: Boolean,
    val isValidated: Boolean,
    val isMetered: Boolean,
    val isNotRoaming: Boolean
)
