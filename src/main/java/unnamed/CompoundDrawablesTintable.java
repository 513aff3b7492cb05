package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

/**
 * Interface that views can implement to allow their tint of compound drawables to be set.
 */
public interface CompoundDrawablesTintable {
    /**
     * Implementations apply this tint to the view's compound drawables.
     */
    void setSupportCompoundDrawablesTintList(ColorStateList tint);

    void setSupportCompoundDrawablesTintMode(PorterDuff.Mode tintMode);
}
