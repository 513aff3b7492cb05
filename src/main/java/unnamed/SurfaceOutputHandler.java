/*
 * Contract for a surface output: attach a Surface with a format, set a size and listener, close
 * it, and get a ListenableFuture for the surface.
 */
package unnamed;

import android.util.Size;
import android.view.Surface;
import com.google.common.util.concurrent.ListenableFuture;

public interface SurfaceOutputHandler {
    void attachSurface(Surface surface, int format);
    void setResolution(Size size);
    ListenableFuture<Void> getSurfaceFuture();
    void setSurfaceListener(SurfaceRequestCallback callback);
    void close();
}
