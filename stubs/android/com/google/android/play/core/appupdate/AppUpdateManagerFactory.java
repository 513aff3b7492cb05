/*
 * Stand-in for Play Core's AppUpdateManagerFactory: the Play Store that serves in-app updates is a host
 * absent here, so the app gets the library's own FakeAppUpdateManager (one per app) in place of the
 * store's manager. It has no update unless a test's own call makes one available (setUpdateAvailable),
 * and the test then plays the store's side of the flow (userAcceptsUpdate, downloadCompletes, ...).
 */
package com.google.android.play.core.appupdate;

import android.content.Context;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

public final class AppUpdateManagerFactory {
    private static FakeAppUpdateManager store;
    private static Context app;

    private AppUpdateManagerFactory() {
    }

    public static synchronized AppUpdateManager create(Context context) {
        if (store == null || app != context.getApplicationContext()) {
            app = context.getApplicationContext();
            store = new FakeAppUpdateManager(app);
        }
        return store;
    }
}
