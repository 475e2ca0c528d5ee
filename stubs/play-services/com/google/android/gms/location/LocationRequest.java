// Stand-in for Google Play services (its client binds only to the Play services app on a phone).
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_LOW_POWER = 104;

    int priority;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        // Accepts any value, while the real setPriority throws IllegalArgumentException for
        // unknown priorities.
        this.priority = priority;
        return this;
    }
}
