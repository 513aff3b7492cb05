/*
 * Records an order's route against a private clone of the tariff, passing each pair of locations
 * to onLocationChanged with that clone. restoreWay rebuilds the state from saved points: it
 * clears, re-initialises, replays the pairs, then calls restore. The method is synchronized, so a
 * restore cannot run alongside another synchronized call on the same recorder.
 */
package unnamed

class TrackRecorder(order: OrderModel, tariff: TaxiTariff, type: TaxoType) : TrackBase(type) {
    private val startTime: Long
    private val tariff: TaxiTariff

    @Synchronized
    fun restoreWay(way: List<TrackPoint>) {
        if (way.isNotEmpty()) {
            logDebug(getLogTag(), "restore way, ${way.size} points")
            clear()
            this.init(tariff, tariff.supply)
            // Consecutive pairs are replayed: three points give the pairs (0,1) and (1,2). A pair
            // is skipped when either point has waiting enabled. A single point replays nothing,
            // but the recorder is still cleared and restored.
            for (i in 1 until way.size) {
                val tp1 = way[i - 1]
                val tp2 = way[i]
                if (!tp1.waitingEnabled && !tp2.waitingEnabled) this.onLocationChanged(tp2, tp1, tariff)
            }
            restore()
        }
    }

    override fun updateLocation(loc: TrackPoint, prev_loc: TrackPoint) {
        onLocationChanged(loc, prev_loc, tariff)
    }

    override fun isMovingAllowed(): Boolean {
        return true
    }

    override fun updateUi() {

    }

    init {
        startTime = order.orderId.toLong()
        // the recorder keeps its own copy; the initial setup uses the tariff as passed in
        this.tariff = tariff.clone()
        init(tariff, tariff.supply)
    }

    override val durationSecs: Long
        get() = startTime


    override fun getTariff(): TaxiTariff {
        return tariff
    }

    override fun createState(): WaitingTariff? {
        return tariff.waitingTariff
    }
}
