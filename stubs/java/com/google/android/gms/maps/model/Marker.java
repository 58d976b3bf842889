// Stand-in for Google Maps' Marker (a pin added to the stand-in GoogleMap). Google Maps cannot be
// had here; showing the info window asks the map to put the window on its surface.
package com.google.android.gms.maps.model;

public final class Marker {

    /** The map side of a marker: shows its info window. */
    public interface Host {
        void showInfoWindow(Marker marker);
    }

    private final Host host;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;

    public Marker(Host host, MarkerOptions options) {
        this.host = host;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }
}
