/*
 * Static pass-throughs to android.view.Gravity: each method hands its arguments unchanged to
 * Gravity.apply, Gravity.applyDisplay or Gravity.getAbsoluteGravity, which place a w×h box inside
 * a container or display and write the result into outRect. applyGravity goes through
 * GravityApplier.applyInBounds instead of calling Gravity directly.
 */
package unnamed;

import android.graphics.Rect;
import android.view.Gravity;

public final class GravityUtils {
    public static void applyGravity(int gravity, int w, int h, Rect container, Rect outRect, int layoutDirection) {
        GravityApplier.applyInBounds(gravity, w, h, container, outRect, layoutDirection);
    }

    /**
     * Turns START/END bits into LEFT/RIGHT for the given layout direction.
     */
    public static int getAbsoluteGravity(int gravity, int layoutDirection) {
        return Gravity.getAbsoluteGravity(gravity, layoutDirection);
    }

    public static class GravityApplier {

        public static void applyWithMargins(int gravity, int w, int h, Rect container,
                                            int xMargin, int yMargin, Rect outRect, int layoutDirection) {
            // The margins shift the box away from the container edge that the gravity selects.
            Gravity.apply(gravity, w, h, container, xMargin, yMargin, outRect, layoutDirection);
        }

        public static void applyInBounds(int gravity, int w, int h, Rect container, Rect outRect,
                                         int layoutDirection) {
            Gravity.apply(gravity, w, h, container, outRect, layoutDirection);
        }

        public static void applyToDisplay(int gravity, Rect display, Rect outRect,
                                          int layoutDirection) {
            Gravity.applyDisplay(gravity, display, outRect, layoutDirection);
        }
    }
}
