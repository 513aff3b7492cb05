/*
 * Gives the minimum and maximum search radius in meters from PultSettings. It also picks a step
 * size for a radius and builds the list of selectable radii. calculateStep tries steps from 1 km
 * down to 1 m and returns the first that fits. buildRadiusList walks from the minimum up to the
 * maximum, and its increment grows with the radius.
 */
package unnamed

object RadiusSteps {

    fun getMaxRadiusMeters(): Int {
        return RouteGeometry.kmToMeters(PultSettings.maxRadius().km)
    }

    fun getMinRadiusMeters(): Int {
        return RouteGeometry.kmToMeters(PultSettings.minRadius().km)
    }

    // Largest step that both the minimum and the current radius are multiples of
    fun calculateStep(currentRadiusMeters: Int, minRadiusMeters: Int, maxRadiusMeters: Int): Int {
        val oneKm = 1000
        val fiftyM = 50
        val hundredM = 100
        val fiveHundredM = 500
        val quartKm = 250
        val tenMeters = 10
        val oneMeter = 1

        val fewKm = 3000

        val predict = { r: Int, step: Int -> r % step == 0 }

        val check = { step: Int -> predict(minRadiusMeters, step) && predict(currentRadiusMeters, step) }

        // Examples: min 3000, max 10000 and current 5000 give 1000. Min 300 and current 450 fail
        // 500, 250 and 100 but pass 50. The maximum is used only in the 1 km branch.
        return when {
            minRadiusMeters % oneKm == 0 && maxRadiusMeters % oneKm == 0 && minRadiusMeters >= fewKm && predict(currentRadiusMeters, oneKm) -> oneKm
            check(fiveHundredM) -> fiveHundredM
            check(quartKm) -> quartKm
            check(hundredM) -> hundredM
            check(fiftyM) -> fiftyM
            check(tenMeters) -> tenMeters
            else -> oneMeter
        }
    }

    // Steps grow with the radius
    fun buildRadiusList(): List<Int> {
        val minRadius = getMinRadiusMeters()
        val maxRadius = getMaxRadiusMeters()

        // Example: min 500 and max 3000 give 500, 750, 1000, 1500, 2000, 2500, 3000. The maximum
        // appears only if a step lands on it exactly, and a minimum above the maximum gives an
        // empty list.
        return buildList {
            var current = minRadius
            while (current <= maxRadius) {
                add(current)
                current += when {
                    current < 1000 -> 250
                    current < 3000 -> 500
                    current < 50000 -> 1000
                    current < 100000 -> 5000
                    else -> 10000
                }
            }
        }
    }
}
