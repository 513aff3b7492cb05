package unnamed

/**
 * Tells the map screens that the set of map layers may have changed (feature flags or settings
 * were reloaded), so a layer that is no longer available is switched off.
 */
object MapSettings {
    interface Listener {
        fun onLayerInvalidated()
    }

    object Registry : CallbackRegistry<Listener>()
}
