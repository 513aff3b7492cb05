package unnamed

import java.util.Calendar

/** One completed trip of the statistics: incomes and revenues by the two payment types. */
class TripRecord(
    val id: Long,
    val date: Calendar,
    val firstIncome: Int,
    val secondIncome: Int,
    val firstPaymentType: Int,
    val secondPaymentType: Int,
    val firstRevenue: Int,
    val secondRevenue: Int,
    val totalRevenue: Int
)
