/*
 * Adapts TextureView's surface listener to one callback that receives the surface once it becomes
 * available, while size changes and frame updates are ignored.
 */
package unnamed

import android.graphics.SurfaceTexture
import android.view.TextureView

class SurfaceTextureCallback(
    val availableCallback: (SurfaceTexture) -> Unit
) : TextureView.SurfaceTextureListener {

  override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
    // ignore
  }

  override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    // ignore
  }

  override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
    availableCallback.invoke(surface)
  }

  override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
    // Returning true lets the TextureView release the SurfaceTexture itself after destruction.
    return true
  }
}
