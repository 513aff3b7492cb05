/*
 * Lays out every child of a preview container over one rectangle scaled from the preview
 * resolution. applyScaleType picks fill for CenterCrop and fit for CenterInside. It does nothing
 * for other types or a null resolution. It reads the measured size, so it must run after
 * measurement.
 */
package unnamed

import android.graphics.Rect
import android.view.ViewGroup

import kotlin.math.max
import kotlin.math.min

private fun fillView(resolution: Resolution, view: ViewGroup) {
  val widthRatio: Float = view.measuredWidth.toFloat() / resolution.width
  val heightRatio: Float = view.measuredHeight.toFloat() / resolution.height
  // Takes the larger ratio so the frame covers the view, and centres the overflow with negative
  // offsets. A 1000x1000 view with 1920x1080 uses 0.926, giving 1777x1000 with left -388.
  val scaleFactor = max(widthRatio, heightRatio)

  val newWidth = (resolution.width * scaleFactor).toInt()
  val newHeight = (resolution.height * scaleFactor).toInt()

  val dX = max(0, newWidth - view.measuredWidth)
  val dY = max(0, newHeight - view.measuredHeight)
  val frameRect = Rect(
    -dX / 2,
    -dY / 2,
    newWidth - dX / 2,
    newHeight - dY / 2
  )

  view.layoutChildren(frameRect)
}

private fun fitView(resolution: Resolution, view: ViewGroup) {
  val widthRatio: Float = view.measuredWidth.toFloat() / resolution.width
  val heightRatio: Float = view.measuredHeight.toFloat() / resolution.height
  // Takes the smaller ratio so the whole frame fits, and centres the leftover space on both sides.
  val scaleFactor = min(widthRatio, heightRatio)

  val newWidth = (resolution.width * scaleFactor).toInt()
  val newHeight = (resolution.height * scaleFactor).toInt()

  val dX = max(0, view.measuredWidth - newWidth)
  val dY = max(0, view.measuredHeight - newHeight)
  val frameRect = Rect(
    dX / 2,
    dY / 2,
    newWidth + dX / 2,
    newHeight + dY / 2
  )

  view.layoutChildren(frameRect)
}

private fun ViewGroup.layoutChildren(rect: Rect) {
  for (i in 0 until childCount) {
    val child = getChildAt(i)
    child.layout(rect.left, rect.top, rect.right, rect.bottom)
  }
}

private fun ViewGroup.applyScaleType(previewResolution: Resolution?, scaleType: ScaleType?) =
  when (scaleType) {
    ScaleType.CenterInside -> previewResolution?.let { fitView(it, this) }
    ScaleType.CenterCrop -> previewResolution?.let { fillView(it, this) }
    else -> null
  }
