package unnamed

/**
 * Keeps the orders in work in step with the server: while an order is active, they are loaded
 * again once the last load is over a minute old.
 */
object SyncManager {
    fun sync() {
        if (DriverState.StatusChecks.hasActiveOrder() && !ExecutingOrders.isRecentlyLoaded) {
            ExecutingOrders.loadOrders()
        }
    }
}
