package unnamed;

import android.content.Context;

public final class ContextUtils {
    /** The application's context, so a process-wide object keeps no activity alive. */
    public static Context getContext(Context context) {
        Context application = context.getApplicationContext();
        return application != null ? application : context;
    }
}
