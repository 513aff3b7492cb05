/*
 * Copies two Material library dimension resource ids into constants of this package, so code here
 * can read them without naming the library's R class.
 */
package unnamed;

/** Material's dimensions that {@link BackProgressBottomContainerHelper} reads. */
public final class MaterialDimens {
    public static final int m3_back_progress_bottom_container_max_scale_x_distance =
            com.google.android.material.R.dimen.m3_back_progress_bottom_container_max_scale_x_distance;
    public static final int m3_back_progress_bottom_container_max_scale_y_distance =
            com.google.android.material.R.dimen.m3_back_progress_bottom_container_max_scale_y_distance;
}
