// Stand-in for CameraX's ProcessCameraProvider (camera-lifecycle): there is no camera device under
// Robolectric (README "Camera stand-in"). It has a back lens with a flash unit and a front lens
// without; binding use cases to a lifecycle owner opens the chosen lens for them until they are
// unbound or the owner is destroyed. The stand-in ImageCapture takes the pictures; a Preview gets no
// frames.
package androidx.camera.lifecycle;

import android.content.Context;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.CameraState;
import androidx.camera.core.ExposureState;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ZoomState;
import androidx.camera.core.impl.CameraConfig;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.ArrayList;
import java.util.List;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    /** The use cases bound now (Preview, ImageAnalysis, the stand-in ImageCapture). */
    private final List<Object> bound = new ArrayList<>();

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(INSTANCE);
    }

    /** Both lenses are there; a selector that names no lens picks the back one. */
    public boolean hasCamera(CameraSelector cameraSelector) {
        Integer lens = cameraSelector.getLensFacing();
        return lens == null || lens == CameraSelector.LENS_FACING_BACK || lens == CameraSelector.LENS_FACING_FRONT;
    }

    /** The use cases: CameraX's own and the stand-in ImageCapture, which is no CameraX UseCase here. */
    public Camera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, Object... useCases) {
        if (!hasCamera(cameraSelector)) throw new IllegalArgumentException("No available camera can be found");
        Integer facing = cameraSelector.getLensFacing();
        int lens = facing == null ? CameraSelector.LENS_FACING_BACK : facing;
        for (Object useCase : useCases) {
            if (useCase instanceof ImageCapture) ((ImageCapture) useCase).bindLens(lens);
            bound.add(useCase);
        }
        lifecycleOwner.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) unbind(useCases);
        });
        return new Lens(cameraSelector, lens);
    }

    public void unbind(Object... useCases) {
        for (Object useCase : useCases) {
            if (useCase instanceof ImageCapture) ((ImageCapture) useCase).bindLens(null);
            bound.remove(useCase);
        }
    }

    public void unbindAll() {
        unbind(bound.toArray());
    }

    /** One opened lens. */
    private static final class Lens implements Camera, CameraInfo {
        private final CameraSelector selector;
        private final int facing;
        private final MutableLiveData<CameraState> state = new MutableLiveData<>(CameraState.create(CameraState.Type.OPEN));

        Lens(CameraSelector selector, int facing) {
            this.selector = selector;
            this.facing = facing;
        }

        @Override public CameraControl getCameraControl() { return null; }
        @Override public CameraInfo getCameraInfo() { return this; }
        @Override public CameraConfig getExtendedConfig() { return null; }

        @Override public int getSensorRotationDegrees() { return 0; }
        @Override public int getSensorRotationDegrees(int relativeRotation) { return 0; }
        @Override public boolean hasFlashUnit() { return facing == CameraSelector.LENS_FACING_BACK; }
        @Override public LiveData<Integer> getTorchState() { return new MutableLiveData<>(0); }
        @Override public LiveData<ZoomState> getZoomState() { return new MutableLiveData<>(); }
        @Override public ExposureState getExposureState() { return null; }
        @Override public LiveData<CameraState> getCameraState() { return state; }
        @Override public String getImplementationType() { return IMPLEMENTATION_TYPE_FAKE; }
        @Override public CameraSelector getCameraSelector() { return selector; }
    }
}
