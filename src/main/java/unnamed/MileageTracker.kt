package unnamed

import ru.seltetia.android.pult.helper.LocationHelper

/** Adds up the distance driven: each new fix adds its distance from the previous one, in km. */
object MileageTracker {
    @Volatile
    var distanceKm = 0.0
        private set

    fun update() {
        val previous = LocationHelper.recentPreviousLocation ?: return
        val current = LocationHelper.recentLocation ?: return
        distanceKm += GeoUtils.calculator.distance(previous, current)
    }
}
