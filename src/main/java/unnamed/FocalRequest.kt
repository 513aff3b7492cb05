/*
 * Mutable holder pairing an optional camera point with a preview resolution.
 */
package unnamed

data class FocalRequest constructor(

    var point: CameraPoint? = null,
    var previewResolution: Resolution? = null
)
