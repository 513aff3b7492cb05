/*
 * Carries a server reply with a total priority and, for each criterion, a value, an enabled flag
 * and a Proc figure; status goes to BaseResponse.
 */
package unnamed

class DriverFilter(
    val totalPriority: Int,
    val totalPriorityProc: Int,
    val drRating: Int,
    val drRatingEnabled: Boolean,
    val drRatingProc: Int,
    val apRating: Int,
    val apRatingEnabled: Boolean,
    val apRatingProc: Int,
    val experience: Int,
    val experienceEnabled: Boolean,
    val experienceProc: Int,
    val brend: Int,
    val brendEnabled: Boolean,
    val brendProc: Int,
    val auto: Int,
    val autoEnabled: Boolean,
    val autoProc: Int,
    status: Int
) : BaseResponse(status)
