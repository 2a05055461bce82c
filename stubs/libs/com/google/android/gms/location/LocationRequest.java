// Stand-in for Google Play services location: a request for updates (the stand-in passes on every fix).
package com.google.android.gms.location;

public final class LocationRequest {

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }
}
