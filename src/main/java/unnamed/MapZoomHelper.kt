/*
 * Keeps a map camera on a position, alone or together with extra points, by turning timer ticks
 * into camera requests posted to a main-thread Handler. onStart hands applyZoom to a
 * RepeatingTimer. When a mode is active and the position changed or a zoom is pending, applyZoom
 * queues a move or animate request, and processMessage applies it to the MapWrapper. zoomTo picks
 * the mode; disableWatching pauses following and posts a delayed message that restores it. Map and
 * position must be set before anything is sent.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.util.concurrent.TimeUnit

/**
 * Контроллер, который позволяет применить движения камеры с задержкой.
 */
class MapZoomHelper {
    /**
     * Each what is a distinct Message code, so removeMessages in sendOperation clears only that
     * kind.
     */
    enum class Operation(val what: Int) {
        ENABLE_WATCHING(0),
        MOVE_CAMERA(1),
        ANIMATE_CAMERA(2)
    }

    enum class ZoomType {
        NONE, CAR, CAR_AND_POINTS
    }

    fun disableMoveCamera() {
        logDebug(tag, "disable_move_camera")
        moveCameraEnabled = false
    }

    /**
     * Each call cancels any pending re-enable first, so repeated calls push resumption back by the
     * full delay.
     */
    fun disableWatching() {
        if (mode != ZoomType.NONE) {
            logDebug(tag, "DISABLE watching")
        }
        // Наблюдение включается снова через 10 с в занятом статусе, иначе через 60 с
        sendOperation(
            Operation.ENABLE_WATCHING,
            null,
            if (WorkStatusManager.StatusChecks.isBusyStatus()) {
                10000L
            } else {
                60000L
            }
        )
        mode = ZoomType.NONE
    }

    /**
     * Pauses only when a different mode is active; with NONE or the same type nothing happens.
     */
    fun resetWatchingIfChanged(type: ZoomType) {
        if (mode != ZoomType.NONE && mode != type) {
            disableWatching()
        }
    }

    fun enableMoveCamera() {
        logDebug(tag, "enable_move_camera")
        moveCameraEnabled = true
    }

    var map: MapWrapper? = null
    var mapWidth = 0
    var mapHeight = 0
    var position: GeoPoint? = null
    var points: Array<GeoPoint>? = null
    /**
     * Set by zoomTo and by re-enable; the next applied zoom animates instead of jumping, then the
     * flag clears.
     */
    var pendingZoom = false
    var scheduler: RepeatingTimer? = null
    private var lastPosition: GeoPoint? = null
    val tag: String = "ZoomHelper"

    var padding: Int = 100

    /**
     * Drops any queued message of the same kind, so only the latest request per kind waits; move
     * and animate have separate codes and do not cancel each other.
     */
    fun sendOperation(operation: Operation, obj: Any? = null, delayMillis: Long = 1) {
        handler.removeMessages(operation.what)
        when (operation) {
            Operation.MOVE_CAMERA, Operation.ANIMATE_CAMERA -> {
                if (obj is ZoomRequest) {
                    if (operation == Operation.ANIMATE_CAMERA)
                        // Stamped when the request is queued, not when it runs; applyZoom then
                        // holds off for 350 ms.
                        lastAnimateTime = System.currentTimeMillis()
                    handler.sendMessageDelayed(handler.obtainMessage(operation.what, obj), delayMillis)
                }
            }

            Operation.ENABLE_WATCHING -> {
                handler.sendEmptyMessageDelayed(operation.what, delayMillis)
            }
        }
    }

    var moveCameraEnabled = true
    /**
     * Заданный режим центрирования карты
     */
    var zoomType = ZoomType.NONE

    /**
     * Настройка режима центрирования
     */
    var mode = ZoomType.NONE
    private var lastAnimateTime: Long = -1

    open class ZoomRequest

    class FitBoundsRequest(val points: List<GeoPoint>, val mapWidth: Int, val mapHeight: Int, val padding: Int) : ZoomRequest()

    class ZoomToPointRequest(val point: GeoPoint, val zoom: Float) : ZoomRequest()

    /**
     * Runs processMessage on the main looper; returning true marks each message handled.
     */
    val handler: Handler = Handler(Looper.getMainLooper()) { msg: Message ->
        processMessage(msg)
        true
    }

    fun processMessage(msg: Message) {
        if (msg.what == Operation.ENABLE_WATCHING.what) {
            logDebug(tag, "ENABLE watching pr=$mode cr=$zoomType points=${points?.size ?: 0}")
            // Restores the mode kept in zoomType and forces an animated zoom on the next tick.
            mode = zoomType
            pendingZoom = true
        } else if ((msg.what == Operation.MOVE_CAMERA.what || msg.what == Operation.ANIMATE_CAMERA.what) && moveCameraEnabled) {
            val request = msg.obj
            if (request is ZoomRequest) {
                val animate = msg.what == Operation.ANIMATE_CAMERA.what
                when (request) {
                    is FitBoundsRequest -> {
                        if (animate) {
                            map?.let {
                                it.animateCameraBounds(
                                    request.points,
                                    request.mapWidth,
                                    request.mapHeight,
                                    request.padding
                                )
                            }
                        } else {
                            map?.moveCameraBounds(request.points, request.mapWidth, request.mapHeight, request.padding)
                        }
                    }
                    is ZoomToPointRequest -> {
                        if (animate) {
                            map?.let {
                                it.animateCameraZoom(
                                    request.point,
                                    request.zoom
                                )
                            }
                        } else {
                            map?.moveCamera(request.point, request.zoom)
                        }
                    }
                }
            }
        }
    }

    /**
     * Привязка центрирование к маркеру или набору точек (в зависимости от режима)
     */
    fun onStart() {
        logDebug(tag, "onStart")
        if (scheduler == null)
            scheduler = RepeatingTimer()
        // The timer is built once and reused after onStop; applyZoom is handed to it with 1 and 16
        // in milliseconds.
        scheduler?.schedule({ applyZoom() }, 1, 16, TimeUnit.MILLISECONDS)
    }

    /**
     * Окончание наблюдения за движением маркера
     */
    fun onStop() {
        logDebug(tag, "onStop")
        scheduler?.stop()
    }

    /**
     * Функция применения перестроения границ камеры
     */
    fun applyZoom() {
        if (map == null || position == null) return
        if (mode != ZoomType.NONE) {
            val time = System.currentTimeMillis()
            // Skips ticks within 350 ms of the last queued animation so it is not cut off: with an
            // animation queued at 1000, a tick at 1300 (300 ms later) skips and one at 1400 (400
            // ms) applies.
            val apply = lastAnimateTime == -1L || (time - lastAnimateTime > 350);

            if (apply) {
                // Until a position has been sent once, lastPosition is null, so only pendingZoom
                // can trigger a zoom.
                if ((lastPosition != null && lastPosition != position) || pendingZoom) {
                    when (mode) {
                        ZoomType.CAR_AND_POINTS -> { // Цепляем камеру к точкам карты
                            val points = ArrayList<GeoPoint>()
                            // The position goes first, then any extra points, so the fitted bounds
                            // always include it.
                            points.add(position!!)
                            if (this.points != null)
                                points.addAll(this.points!!)
                            val request = FitBoundsRequest(points, mapWidth, mapHeight, padding)
                            sendOperation(if (pendingZoom) Operation.ANIMATE_CAMERA else Operation.MOVE_CAMERA, request, 0)
                        }

                        ZoomType.CAR -> {
                            // Follows the position alone at a fixed zoom of 16 with the default 1
                            // ms delay.
                            sendOperation(if (pendingZoom) Operation.ANIMATE_CAMERA else Operation.MOVE_CAMERA, ZoomToPointRequest(position!!, 16f))
                        }

                        else -> {}
                    }
                    // Keeps the position just sent, as a separate GeoPoint, for the change check
                    // on the next tick.
                    lastPosition = GeoPoint(position!!.latitude, position!!.longitude)
                    pendingZoom = false
                }
            }
        }
    }

    /**
     * Null sizes become 0; zoomType keeps the choice for re-enable while mode makes it active now.
     */
    fun zoomTo(type: ZoomType, mapWidth: Int?, mapHeight: Int?, points: Array<GeoPoint>?) {
        logDebug(tag, "zoom on $type points=${points?.size ?: -1}")
        this.mapWidth = mapWidth ?: 0
        this.mapHeight = mapHeight ?: 0
        pendingZoom = true
        zoomType = type
        mode = type
        this.points = points
    }

    companion object
}
