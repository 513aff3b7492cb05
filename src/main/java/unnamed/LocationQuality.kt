package unnamed

import ru.seltetia.android.pult.helper.LocationHelper

/** Whether the recent fix is precise enough: one with a known accuracy of 50 m or better. */
object LocationQuality {
    private const val GOOD_ACCURACY_M = 50f

    fun isGood(): Boolean {
        val location = LocationHelper.recentLocation ?: return false
        return location.hasAccuracy() && location.accuracy <= GOOD_ACCURACY_M
    }
}
