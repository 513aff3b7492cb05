/*
 * Exposes a preview surface and lets callers set its scaling and resolution.
 */
package unnamed

interface PreviewController {
    fun getPreview(): SurfaceSource

    fun setScaleType(scaleType: ScaleType)

    fun setPreviewResolution(resolution: Resolution)
}
