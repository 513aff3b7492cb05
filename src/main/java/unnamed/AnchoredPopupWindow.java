/*
 * Extends the platform popup so it can be drawn over its anchor. The constructor reads
 * overlapAnchor and the popup background from styled attributes through init. applyOverlapAnchor
 * either keeps the choice in overlapAnchor, when ANCHOR_FIX_SUPPORTED is true, or passes it to
 * PopupWindowCompat. The two showAsDropDown overrides and update read overlapAnchor only under
 * that same flag.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;
import androidx.appcompat.R.styleable;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.widget.PopupWindowCompat;

/**
 * {@link PopupWindow} that can be shown overlapping its anchor view.
 */
public class AnchoredPopupWindow extends PopupWindow {
    /**
     * Set to false in the static block. With false, applyOverlapAnchor goes to PopupWindowCompat
     * and the offset overrides leave yoff as given.
     */
    public static final boolean ANCHOR_FIX_SUPPORTED;
    public boolean overlapAnchor;

    public AnchoredPopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    public final void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TintTypedArray attributes = TintTypedArray.obtainStyledAttributes(context, attrs, styleable.PopupWindow, defStyleAttr,
                defStyleRes);
        if (attributes.hasValue(styleable.PopupWindow_overlapAnchor)) {
            this.applyOverlapAnchor(attributes.getBoolean(styleable.PopupWindow_overlapAnchor, false));
        }

        this.setBackgroundDrawable(attributes.getDrawable(styleable.PopupWindow_android_popupBackground));
        // Recycled only after every read above.
        attributes.recycle();
    }

    public final void applyOverlapAnchor(boolean p_overlapAnchor) {
        if (ANCHOR_FIX_SUPPORTED) this.overlapAnchor = p_overlapAnchor;
        else PopupWindowCompat.setOverlapAnchor(this, p_overlapAnchor);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        if (ANCHOR_FIX_SUPPORTED && this.overlapAnchor) {
            // Moves the popup up by the anchor's height so its top lines up with the anchor's top
            // instead of its bottom: for a 48-pixel anchor and yoff 10, the popup is shown with
            // yoff -38.
            yoff -= anchor.getHeight();
        }

        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        if (ANCHOR_FIX_SUPPORTED && this.overlapAnchor) {
            yoff -= anchor.getHeight();
        }

        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    public void update(View anchor, int xoff, int yoff, int width, int height) {
        if (ANCHOR_FIX_SUPPORTED && this.overlapAnchor) {
            yoff -= anchor.getHeight();
        }

        super.update(anchor, xoff, yoff, width, height);
    }

    static {
        ANCHOR_FIX_SUPPORTED = false;
    }
}
