package unnamed;

import android.hardware.camera2.CameraCharacteristics;
import android.os.Build;

public class CameraFacingChecker implements CameraQuirk {
    // Front-facing camera on Samsung devices below API 33
    public static boolean isFrontCameraOnSamsung(CameraCharacteristicsWrapper chars) {
        // && short-circuits, so LENS_FACING is read only on Samsung below API 33.
        return Build.BRAND.equalsIgnoreCase("SAMSUNG") && Build.VERSION.SDK_INT < 33 && chars.get(CameraCharacteristics.LENS_FACING).intValue() == CameraCharacteristics.LENS_FACING_FRONT;
    }
}
