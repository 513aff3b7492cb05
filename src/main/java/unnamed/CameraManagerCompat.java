/*
 * Implements the camera manager interface by delegating to the system CameraManager and turning
 * each CameraAccessException into a CameraAccessError. Opening a camera and registering
 * availability callbacks take an Executor, so the caller's callback is wrapped in an
 * executor-carrying wrapper and handed to the framework together with the Handler stored in
 * CompatParams. Availability wrappers live in a map keyed by the caller's callback, so a later
 * unregister can find the same wrapper, disable it and unregister it.
 */
package unnamed;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class CameraManagerCompat implements CameraManagerSupport.Impl {
  public final CameraManager cameraManager;
  /**
   * Typed as Object but cast to CompatParams by openCamera and both callback methods, so it must
   * be a CompatParams (create supplies one); any other object fails there with ClassCastException.
   */
  public final Object compatParams;

  public static final class CompatParams {

    /**
     * Links each caller callback to the one wrapper the framework knows about; every read and
     * write synchronizes on the map itself.
     */
    public final Map<CameraManager.AvailabilityCallback, CameraManagerSupport.AvailabilityCallbackWrapper> callbackMap = new HashMap<>();

    public final Handler handler;

    public CompatParams(Handler handler) {
      this.handler = handler;
    }
  }

  public CameraManagerCompat(Context context, Object compatParams) {
    this.cameraManager = (CameraManager) context.getSystemService("camera");
    this.compatParams = compatParams;
  }

  public static CameraManagerCompat create(Context context, Handler handler) {
    return new CameraManagerCompat(context, new CompatParams(handler));
  }

  @Override
  public CameraCharacteristics getCameraCharacteristics(String cameraId) throws CameraAccessError {
    try {
      return this.cameraManager.getCameraCharacteristics(cameraId);
    } catch (CameraAccessException e) {
      throw CameraAccessError.from(e);
    }
  }

  @Override
  public String[] getCameraIdList() throws CameraAccessError {
    try {
      return this.cameraManager.getCameraIdList();
    } catch (CameraAccessException e) {
      throw CameraAccessError.from(e);
    }
  }

  @Override
  public void openCamera(String cameraId, Executor executor, CameraDevice.StateCallback callback) throws CameraAccessError {
    // Both arguments are checked up front, so a null fails here and not later, when the framework
    // reports a state change to the wrapper.
    NullChecks.requireNonNull(executor);
    NullChecks.requireNonNull(callback);
    CameraDeviceSupport.StateCallbackWrapper wrapperCallback = new CameraDeviceSupport.StateCallbackWrapper(executor, callback);
    try {
      // The executor goes only into the wrapper; the framework receives the Handler from
      // CompatParams, and a null Handler makes CameraManager use the calling thread's looper.
      this.cameraManager.openCamera(cameraId, wrapperCallback, ((CompatParams) this.compatParams).handler);
    } catch (CameraAccessException e) {
      throw CameraAccessError.from(e);
    }
  }

  @Override
  public void registerAvailabilityCallback(Executor executor, CameraManager.AvailabilityCallback availabilityCallback) {
    // A null executor skips all of this and reaches the IllegalArgumentException below; a null
    // callback is not rejected and leaves the wrapper null.
    if (executor != null) {
      CompatParams compatParams = (CompatParams) this.compatParams;
      CameraManagerSupport.AvailabilityCallbackWrapper wrapper = null;
      if (availabilityCallback != null) {
        // Reuse the wrapper already registered for this callback
        synchronized (compatParams.callbackMap) {
          wrapper = compatParams.callbackMap.get(availabilityCallback);
          // Registering the same callback again with a different executor keeps the first wrapper
          // and its original executor.
          if (wrapper == null) {
            wrapper = new CameraManagerSupport.AvailabilityCallbackWrapper(executor, availabilityCallback);
            compatParams.callbackMap.put(availabilityCallback, wrapper);
          }
        }
      }
      // Registration runs outside the lock; with a null callback, null is what the framework
      // receives.
      this.cameraManager.registerAvailabilityCallback(wrapper, compatParams.handler);
      return;
    }
    throw new IllegalArgumentException("executor was null");
  }

  @Override
  public void unregisterAvailabilityCallback(CameraManager.AvailabilityCallback availabilityCallback) {
    CameraManagerSupport.AvailabilityCallbackWrapper wrapper = null;
    if (availabilityCallback != null) {
      CompatParams compatParams = (CompatParams) this.compatParams;
      synchronized (compatParams.callbackMap) {
        // Removing the entry makes the map forget the callback, so a later register builds a fresh
        // wrapper.
        wrapper = compatParams.callbackMap.remove(availabilityCallback);
      }
    }
    if (wrapper != null) {
      wrapper.setDisabled();
    }
    // A callback never registered through this class gives a null wrapper, which is still passed
    // to the framework's unregister call.
    this.cameraManager.unregisterAvailabilityCallback(wrapper);
  }
}
