package unnamed;

import android.graphics.Typeface;

/** A font request's outcome: the typeface, or a result code other than 0 on failure. */
public final class FontResult {
    public final Typeface typeface;
    public final int resultCode;

    public FontResult(Typeface typeface, int resultCode) {
        this.typeface = typeface;
        this.resultCode = resultCode;
    }

    public boolean isSuccess() {
        return resultCode == 0;
    }
}
