// Stand-in for Google Play services (its client binds only to the Play services app on a phone).
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {

    public static final Object API = new Object();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    /** Hands requests on to Android's LocationManager. */
    public static class FusedLocationProviderApi {

        /**
         * Returns nothing and skips any check that the client is connected. The Play services call
         * returns a PendingResult and throws IllegalStateException when the client is not yet
         * connected.
         */
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            Context context = client.getContext();
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("ACCESS_FINE_LOCATION is not granted");
            }
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            android.location.LocationListener relay = listener::onLocationChanged;
            manager.requestLocationUpdates(request.priority == LocationRequest.PRIORITY_LOW_POWER
                    ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER, 0, 0, relay, Looper.getMainLooper());
            client.whenDisconnected(() -> manager.removeUpdates(relay));
        }
    }
}
