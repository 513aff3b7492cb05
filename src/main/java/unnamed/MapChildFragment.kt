/*
 * Serves as the base for fragments nested inside MainMapFragment. Each map-related method forwards
 * listener registration, removal, the map and zoom callbacks, and progress display to that parent.
 * When the parent is missing or of another type, the cast yields null and the call is silently
 * skipped. Add and remove methods come in matching pairs for each listener type.
 */
package unnamed

import ru.seltetia.android.pult.ui.fragment.main.MainMapFragment

open class MapChildFragment : MvpFragmentBase() {
    /**
     * Dismissing the child also hides the parent's progress indicator, so a spinner started
     * through showProgress does not outlive it.
     */
    override fun onDismiss() {
        super.onDismiss()
        hideProgress()
    }

    fun addCameraIdleListener(listener: CameraIdleListener) {
        (parentFragment as? MainMapFragment)?.addCameraIdleListener(listener)
    }

    fun addRefreshCallback(listener: RefreshCallback) {
        (parentFragment as? MainMapFragment)?.addRefreshCallback(listener)
    }

    fun addBackSourceListener(listener: BackSourceListener) {
        (parentFragment as? MainMapFragment)?.addBackSourceListener(listener)
    }

    fun addMarkerClickListener(listener: MarkerClickListener) {
        (parentFragment as? MainMapFragment)?.addMarkerClickListener(listener)
    }

    fun setMapCallback(callback: (mapWrapper: MapWrapper) -> Unit) {
        (parentFragment as? MainMapFragment)?.setMapCallback(callback)
    }

    fun setZoomCallback(callback: (Int, Int) -> Unit) {
        (parentFragment as? MainMapFragment)?.setZoomCallback(callback)
    }

    fun removeCameraIdleListener(listener: CameraIdleListener) {
        (parentFragment as? MainMapFragment)?.removeCameraIdleListener(listener)
    }

    fun removeRefreshCallback(listener: RefreshCallback) {
        (parentFragment as? MainMapFragment)?.removeRefreshCallback(listener)
    }

    fun removeBackSourceListener(listener: BackSourceListener) {
        (parentFragment as? MainMapFragment)?.removeBackSourceListener(listener)
    }

    fun removeMarkerClickListener(listener: MarkerClickListener) {
        (parentFragment as? MainMapFragment)?.removeMarkerClickListener(listener)
    }

    fun showProgress() {
        (parentFragment as? MainMapFragment)?.showProgress()
    }

    fun hideProgress() {
        (parentFragment as? MainMapFragment)?.hideProgress()
    }
}
