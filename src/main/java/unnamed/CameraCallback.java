/*
 * Hooks a camera consumer implements: an activity check, frame and image delivery, request
 * handling, and stop.
 */
package unnamed;

public interface CameraCallback {
    boolean isActive();

    void onImage(ImageFrame frame);

    void handleImage(androidx.camera.core.i image);

    void handleRequest(androidx.camera.core.h.n request);

    void onFrame(ImageFrame frame);

    void onStop();
}
