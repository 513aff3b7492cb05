/*
 * Looks up this service's own ServiceInfo together with its meta-data, in a way that still
 * succeeds when the component is disabled, and rejects any attempt to bind.
 */
package unnamed;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

/**
 * Service that cannot be bound; its ServiceInfo, with meta-data, is looked up even when the component is disabled.
 */
public final class DisabledService extends Service {


    public static ServiceInfo getServiceInfo2(Context context) throws PackageManager.NameNotFoundException {
        int flags = PackageManager.GET_META_DATA;
        // API 24 and later use MATCH_DISABLED_COMPONENTS and older releases use
        // GET_DISABLED_COMPONENTS. Either flag lets the lookup find a disabled component.
        flags |= Build.VERSION.SDK_INT >= 24 ? ServiceFlags.getFlags() : PackageManager.GET_DISABLED_COMPONENTS;
        return context.getPackageManager().getServiceInfo(new ComponentName(context, DisabledService.class), flags);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Any bind that reaches here fails with UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    public static class ServiceFlags {
        public static int getFlags() {
            return PackageManager.MATCH_DISABLED_COMPONENTS;
        }
    }
}
