/*
 * Turns a FontResult into a callback posted to the given Handler. A successful result delivers its
 * typeface to onSuccess; any other result delivers its result code to onError. Both notify methods
 * only post a Runnable, so the callback runs later on the handler's thread, never inside onResult
 * itself.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Handler;

public class TypefaceResultDispatcher {

    public final FontCallback callback;
    public final Handler handler;

    public TypefaceResultDispatcher(FontCallback callback, Handler handler) {
        this.callback = callback;
        this.handler = handler;
    }

    public void onResult(FontResult fontResult) {
        // Exactly one of the two notifications is posted for each result, chosen only by
        // isSuccess.
        if (fontResult.isSuccess()) {
            this.notifySuccess(fontResult.typeface);
        } else {
            this.notifyError(fontResult.resultCode);
        }
    }

    public final void notifyError(int errorCode) {
        FontCallback callback = this.callback;
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(errorCode);
            }
        });
    }

    public final void notifySuccess(Typeface typeface) {
        FontCallback callback = this.callback;
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(typeface);
            }
        });
    }
}
