package unnamed

/**
 * The driver's order plan: this week, next week and the month's sum (sts 129).
 */
class PlanStatus(val currentWeek: Int, val nextWeek: Int, val sumMonth: Int, status: Int) : BaseResponse(status)
