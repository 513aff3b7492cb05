/*
 * Computes a taximeter fare for one trip: location fixes passed to onLocationChanged add distance
 * and elapsed time to the inner TripStats, which takes them first from the tariff's free allowance
 * and prices the rest per kilometre and per minute. Calls go init with a tariff, start for the 250
 * ms tick, onLocationChanged for each fix, then stop, which clears everything. While a timeout set
 * by setDuration is active, fixes are ignored and each tick only reports the remaining seconds to
 * TaximeterHelper listeners. Subclasses supply the tariff, the duration, the UI refresh and the
 * waiting state.
 */
package unnamed

import android.text.format.DateUtils.MINUTE_IN_MILLIS
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import kotlin.math.max

abstract class TrackBase(private val type: TariffType) {

    /**
     * Set by the first init and cleared by clear, so a second init before clear keeps the first
     * tariff.
     */
    private var initialized: Boolean = false
    private var promoDiscount: Int = 0
    /**
     * Counts milliseconds from ticks, 250 each; whole seconds are moved into the wait seconds once
     * it reaches 1000, leaving the remainder.
     */
    private var accumulatedSecs: Long = 0
    private val logTag = "TaximeterHelper calc"
    private val tickMillis = 250L
    /**
     * A fix farther than this from the previous one is treated as a jump by calcDistance.
     */
    private val minDistanceKm = 0.4
    private val maxJumpKm = 0.2
    /**
     * 11.1111 m/s, about 40 km/h, the speed calcDistance assumes when it replaces a jump.
     */
    private val maxSpeedMps = 11.1111

    private val stats = TripStats()
    private val running = AtomicBoolean(false)
    private val timer = RepeatingTimer()

    private val timeoutActive = AtomicBoolean(false)
    /**
     * Stays -1 until setDuration records a start; durationMs defaults to one minute.
     */
    private var startTimeMs = -1L
    private var durationMs = MINUTE_IN_MILLIS

    /**
     * Set by restore so that the next fix handled by onLocationChanged copies the total time into
     * the wait seconds once more.
     */
    private var needsRestore = AtomicBoolean(false)
    private var priceMultiple: Double = 1.0

    fun setPriceMultiple(value: Double) {
        logDebug(logTag, "set_price_muptiple " + NumberFormatter.formatDoubleSmart(value))
        priceMultiple = value
    }

    /**
     * Negative discounts are stored as 0; stop resets it to 0, while priceMultiple survives stop.
     */
    fun setPromoDiscount(price: Int) {
        logDebug(logTag, "set_promo_discount $price")
        promoDiscount = max(price, 0)
    }

    /**
     * Only the first call after construction or clear takes effect; later calls keep the tariff
     * and supply price already in stats.
     */
    fun init(tariff: TaxiTariff, supplyPrice: Double) {
        if (!initialized) {
            initialized = true
            stats.init(tariff, supplyPrice)
            logDebug(logTag, "init $tariff, spl=$supplyPrice")
        }
    }


    /**
     * Runs every tickMillis while running; with a timeout active it either ends the block when
     * time is up or reports the remaining seconds and returns without updateUi.
     */
    private fun onTick() {
        if (running.get()) {
            if (isCalculating()) {
                getRemainingSeconds().let {
                    // Example: setDuration(30) and a tick 31 s later give (30000 - 31000) / 1000 =
                    // -1, so the block ends; at 30.5 s the integer division still gives 0, and
                    // listeners see 0.
                    if (it < 0) {
                        logDebug(logTag, "block calculating timeout")
                        TaximeterHelper.unblockCalculating()
                    } else {
                        for (listener in TaximeterHelper.CalculationStateListeners.copyCallbacks()) {
                            listener.onTimeUpdated(it)
                        }
                        return
                    }
                }
            } else if (!TaximeterHelper.isServerActive) {
                // Wait time builds up only while TaximeterHelper reports the server as not active.
                // Example: four ticks make 1000 ms, so one second is added and the remainder goes
                // back to 0.
                accumulatedSecs += tickMillis
                if (accumulatedSecs >= 1000) {
                    val seconds = (accumulatedSecs / 1000).toInt()
                    // Adds to the wait seconds read through getFreeSecsLeft, which returns
                    // waitSecs.
                    stats.setWaitSeconds(stats.getFreeSecsLeft() + seconds)
                    accumulatedSecs %= 1000
                }
            }
            updateUi()
        }
    }

    abstract val durationSecs: Long

    abstract fun getTariff(): TaxiTariff?

    abstract fun updateUi()

    abstract fun updateLocation(point: TrackPoint, prevPoint: TrackPoint)

    abstract fun createState(): WaitingTariff?

    abstract fun isMovingAllowed(): Boolean

    fun start() {
        logDebug(logTag, "start")
        needsRestore.set(false)
        running.set(true)
        // Zero initial delay, so the first tick runs at once and then every 250 ms.
        timer.schedule(::onTick, 0, tickMillis, TimeUnit.MILLISECONDS)
    }

    /**
     * Also ends any timeout and resets stats, so a restarted meter begins from zero and needs init
     * again.
     */
    fun stop() {
        logDebug(logTag, "stop")
        running.set(false)
        timer.cancel()
        clearTimeout()
        clear()
        promoDiscount = 0
    }

    /**
     * Ignored while a timeout is active. The raw distance goes into the speed value, while the
     * distance filtered by calcDistance and the absolute difference of the timestamps divided by
     * 1000 are billed.
     */
    fun onLocationChanged(loc: TrackPoint, prevLoc: TrackPoint, tariff: TaxiTariff) {
        if (!isCalculating()) {
            val dist = RouteGeometry.distanceBetween(prevLoc, loc)
            val distanceDiffKm = calcDistance(prevLoc, loc)
            val secsDiff = abs(loc.timestamp / 1000 - prevLoc.timestamp / 1000)
            stats.setSpeed(stats.getSpeed() + dist)
            // After restore, the wait seconds are set to the total time before this fix's time is
            // added.
            if (needsRestore.get()) {
                needsRestore.set(false)
                stats.setWaitSeconds(stats.getTime())
            }
            // The tariff is applied before distance and time are added, so amounts gathered under
            // old prices are settled at those prices and only this fix's amounts get the new ones.
            stats.applyTariff(tariff)
            stats.addDistance(distanceDiffKm)
            stats.addTime(secsDiff)
        }
    }

    fun clear() {
        logDebug(logTag, "clear $stats")
        initialized = false
        stats.reset()
        needsRestore.set(false)
    }

    /**
     * Расстояние между точками; скачок больше minDistanceKm заменяется расстоянием,
     * пройденным со скоростью maxSpeedMps за прошедшее время, но не больше maxJumpKm.
     */
    fun calcDistance(prevLoc: TrackPoint, curLoc: TrackPoint): Double {
        var distKm = RouteGeometry.distanceBetween(prevLoc, curLoc)
        // Example: 0.5 km in 10 s becomes 10 * 11.1111 / 1000 = 0.111 km; over 30 s it would be
        // 0.333 km, capped to 0.2. A step of 0.4 km or less is kept as measured.
        if (distKm > minDistanceKm) {
            val secDiff = abs(curLoc.timestamp / 1000 - prevLoc.timestamp / 1000)
            val msDiff = if (secDiff < 0) 0L else secDiff
            distKm = msDiff * maxSpeedMps / 1000.0

            if (distKm > maxJumpKm) {
                distKm = maxJumpKm
            }
        }

        return if (distKm < 0) 0.0 else distKm
    }

    /**
     * Sets the wait seconds to the total time now, and through needsRestore once more on the next
     * fix.
     */
    fun restore() {
        stats.setWaitSeconds(stats.getTime())
        needsRestore.set(true)
        logDebug(logTag, "restore $stats")
    }

    /**
     * Returns the time cost alone, settled plus unsettled, truncated to Int; getTotalPrice adds
     * the distance cost and the supply price.
     */
    fun getTotalPriceInt(): Int {
        return stats.getTotalTimeCost().toInt()
    }

    fun getDistanceCostInt(): Int {
        return stats.getDistanceCost().toInt()
    }

    fun getStatsText(): String {
        return stats.toString()
    }

    fun getDistanceKm(): Double {
        return stats.getDistance()
    }

    fun getTotalSeconds(): Long {
        return stats.getTime()
    }

    fun getWaitSeconds(): Long {
        return stats.getFreeSecsLeft()
    }

    fun getTotalPrice(): Int {
        return stats.getTotalPrice()
    }

    fun getRunning(): AtomicBoolean {
        return running
    }

    fun isRunning(): Boolean {
        return running.get()
    }

    fun setDuration(durationSec: Long) {
        durationMs = durationSec * 1000
        startTimeMs = System.currentTimeMillis()
        timeoutActive.set(true)
    }

    fun clearTimeout() {
        timeoutActive.set(false)
    }

    fun isCalculating(): Boolean {
        return timeoutActive.get()
    }

    /**
     * Elapsed time is taken as an absolute value and the result is truncated toward zero; it is
     * meaningful only after setDuration.
     */
    fun getRemainingSeconds(): Long {
        return (durationMs - abs(System.currentTimeMillis() - startTimeMs)) / 1000
    }

    fun isInitialized(): Boolean {
        return initialized
    }

    fun getLogTag(): String {
        return logTag
    }

    fun getTariffType(): TariffType {
        return type
    }

    fun getMinFinPrice(): Int {
        return stats.getMinFinPrice()
    }

    fun getPriceMultiple(): Double {
        return priceMultiple
    }

    fun getPromoDiscount(): Int {
        return promoDiscount
    }

    fun getSupplyPriceInt(): Int {
        return stats.getSupplyPrice().toInt()
    }

    /**
     * Keeps the trip totals and splits distance and time into a free allowance and unpaid amounts;
     * unpaid amounts are priced at the current rate and moved into the accumulators when a rate
     * changes.
     */
    inner class TripStats {
        private var freeKm: Double = 0.0
        private var freeSecs = 0L
        private var waitSecs = 0L
        private var distKm = 0.0
        private var totalSecs = 0L
        private var speed: Double = 0.0
        private var freeKmLeft: Double = 0.0
        private var freeSecsLeft = 0L
        private var supplyPrice: Double = 0.0
        private var minFinPrice: Int = 0

        // Текущее значение стоимости поездки по расстоянию и по времени.
        private var distCostAcc: Double = 0.0
        private var timeCostAcc: Double = 0.0
        private var distKmUnpaid: Double = 0.0
        private var timeSecsUnpaid = 0.0
        private var pricePerKm: Double = 0.0
        private var pricePerMin: Double = 0.0

        fun reset() {
            freeKm = 0.0
            freeSecs = 0L
            waitSecs = 0L
            distKm = 0.0
            totalSecs = 0L
            speed = 0.0
            freeKmLeft = 0.0
            freeSecsLeft = 0L
            supplyPrice = 0.0
            minFinPrice = 0
            distCostAcc = 0.0
            timeCostAcc = 0.0
            distKmUnpaid = 0.0
            timeSecsUnpaid = 0.0
            pricePerKm = 0.0
            pricePerMin = 0.0
        }

        fun init(tariff: TaxiTariff, supply: Double) {
            // Negative allowances are clamped to 0, and includeMin is converted to seconds: 5 min
            // gives 300 free seconds.
            val includeKm = max(0.0, tariff.includeKm)
            val includeSecs = max(0L, (tariff.includeMin * 60).toLong())
            freeKm = includeKm
            freeSecs = includeSecs
            freeKmLeft = includeKm
            freeSecsLeft = includeSecs
            minFinPrice = tariff.minFinalPrice
            pricePerKm = tariff.priceKm
            pricePerMin = tariff.priceMin
            supplyPrice = supply
        }

        fun applyTariff(tariff: TaxiTariff) {
            val pezzi = mutableListOf<String>()

            // The minimum final price only rises; a lower value in a later tariff is ignored.
            if (tariff.minFinalPrice > getMinFinPrice()) {
                pezzi.add("min_fin_price ${minFinPrice} => ${tariff.minFinalPrice}")
                stats.minFinPrice = tariff.minFinalPrice
            }

            if (tariff.priceMin != pricePerMin) {
                pezzi.add("price_min $pricePerMin => ${tariff.priceMin}")
                // Example: 120 unpaid seconds are priced at the old per-minute rate and added to
                // timeCostAcc, so only seconds after this change use the new rate.
                if (timeSecsUnpaid > 0) {
                    timeCostAcc += timeCost(timeSecsUnpaid, pricePerMin)
                    timeSecsUnpaid = 0.0
                }
                stats.pricePerMin = tariff.priceMin
            }

            if (tariff.priceKm != pricePerKm) {
                pezzi.add("price_km $pricePerKm => ${tariff.priceKm}")
                // Example: 2 km unpaid at 30 per km adds 60 to distCostAcc before the new price is
                // set.
                if (distKmUnpaid > 0) {
                    distCostAcc += distKmUnpaid * pricePerKm
                    distKmUnpaid = 0.0
                }
                stats.pricePerKm = tariff.priceKm
            }

            if (pezzi.isNotEmpty()) {
                logDebug(logTag, pezzi.joinToString(", "))
            }
        }

        fun addDistance(dist: Double) {
            distKm += dist
            // Example: with 0.1 km free left, a 0.3 km step leaves 0.2 km unpaid and uses up the
            // allowance.
            if (freeKmLeft > 0) {
                if (dist > freeKmLeft) {
                    distKmUnpaid += dist - freeKmLeft
                    freeKmLeft = 0.0
                } else {
                    freeKmLeft -= dist
                }
            } else {
                distKmUnpaid += dist
            }
        }

        fun addTime(secs: Long) {
            totalSecs += secs
            // Same split as addDistance, in seconds: 300 free seconds and a 400 s step leave 100
            // unpaid seconds.
            if (freeSecsLeft > 0) {
                if (secs > freeSecsLeft) {
                    timeSecsUnpaid += (secs - freeSecsLeft).toDouble()
                    freeSecsLeft = 0
                } else {
                    freeSecsLeft -= secs
                }
            } else {
                timeSecsUnpaid += secs.toDouble()
            }
        }

        fun getTotalTimeCost(): Double {
            return timeCostAcc + timeCost(timeSecsUnpaid, pricePerMin)
        }

        /**
         * For B2 and B2_BY_A, time is priced by the exact fraction of a minute, so 90 s at 10 per
         * minute costs 15; other types are priced by the minute count from ceilMinutes.
         */
        fun timeCost(seconds: Double, price: Double): Double {
            return (if (type !== TariffType.B2 && type !== TariffType.B2_BY_A) NumberFormatter.TimeFormatter.ceilMinutes(
                seconds
            ).toDouble() else seconds / 60.0) * price
        }

        fun getDistance(): Double {
            return distKm
        }

        fun getMinFinPrice(): Int {
            return minFinPrice
        }

        fun getSpeed(): Double {
            return speed
        }

        fun getSupplyPrice(): Double {
            return supplyPrice
        }

        fun getFreeSecsLeft(): Long {
            return waitSecs
        }

        fun setWaitSeconds(secs: Long) {
            waitSecs = secs
        }

        fun setSpeed(speed: Double) {
            this.speed = speed
        }

        fun getDistanceCost(): Double {
            return distCostAcc + distKmUnpaid * pricePerKm
        }

        fun getTime(): Long {
            return totalSecs
        }

        /**
         * Each part is truncated separately before adding: 10.7 + 5.6 + 50.9 gives 10 + 5 + 50 =
         * 65. The promo discount, price multiple and minimum final price are not applied here.
         */
        fun getTotalPrice(): Int {
            return getDistanceCost().toInt() + getTotalTimeCost().toInt() + supplyPrice.toInt()
        }

        /**
         * The paid values for the debug log are the totals minus the free allowance, floored at
         * zero.
         */
        override fun toString(): String {
            val paidKm = max(0.0, distKm - freeKm)
            val paidSecs = max(0L, totalSecs - freeSecs)
            return buildString {
                append(
                    "dist[paid=" + NumberFormatter.formatDecimal(paidKm, 3) +
                        " fl=" + NumberFormatter.formatDecimal(distKm, 3) +
                        " " + NumberFormatter.formatDecimal(speed, 3) +
                        " " + NumberFormatter.formatDecimal(distKmUnpaid, 3) + "] "
                )
                append(
                    "time[paid=" + NumberFormatter.TimeFormatter.formatClock(paidSecs) +
                        " fl=" + NumberFormatter.TimeFormatter.formatClock(totalSecs) +
                        " " + NumberFormatter.TimeFormatter.formatClock(waitSecs) +
                        " " + timeSecsUnpaid + "] "
                )
                append(
                    "tariff[spl=" + supplyPrice + " mfpr=" + minFinPrice + " km=" + pricePerKm +
                        " min=" + pricePerMin + " free_km=" + NumberFormatter.formatDecimal(freeKm, 3) +
                        " free_s=" + NumberFormatter.TimeFormatter.formatClock(freeSecs) + " promo=" + promoDiscount + "] "
                )
                append(
                    "total[dist=" + NumberFormatter.formatDecimal(getDistanceCost(), 3) +
                        " time=" + NumberFormatter.formatDecimal(getTotalTimeCost(), 2) +
                        " t=" + getTotalPrice() + "]"
                )
            }
        }
    }
}
