/*
 * Lazily creates one shared Handler on the main looper, using double-checked locking on a volatile
 * field so it is created at most once.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class MainHandlerProvider {

  public static volatile Handler handler;

  public static Handler getHandler() {
    if (handler != null) {
      return handler;
    }
    synchronized (MainHandlerProvider.class) {
      if (handler == null) {
        handler = HandlerFactory.create(Looper.getMainLooper());
      }
    }
    return handler;
  }
}
