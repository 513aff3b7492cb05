/*
 * Applies check-mark drawable and tint settings to a CheckedTextView. loadFromAttributes reads the
 * check mark, tint and tint mode from XML. The tint setters record their values together with
 * hasTint or hasTintMode and reapply them at once through applyCheckMarkTint, which
 * onCheckedChange also runs. The has-flags stop a tint that was never set from overwriting the
 * drawable's own tint.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import androidx.appcompat.R.styleable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.CheckedTextViewCompat;

public class CheckedTextViewHelper {
    /**
     * Used only once hasTint is set; a null list that was set explicitly still counts as set.
     */
    public ColorStateList checkMarkTintList = null;
    public PorterDuff.Mode checkMarkTintMode = null;
    public boolean hasTint = false;
    public boolean hasTintMode = false;
    /**
     * Toggled by onCheckedChange so that the tint is applied on alternate calls only.
     */
    public boolean skipNextUpdate;
    public final CheckedTextView view;

    public CheckedTextViewHelper(CheckedTextView view) {
        this.view = view;
    }

    public void applyCheckMarkTint() {
        Drawable checkMarkDrawable = CheckedTextViewCompat.getCheckMarkDrawable(this.view);
        if (checkMarkDrawable != null && (this.hasTint || this.hasTintMode)) {
            // Wrapping and mutating gives this view its own drawable state, so tinting does not
            // spill into other drawables loaded from the same resource.
            checkMarkDrawable = DrawableCompat.wrap(checkMarkDrawable).mutate();
            if (this.hasTint) {
                DrawableCompat.setTintList(checkMarkDrawable, this.checkMarkTintList);
            }

            if (this.hasTintMode) {
                DrawableCompat.setTintMode(checkMarkDrawable, this.checkMarkTintMode);
            }

            // A tint list picks its color from the state, so the fresh drawable gets the view's
            // current state before it is set.
            if (checkMarkDrawable.isStateful()) {
                checkMarkDrawable.setState(this.view.getDrawableState());
            }

            this.view.setCheckMarkDrawable(checkMarkDrawable);
        }

    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        Context context = this.view.getContext();
        int[] styleableAttrs = styleable.CheckedTextView;
        TintTypedArray attributes = TintTypedArray.obtainStyledAttributes(context, attrs, styleableAttrs, defStyleAttr, 0);
        View targetView = this.view;
        ViewCompat.saveAttributeDataForStyleable(targetView, targetView.getContext(), styleableAttrs, attrs, attributes.getWrappedTypeArray(), defStyleAttr, 0);

        try {
            boolean checkMarkSet;
            // The compat attribute is tried first. A missing resource (NotFoundException) or a
            // zero ID counts as not set.
            if (attributes.hasValue(styleable.CheckedTextView_checkMarkCompat)) {
                int resourceId = attributes.getResourceId(styleable.CheckedTextView_checkMarkCompat, 0);
                if (resourceId != 0) {
                    try {
                        this.view.setCheckMarkDrawable(AppCompatResources.getDrawable(this.view.getContext(), resourceId));
                        checkMarkSet = true;
                    } catch (Resources.NotFoundException e) {
                        checkMarkSet = false;
                    }
                } else {
                    checkMarkSet = false;
                }
            } else {
                checkMarkSet = false;
            }

            // fall back to the platform attribute when the compat one gave no drawable
            if (!checkMarkSet && attributes.hasValue(styleable.CheckedTextView_android_checkMark)) {
                int resourceId = attributes.getResourceId(styleable.CheckedTextView_android_checkMark, 0);
                if (resourceId != 0) {
                    this.view.setCheckMarkDrawable(AppCompatResources.getDrawable(this.view.getContext(), resourceId));
                }
            }

            if (attributes.hasValue(styleable.CheckedTextView_checkMarkTint)) {
                CheckedTextViewCompat.setCheckMarkTintList(this.view, attributes.getColorStateList(styleable.CheckedTextView_checkMarkTint));
            }

            if (attributes.hasValue(styleable.CheckedTextView_checkMarkTintMode)) {
                CheckedTextViewCompat.setCheckMarkTintMode(this.view, DrawableUtils.parseTintMode(attributes.getInt(styleable.CheckedTextView_checkMarkTintMode, -1), null));
            }
        } finally {
            // In finally, so the typed array is recycled even when a drawable lookup throws.
            attributes.recycle();
        }

    }

    public void onCheckedChange() {
        // On the first call this sets the flag and reapplies the tint; on the next call it only
        // clears the flag. Of calls 1, 2 and 3, only 1 and 3 reapply.
        if (this.skipNextUpdate) {
            this.skipNextUpdate = false;
        } else {
            this.skipNextUpdate = true;
            this.applyCheckMarkTint();
        }

    }

    /**
     * Each setter reapplies at once. With no check-mark drawable yet, the value is only stored and
     * is used on a later apply.
     */
    public void setCheckMarkTintList(ColorStateList tintList) {
        this.checkMarkTintList = tintList;
        this.hasTint = true;
        this.applyCheckMarkTint();
    }

    public void setCheckMarkTintMode(PorterDuff.Mode tintMode) {
        this.checkMarkTintMode = tintMode;
        this.hasTintMode = true;
        this.applyCheckMarkTint();
    }

    public ColorStateList getCheckMarkTintList() {
        return this.checkMarkTintList;
    }

    public PorterDuff.Mode getCheckMarkTintMode() {
        return this.checkMarkTintMode;
    }
}
