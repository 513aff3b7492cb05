package unnamed

/**
 * The services this build offers and checks of the signed-in driver's service.
 */
object ServiceTypes {
    /** The services whose wcity name this build accepts, in declaration order. */
    fun getAll(): List<ServiceType> =
        ServiceType.values().filter { it.id.lowercase() in BuildConstants.ALLOWED_WCITY }

    fun isAnyOf(vararg types: ServiceType): Boolean = AccountManager.appType in types
}
