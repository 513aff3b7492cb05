/*
 * Builds CameraDevice.StateCallback instances: a callback that ignores every event, and a fan-out
 * callback that forwards each camera event to a list of callbacks in list order. combine picks the
 * lightest form for its input: a fresh no-op for an empty list, the sole element for a one-element
 * list, and otherwise a CombinedStateCallback that drops no-op entries when it is built.
 */
package unnamed;

import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraDevice.StateCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * A static utility class to create {@link CameraDevice.StateCallback} for multiple purposes.
 */
public final class CameraStateCallbacks {

  /**
   * Creates a {@link CameraDevice.StateCallback} that do nothing on behalf of any callback.
   */
  public static StateCallback empty() {
    return new NoOpStateCallback();
  }

  /**
   * Creates a {@link CameraDevice.StateCallback} that combines multiple callback to form one.
   */
  public static StateCallback combine(List<StateCallback> callbacks) {
    if (callbacks.isEmpty()) {
      return CameraStateCallbacks.empty();
    }
    if (callbacks.size() == 1) {
      // The single callback is returned as is, so its events arrive directly without a wrapper in
      // between.
      return callbacks.get(0);
    }
    return new CombinedStateCallback(callbacks);
  }

  public static final class CombinedStateCallback extends StateCallback {

    /**
     * Filled once by the constructor; the event methods iterate it directly, so its order is the
     * call order.
     */
    public final List<StateCallback> callbacks = new ArrayList<>();

    public CombinedStateCallback(List<StateCallback> callbacks) {
      // only add non-no-op callback to the list
      for (StateCallback callback : callbacks) {
        // Filtering by type keeps NoOpStateCallback entries, such as those from empty(), from
        // costing a call per event; the remaining callbacks keep their input order.
        if (callback instanceof NoOpStateCallback == false) {
          this.callbacks.add(callback);
        }
      }
    }

    @Override
    public void onOpened(CameraDevice camera) {
      for (StateCallback callback : callbacks) {
        callback.onOpened(camera);
      }
    }

    @Override
    public void onDisconnected(CameraDevice camera) {
      for (StateCallback callback : callbacks) {
        callback.onDisconnected(camera);
      }
    }

    @Override
    public void onError(CameraDevice camera, int error) {
      // Every callback receives the same error code; if one throws, the loop ends and later
      // callbacks are not called.
      for (StateCallback callback : callbacks) {
        callback.onError(camera, error);
      }
    }

    @Override
    public void onClosed(CameraDevice camera) {
      for (StateCallback callback : callbacks) {
        callback.onClosed(camera);
      }
    }
  }

  public static final class NoOpStateCallback extends StateCallback {
    @Override
    public void onOpened(CameraDevice camera) {}

    @Override
    public void onDisconnected(CameraDevice camera) {}

    @Override
    public void onError(CameraDevice camera, int error) {}

    @Override
    public void onClosed(CameraDevice camera) {}
  }
}
