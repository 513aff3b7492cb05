// Stand-in for Google's map renderer, which lives in the Play services app (absent under
// Robolectric): see README "Map renderer stand-in". The in-memory renderer needs no start-up.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {}

    /** Always succeeds (0 = ConnectionResult.SUCCESS). */
    public static synchronized int initialize(Context context) {
        return 0;
    }
}
