// Stand-in for the fused location provider of the Play services app (absent under Robolectric):
// see README "Map renderer stand-in". It hands on the platform LocationManager's GPS and network
// fixes to the LocationCallback as LocationResults.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private static final Map<LocationCallback, LocationListener> LISTENERS = new HashMap<>();
    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newer of the GPS and network providers' last fixes, or null. */
    @SuppressLint("MissingPermission")
    public Task<Location> getLastLocation() {
        Location best = null;
        try {
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            }
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(best);
    }

    @SuppressLint("MissingPermission")
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        try {
            for (String provider : manager.getProviders(true)) {
                // Only the request's interval reaches the platform here; its priority and smallest
                // displacement are ignored, and only providers enabled at request time are used,
                // unlike Play services, which chooses and fuses sources by the request's priority.
                manager.requestLocationUpdates(provider, request.getInterval(), 0f, listener, looper);
            }
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
        synchronized (LISTENERS) {
            LISTENERS.put(callback, listener);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener;
        synchronized (LISTENERS) {
            listener = LISTENERS.remove(callback);
        }
        if (listener != null) manager.removeUpdates(listener);
        return Tasks.forResult(null);
    }
}
