/*
 * Back-gesture animation helper for a bottom container view that reads two maximum scale
 * distances, one horizontal and one vertical, from the view's resources when it is constructed.
 */
package unnamed;

import android.content.res.Resources;
import android.view.View;

public class BackProgressBottomContainerHelper extends BackAnimationHelper<View> {

    public final float maxScaleXDistance;

    public final float maxScaleYDistance;

    public BackProgressBottomContainerHelper(View view) {
        super(view);
        Resources resources = view.getResources();
        // Resources.getDimension returns the value already converted to pixels for the current
        // display, as a float.
        this.maxScaleXDistance = resources.getDimension(MaterialDimens.m3_back_progress_bottom_container_max_scale_x_distance);
        this.maxScaleYDistance = resources.getDimension(MaterialDimens.m3_back_progress_bottom_container_max_scale_y_distance);
    }
}
