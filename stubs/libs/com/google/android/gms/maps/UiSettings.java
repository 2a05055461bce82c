// Stand-in for Google Maps (play-services-maps): the map's control switches, kept and never drawn.
package com.google.android.gms.maps;

/**
 * Only stores the four switches; nothing reads them back and no map control is shown or hidden.
 */
public final class UiSettings {

    private boolean mapToolbarEnabled;
    private boolean compassEnabled;
    private boolean zoomControlsEnabled;
    private boolean myLocationButtonEnabled;

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
