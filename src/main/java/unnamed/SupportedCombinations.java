/*
 * Builds one SurfaceCombination per available camera id at construction and answers surface and
 * resolution queries by looking the id up in that map. The map is filled only in the constructor,
 * so ids not passed then stay unknown; an unknown id gives null from getSurfaceConfig but an
 * exception from getSuggestedResolutions.
 */
package unnamed;

import android.content.Context;
import android.media.CamcorderProfile;
import android.util.Size;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SupportedCombinations implements SurfaceManager {
    public final Map<String, SurfaceCombination> cameras = new HashMap<>();
    public final CamcorderProfileHelper cameraProfiles;

    public SupportedCombinations(Context context, Object cameraFactory, Set<String> availableCameraIds) throws CameraUnavailableException {
        // Default helper that delegates straight to the static CamcorderProfile methods.
        this(context, new CamcorderProfileHelper() {
            @Override
            public CamcorderProfile get(int cameraId, int quality) {
                return CamcorderProfile.get(cameraId, quality);
            }

            @Override
            public boolean hasProfile(int cameraId, int quality) {
                return CamcorderProfile.hasProfile(cameraId, quality);
            }
        }, cameraFactory, availableCameraIds);
    }

    public SupportedCombinations(Context context, CamcorderProfileHelper cameraProfiles, Object cameraFactory, Set<String> availableCameraIds) throws CameraUnavailableException {
        Preconditions.checkNotNull(cameraProfiles);
        this.cameraProfiles = cameraProfiles;
        // cameraFactory is typed as Object; a CameraManagerCompat is used as is, and anything
        // else, null included, is replaced by one built from context.
        CameraManagerCompat cameraManager = cameraFactory instanceof CameraManagerCompat ? (CameraManagerCompat) cameraFactory : CameraManagerCompat.from(context);
        // A CameraUnavailableException raised while setting up any camera propagates out of the
        // constructor, so no partly built instance is returned.
        initCameras(context, cameraManager, availableCameraIds);
    }

    @Override
    public androidx.camera.core.impl.b getSurfaceConfig(String cameraId, int imageFormat, Size size) {
        SurfaceCombination cameraInfo = this.cameras.get(cameraId);
        if (cameraInfo != null) {
            return cameraInfo.getSurfaceConfig(imageFormat, size);
        }
        return null;
    }

    @Override
    public Map<UseCaseConfig<?>, Size> getSuggestedResolutions(String cameraId, List<AttachedSurfaceInfo> attachedSurfaces, List<UseCaseConfig<?>> newUseCases) {
        // An empty newUseCases list is rejected before the camera lookup.
        Preconditions.checkArgument(!newUseCases.isEmpty(), "No new use cases to be bound.");
        SurfaceCombination cameraInfo = this.cameras.get(cameraId);
        if (cameraInfo != null) {
            return cameraInfo.getSuggestedResolutions(attachedSurfaces, newUseCases);
        }
        throw new IllegalArgumentException("No such camera id in supported combination list: " + cameraId);
    }

    public final void initCameras(Context context, CameraManagerCompat cameraFactory, Set<String> availableCameraIds) throws CameraUnavailableException {
        Preconditions.checkNotNull(context);
        // An empty set leaves the map empty, so every later lookup misses.
        for (String cameraId : availableCameraIds) {
            this.cameras.put(cameraId, new SurfaceCombination(context, cameraId, cameraFactory, this.cameraProfiles));
        }
    }
}
