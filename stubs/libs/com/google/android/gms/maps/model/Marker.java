// Stand-in for Google Maps (play-services-maps): a marker kept by the stand-in GoogleMap; nothing is drawn.
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;
    private final String title;
    private BitmapDescriptor icon;
    private Object tag;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
        title = options.getTitle();
        icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    // No caller sets a snippet.
    public String getSnippet() {
        return null;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    // There is no info window to draw.
    public void showInfoWindow() {
    }
}
