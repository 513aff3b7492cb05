/*
 * Extension that wraps a SurfaceTexture in a SurfaceSource.TextureSource.
 */
package unnamed

import android.graphics.SurfaceTexture

fun SurfaceTexture.toSurfaceWrapper() = SurfaceSource.TextureSource(this)
