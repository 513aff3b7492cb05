/*
 * Holds a motivation plan: payout kind, scope, work mode, schedule, commission settings, progress
 * and exclusion flags, all fixed at construction and read through getters. Each nested enum
 * carries an Int id, and its companion fromId maps a stored id back to a constant or to null for
 * an unknown id. PlanEntry pairs a count with a sum, and Progress points at the next PlanEntry by
 * index.
 */
package unnamed

import java.util.Date

/**
 * The dates, times, progress and rate bounds may be null, while planData and weekDays are non-null
 * but may be empty.
 */
class Plan(
        private val id: String,
        private val name: String,
        private val payoutType: PayoutType,
        private val planType: PlanScope,
        private val planWorkMode: WorkMode,
        private val planTimeStatuses: Set<Int>,
        private val planData: List<PlanEntry>,
        private val dateFrom: Date?,
        private val dateTo: Date?,
        private val timeFrom: String?,
        private val timeTo: String?,
        private val weekDays: Set<Int>,
        // Оплата
        private val commission: Double,
        private val hasPartnerCommission: Boolean,
        private val maxOrderSum: Int,
        // План
        private val progress: Progress?,
        // Фильтрация
        private val minApRate: Int?,
        private val maxApRate: Int?,
        // Исключения
        private val optExcludeOrdersWithGeo: Boolean,
        private val optExcludeOrdersApOpen: Boolean,
        private val optExcludeOrdersIls: Boolean,
        private val optExcludeOrdersWithClosedShift: Boolean) {

    /**
     * fromId matches these explicit ids, not ordinal, so reordering constants keeps lookups intact
     * but changing an id changes what fromId returns.
     */
    enum class WorkMode(private val id: Int) {

        // Закончить в этот день
        ONCE(0),

        // До конца недели
        WEEKLY(1),

        // Выбор периода
        BY_WEEK_DAYS(2);

        companion object {
            /**
             * Linear scan over values(): fromId(1) returns WEEKLY, fromId(5) returns null, so
             * callers must handle null.
             */
            fun fromId(id: Int): WorkMode? {
                for (item in WorkMode.values()) {
                    if (item.getId() == id) {
                        return item
                    }
                }
                return null
            }
        }

        fun getId(): Int = id
    }

    enum class PlanScope(private val id: Int) {

        ORDERS(0),
        TIME(1);

        companion object {
            /**
             * Same lookup as WorkMode.fromId: 0 gives ORDERS, 1 gives TIME, any other id gives
             * null.
             */
            fun fromId(id: Int): PlanScope? {
                for (item in PlanScope.values()) {
                    if (item.getId() == id) {
                        return item
                    }
                }
                return null
            }
        }

        fun getId(): Int = id
    }

    enum class PayoutType(private val id: Int) {

        SURCHARGE(0),
        GUARANTEE_BY_DRIVER_INCOME(1),
        GUARANTEE_BY_TOTAL_SUM(2),
        COMMISSION_REDUCTION(3),
        COMMISSION_REDUCTION_STEPWISE(4);

        companion object {
            /**
             * Ids run 0 to 4 in declaration order; fromId(3) gives COMMISSION_REDUCTION, and an id
             * outside that range gives null.
             */
            fun fromId(id: Int): PayoutType? {
                for (item in PayoutType.values()) {
                    if (item.getId() == id) {
                        return item
                    }
                }
                return null
            }
        }

        fun getId(): Int = id
    }

    /**
     * One plan step pairing a count with a sum; without an equals override, two entries with equal
     * numbers compare by identity.
     */
    class PlanEntry(private val count: Int, private val sum: Int) {
        fun getCount(): Int = count
        fun getSum(): Int = sum
    }

    /**
     * Holds the next PlanEntry to reach, its position as nextPlanIndex, and a progress value;
     * nothing here checks the index against planData.
     */
    class Progress(private val nextPlan: PlanEntry,
                   private val progress: Int,
                   private val nextPlanIndex: Int) {

        fun getNextPlanIndex() = nextPlanIndex

        fun getNextPlan(): PlanEntry = nextPlan

        fun getProgress(): Int = progress
    }

    fun getCommission() = commission

    fun getDateFrom(): Date? = dateFrom

    fun getDateTo(): Date? = dateTo

    fun getHasPartnerCommission(): Boolean = hasPartnerCommission

    fun getId(): String = id

    fun getMaxApRate(): Int? = maxApRate

    fun getMinApRate(): Int? = minApRate

    fun getName() = name

    fun getOptExcludeOrdersApOpen(): Boolean = optExcludeOrdersApOpen

    fun getOptExcludeOrdersIls(): Boolean = optExcludeOrdersIls

    fun getOptExcludeOrdersWithClosedShift(): Boolean = optExcludeOrdersWithClosedShift

    fun getOptExcludeOrdersWithGeo(): Boolean = optExcludeOrdersWithGeo

    fun getPayoutType(): PayoutType = payoutType

    fun getPlanData(): List<PlanEntry> = planData

    fun getPlanType(): PlanScope = planType

    fun getPlanWorkMode(): WorkMode = planWorkMode

    /**
     * Null when the plan has no progress, so callers must check before reading the next step.
     */
    fun getProgress(): Progress? = progress

    fun getTimeFrom(): String? = timeFrom

    fun getTimeTo(): String? = timeTo

    fun getWeekDays(): Set<Int> = weekDays

}

/** Motivation plans are named so by the map and motivation screens. */
typealias CampaignRule = Plan
