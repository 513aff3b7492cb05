/*
 * Holds a driver's points in each category with their total, a level and the update time. It also
 * holds a replaceable RatingLimits whose *_max fields line up with the *_balls fields, plus two
 * dates.
 */
package unnamed

import java.util.Calendar

class DriverRating(
    var sett: RatingLimits,
    val rating_ap_balls: Int,
    val rating_balls: Int,
    val on_line_balls: Int,
    val breaches_balls: Int,
    val total_balls: Int,
    val level: RatingLevel,
    val last_update: Calendar
) {
    enum class RatingLevel(val id: Int) {
        UNDEFINED(-1), PLATINUM(1), GOLD(2), SILVER(3), BRONZE(4);

        companion object {

            /**
             * Scans the levels in declaration order: 2 gives GOLD, while an id with no match, such
             * as 0 or 5, gives UNDEFINED instead of failing.
             */
            fun fromId(id: Int): RatingLevel {
                for (level in RatingLevel.values()) {
                    if (level.id == id) {
                        return level
                    }
                }
                return UNDEFINED
            }
        }
    }

    class RatingLimits(
        val rating_ap_max: Int,
        val rating_max: Int,
        val on_line_max: Int,
        val breaches_max: Int,
        val total_max: Int,
        val next_recalc: Calendar,
        val expired: Calendar
    )
}
