// Stand-in for Google Maps' CameraPosition (the point the map looks at and its zoom level).
// Google Maps cannot be had here.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    /**
     * Google Maps' constructor also takes tilt and bearing.
     */
    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
