/*
 * Lists the map layers and decides, from feature flags and list settings, which of them may be
 * shown. The default layer is read from a stored name, falls back to the current list mode, and
 * becomes NONE whenever it is not available. Saving writes the layer name under the same key that
 * reading uses.
 */
package unnamed

enum class MapLayer {
    NONE,
    COEFFICIENT,
    ORDERS,
    OPEN_ORDERS,
    HOT_ORDERS,
    PRE_ORDERS,
    MINIMALKI,
    VERVEX_GAZ_STATIONS,
    DRIVERS_MAP;

    companion object {

        fun getAvailableLayers() = values().filter { isAvailable(it) }

        fun getDefaultLayer(): MapLayer {
            val defaultLayer = AppSettings.getString("DRIVER_DEFAULT_LAYER_STR", null)
                    ?.takeIf { it.isNotEmpty() }
                    ?.let {
                        // A stored name that matches no constant also falls back to the current
                        // list mode.
                        values().find { value -> value.name == it } ?: AppSettings.ListSettings.currentMode()
                    }
                    ?: AppSettings.ListSettings.currentMode()

            // Even a valid stored choice becomes NONE once its flag or setting is off.
            return if (isAvailable(defaultLayer)) defaultLayer else NONE
        }

        fun hasVisibleLayers(): Boolean {
            if (!FeatureFlags.isEnabled(FeatureFlags.Feature.MAP_LAYERS)) {
                return false
            }

            // NONE reaches the else branch of isAvailable and is always available, so it is
            // excluded here; otherwise the result would be true whenever MAP_LAYERS is on.
            val availableLayers = getAvailableLayers().filter { it != NONE }
            return availableLayers.size > 0
        }

        fun isAvailable(layer: MapLayer): Boolean = when (layer) {
            COEFFICIENT -> FeatureFlags.isEnabled(FeatureFlags.Feature.MAP_LAYER_COEFFICIENTS)
            ORDERS -> FeatureFlags.isEnabled(FeatureFlags.Feature.MAP_LAYER_ORDERS_MAP)
            OPEN_ORDERS -> PultSettings.openOrdersSetting().isEnabled && AppSettings.ListSettings.openOrdersLayer().isEnabled
            HOT_ORDERS -> FeatureFlags.isEnabled(FeatureFlags.Feature.MENU_ILS_ORDERS) && AppSettings.ListSettings.hotOrdersLayer().isEnabled
            PRE_ORDERS -> FeatureFlags.isEnabled(FeatureFlags.Feature.MENU_PRE_ORDERS) && AppSettings.ListSettings.preOrdersLayer().isEnabled
            MINIMALKI -> FeatureFlags.isEnabled(FeatureFlags.Feature.MAP_LAYER_MINIMALKAS)
            VERVEX_GAZ_STATIONS -> FeatureFlags.isEnabled(FeatureFlags.Feature.MAP_LAYER_VERVEX_GAX_STATIONS)
            DRIVERS_MAP -> AppSettings.ListSettings.driversMapLayer().isEnabled
            else -> true
        }

        fun saveDefaultLayer(layer: MapLayer) {
            AppSettings.putString("DRIVER_DEFAULT_LAYER_STR", layer.name)
        }
    }
}
