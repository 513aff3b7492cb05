/*
 * Chooses one location from a set of provider fixes. GPS fixes are used whenever any exist;
 * otherwise the fixes from all other providers are used. Within the chosen group, the fix with the
 * smallest reported accuracy radius wins, and fixes without accuracy count only when none has it.
 * It also checks whether either fine or coarse location permission is granted.
 */
package unnamed

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager

object LocationPicker {
    /**
     * A single item is returned without comparison. With several, the smallest accuracy value wins
     * (5 m beats 20 m). Among fixes without accuracy, the latest time wins. On ties, the first one
     * seen is kept.
     */
    private fun pickBestLocation(coordinates: ArrayList<Location>): Location? {
        if (coordinates.size == 1) {
            return coordinates[0]
        }

        var bestResultWithAccuracy: Location? = null
        var bestResultWithNoAccuracy: Location? = null

        for (location in coordinates) {
            if (location.hasAccuracy()) {
                if (bestResultWithAccuracy == null) {
                    bestResultWithAccuracy = location
                    continue
                }
                if (location.accuracy < bestResultWithAccuracy.accuracy) {
                    bestResultWithAccuracy = location
                }
            } else {
                if (bestResultWithNoAccuracy == null) {
                    bestResultWithNoAccuracy = location
                    continue
                }
                if (location.time > bestResultWithNoAccuracy.time) {
                    bestResultWithNoAccuracy = location
                }
            }
        }

        // Any fix with accuracy outranks every fix without it, whatever its time.
        return bestResultWithAccuracy ?: bestResultWithNoAccuracy
    }

    fun chooseLocation(locations: List<Location>): Location? {
        val gpsOnly = arrayListOf<Location>()
        val cellOnly = arrayListOf<Location>()

        // Every provider other than GPS, including a null provider, falls into the second group.
        locations.forEach { location ->
            when (location.provider) {
                LocationManager.GPS_PROVIDER -> gpsOnly.add(location)
                else -> cellOnly.add(location)
            }
        }

        // GPS is preferred even when a network fix reports better accuracy.
        return when {
            // Пытаемся найти лучшую координату из провайдера gps
            gpsOnly.isNotEmpty() -> pickBestLocation(gpsOnly)

            // Если точно заданных с провайдера gps координат нет - ищем лучшую опорную из оставшихся
            cellOnly.isNotEmpty() -> pickBestLocation(cellOnly)

            // Координаты нет, не найти
            else -> null
        }

    }

    /**
     * Granting either permission is enough.
     */
    fun hasLocationPermission(context: Context) =
        // Приложение имеет разрешения на определение координат
        ContextColors.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextColors.checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
}
