/*
 * One shared instance that writes each message to the debug log under a fixed tag.
 */
package unnamed;

import android.util.Log;

/** The crash reporter's log. */
public final class CrashLog {
    public static final CrashLog INSTANCE = new CrashLog();

    public static CrashLog getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.d("FirebaseCrashlytics", message);
    }
}
