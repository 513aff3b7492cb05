/*
 * Binder interface that signals readiness and delivers a success Bundle, each along with a result
 * callback.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;

public interface ResultCallbackService extends IInterface {
    void notifyReady(ResultCallback2 resultCallback2);

    void onSuccess(Bundle bundle, ResultCallback2 resultCallback2);
}
