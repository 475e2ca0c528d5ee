// Stand-in for Google Play services (its client binds only to the Play services app on a phone).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
