/*
 * Moves map markers smoothly to target positions and headings using one ValueAnimator that runs
 * from 0 to 1. Each startAnimation call cancels the running animation before starting a new one,
 * so only one batch of markers moves at a time. On every frame, updateMarkers places each marker
 * between its captured start and its target and turns it toward its target angle, and the
 * lifecycle's ON_STOP event ends a running animation.
 */
package ru.seltetia.gruzovichkof.common.map.utils

import android.animation.ValueAnimator
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import unnamed.GeoInterpolator
import unnamed.GeoPoint
import unnamed.LifecycleListener
import unnamed.MapMarkerWrapper

internal class MarkerAnimationHelper(lifecycle: Lifecycle): LifecycleListener {

    private var animator: ValueAnimator? = null
    private var stopAnimator: ValueAnimator? = null

    init {
        lifecycle.addObserver(this)
    }

    fun animateMarker(
            marker: MapMarkerWrapper,
            duration: Long,
            toPosition: GeoPoint,
            degress: Float,
            on_position_changed: ((GeoPoint) -> Unit)?
    ) {
        startAnimation(
                listOf( MarkerState(marker, toPosition, degress, on_position_changed) ),
                duration
        )
    }

    fun startAnimation(markers: List<MarkerState>?, duration: Long) {
        // Listeners are removed before the cancel so the old batch receives no further frames once
        // a new batch starts.
        animator?.run {
            removeAllUpdateListeners()
            cancel()
        }

        // A null or empty list still stops the previous animation, it just starts nothing new.
        if (markers.isNullOrEmpty()) return

        animator = ValueAnimator().apply {
            val latLngInterpolator = GeoInterpolator()

            addUpdateListener { animation ->
                updateMarkers(markers, latLngInterpolator, animation)
            }
            setFloatValues(0f, 1f)
            setDuration(duration)
            start()
        }
    }

    private fun updateMarkers(markers: List<MarkerState>, latLngInterpolator: GeoInterpolator, animation: ValueAnimator) {
        val fraction = animation.animatedFraction

        markers.forEach { state ->
            val next = latLngInterpolator.interpolate(
                    fraction,
                    state.currentPosition,
                    state.toPosition
            )

            state.marker.setPosition(next)
            state.onPositionChanged?.invoke(next)

            // The start angle is the marker's rotation as of this frame, so each frame covers the
            // current fraction of the gap still left rather than of the original gap.
            var begin = state.marker.getRotation()
            var end = state.toDegress

            // Rotate the shorter way around the circle
            if (begin - end > 180) {
                // Example: begin 350 and end 10 differ by 340, so end becomes 370, and a fraction
                // of 0.5 gives 360 instead of swinging back through 180.
                end += 360
            } else if (end - begin > 180) {
                begin += 360
            }

            val rotation = begin + (end - begin) * fraction

            state.marker.setRotation(rotation)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stop() {
        if (animator != null && animator?.isRunning == true) {
            animator?.end()
        }

        if (animator != null && animator?.isRunning == true) {
            stopAnimator?.end()
        }
    }

    class MarkerState(
            val marker: MapMarkerWrapper,
            val toPosition: GeoPoint,
            val toDegress: Float,
            val onPositionChanged: ((GeoPoint) -> Unit)?
    ) {
        /**
         * Captured once at construction, so the path runs from where the marker stood when the
         * batch was built, even while setPosition keeps moving it.
         */
        val currentPosition = GeoPoint(marker.getPosition().latitude, marker.getPosition().longitude)
    }
}
