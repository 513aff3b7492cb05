/*
 * Returns the pay waiting tariffs' icon field, or "" when either is null.
 */
package unnamed

object SessionTokenProvider :Any() {
    fun getToken(): String {
        return PultSettings.getPayWaitingTariffs()?.icon?:""
    }
}
