package unnamed;

import android.graphics.Typeface;

/** Told the outcome of a font request ({@link TypefaceResultDispatcher}). */
public interface FontCallback {
    void onSuccess(Typeface typeface);

    void onError(int errorCode);
}
