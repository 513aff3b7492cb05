package unnamed;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Слушать изменение положения камеры на карте.
 */
public interface CameraListener<T extends ClusterItem> extends ClusterStore<T> {
    /**
     * This is called with the camera position after it changes.
     */
    void onCameraChange(CameraPosition cameraPosition);

    boolean isCameraMoving();
}
