/*
 * Sealed choice of rendering target: a fixed SurfaceTexture or an optional, replaceable
 * SurfaceHolder, each with a short toString label.
 */
package unnamed

import android.graphics.SurfaceTexture
import android.view.SurfaceHolder

sealed class SurfaceSource {
    data class TextureSource(val surfaceTexture: SurfaceTexture) : SurfaceSource() {
        override fun toString(): String = "Texture(surfaceTexture=$surfaceTexture)"
    }

    data class SurfaceHolderSource(var surfaceHolder: SurfaceHolder? = null) : SurfaceSource() {
        override fun toString(): String = "Surface(surfaceHolder=$surfaceHolder)"
    }
}
