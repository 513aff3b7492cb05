/*
 * Singleton holding the driver's current geozone status, saved in AppSettings as the status's mode
 * code and restored when the object is first used. setMode acts only on a real change: it stores
 * the new code and then notifies the registered ModeListeners. sendLocationAction sends a GO_HOME
 * request built from points around a location, with the radius taken from the geozone settings.
 */
package unnamed

import ru.seltetia.android.pult.R

object GeozoneMode : BaseStore<GeozoneMode.ModeListener>() {
    var current: GeozoneStatus

    interface ModeListener {
        fun onModeChanged(mode: GeozoneStatus)
    }

    init {
        // This must be set before setModeFromCode runs, because setMode compares against it. A
        // stored code of 0, or an unknown one, then leaves NONE in place without writing or
        // notifying.
        current = GeozoneStatus.NONE
        setModeFromCode(AppSettings.getInt("DRIVER_GEOZONE_MODE", 0))
    }

    val mode: GeozoneStatus
        get() = current

    @get:JvmName("instanceValue") val instance: GeozoneMode get() = this
    fun getInstance() = this

    fun sendLocationAction(loc: GeoPoint) {
        val geoCodec = GeoCodec
        RequestSender.send(Api.GeozoneApi.buttonBuilder.build(GeozoneStatus.GO_HOME, ResponseParser.joinPoints(geoCodec.pointsAround(loc, geoCodec.metersToKm(AppSettings.Geozone.settings().radius())))))
    }

    fun setModeFromCode(mode: Int) {
        // An unknown code falls back to NONE.
        val value = GeozoneStatus.values().firstOrNull { it.mode == mode } ?: GeozoneStatus.NONE
        setMode(value)
    }

    fun setMode(mode: GeozoneStatus) {
        if (current != mode) {
            current = mode
            // Stored as the mode code, which is what setModeFromCode matches on
            AppSettings.putInt("DRIVER_GEOZONE_MODE", mode.mode)
            if (hasCallbacks()) {
                val callbacks = copyCallbacks()
                for (callback in callbacks) {
                    callback.onModeChanged(current)
                }
            }
        }
    }

    /**
     * The mode codes do not follow declaration order (for example, FINISH_OUTSIDE is 4). Only
     * these codes are persisted, so they must stay stable.
     */
    enum class GeozoneStatus(val icon: Int, val title: Int, val descr: Int, val mode: Int) {
        NONE(R.drawable.zonmenu, R.string.status, R.string.description_out, 0),
        FINISH_INSIDE(R.drawable.zoneon2_2, R.string.idzachodfinish, R.string.finishwindone, 1),
        FINISH_OUTSIDE(R.drawable.zoneon2_3, R.string.idzachodfinishout, R.string.finishwindtwo, 4),
        WORK_INSIDE(R.drawable.zoneon2, R.string.idzachodwork, R.string.workwindone, 2),
        WORK_OUTSIDE(R.drawable.zoneon2_1, R.string.idzachodworkout, R.string.workwindtwo, 3),
        GO_HOME(R.drawable.zoneon2_0, R.string.idzachodhome, R.string.window_go_home, 5);
    }
}
