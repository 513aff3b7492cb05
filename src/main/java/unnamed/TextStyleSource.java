/*
 * Declares the text styling values an implementer exposes, such as typeface, hint, colors, length
 * limit and gravity, plus text size and reset actions.
 */
package unnamed;

import android.graphics.Typeface;

public interface TextStyleSource {
    Typeface getTypeface();

    StyleValue getHint();

    boolean isBold();

    boolean isEnabled();

    StyleValue getStartColor();

    StyleValue getEndColor();

    void setTextSize(float textSize);

    int getGravity();

    int getLineCount();

    StyleValue getMaxLength();

    int getPaddingEnd();

    void reset();
}
