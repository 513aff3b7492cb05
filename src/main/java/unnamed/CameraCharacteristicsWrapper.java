/*
 * Wraps CameraCharacteristics and forwards key lookups to it.
 */
package unnamed;

import android.hardware.camera2.CameraCharacteristics;

/** A camera's characteristics ({@link CameraFacingChecker}). */
public final class CameraCharacteristicsWrapper {
    public final CameraCharacteristics characteristics;

    public CameraCharacteristicsWrapper(CameraCharacteristics characteristics) {
        this.characteristics = characteristics;
    }

    /**
     * Returns null when the device does not report this key.
     */
    public <T> T get(CameraCharacteristics.Key<T> key) {
        return characteristics.get(key);
    }
}
