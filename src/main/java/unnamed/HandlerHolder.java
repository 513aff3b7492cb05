package unnamed;

import android.os.Handler;
import android.os.Looper;

/** The shared handler on the main thread ({@link ListenerBroadcastReceiver}). */
public final class HandlerHolder {
    public static final HandlerHolder INSTANCE = new HandlerHolder();
    public final Handler handler = new Handler(Looper.getMainLooper());

    public static HandlerHolder getInstance() {
        return INSTANCE;
    }

    public Handler getHandler() {
        return handler;
    }
}
