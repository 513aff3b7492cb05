package unnamed;

import android.content.Context;

/** Hands the context to a {@link Client}. */
public final class ContextModule {
    public final Context context;

    public ContextModule(Context context) {
        this.context = context;
    }
}
