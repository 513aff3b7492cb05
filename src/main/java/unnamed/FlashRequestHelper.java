/*
 * Makes a copy of a capture configuration with flash mode forced off, and checks whether a batch
 * of capture requests asks for torch mode while flash is meant to be off. The torch check only
 * looks at the requests when hasFlashFeature is true. That flag is fixed at construction by
 * whether DeviceQuirkRegistry holds a TorchRequestQuirk.
 */
package unnamed;

import android.hardware.camera2.CaptureRequest;

import java.util.List;

/**
 * Helper class for flash related operations.
 */
public class FlashRequestHelper {

    public final boolean hasFlashFeature;

    public FlashRequestHelper() {
        this.hasFlashFeature = DeviceQuirkRegistry.get(TorchRequestQuirk.class) != null;
    }

    /**
     * Make the flash off in {@link CaptureSettings}.
     */
    public CaptureSettings withFlashOff(CaptureSettings captureConfig) {
        // The template, every surface and the existing options are copied, so the result differs
        // from the input only in the flash-mode option added after them.
        final CaptureSettings.Builder builder = new CaptureSettings.Builder();
        builder.setTemplate(captureConfig.getTemplate());
        for (OutputSurface outputConfig : captureConfig.getSurfaces()) {
            builder.addSurface(outputConfig);
        }
        builder.addOptions(captureConfig.getOptions());

        final RequestOptions.Builder configBuilder = new RequestOptions.Builder();
        // Added in a separate RequestOptions after the copied options, so the input configuration
        // itself is left unchanged.
        configBuilder.setOption(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
        builder.addOptions(configBuilder.build());
        return builder.build();
    }

    /**
     * Returns true if any request has flash mode set to torch while flash mode is off.
     */
    public boolean containsTorchRequest(List<CaptureRequest> requests, boolean isFlashOff) {
        // Without the quirk, or when flash is not off, the result is false without reading any
        // request.
        if (hasFlashFeature && isFlashOff) {
            for (CaptureRequest request : requests) {
                Integer flashMode = request.get(CaptureRequest.FLASH_MODE);
                // A request with no FLASH_MODE gives null and is skipped; the null check also
                // avoids unboxing a null Integer.
                if (flashMode != null && flashMode == CaptureRequest.FLASH_MODE_TORCH) {
                    return true;
                }
            }
        }
        return false;
    }
}
