// Stand-in for Google Maps' BitmapDescriptor (a marker picture: a drawable resource or a hue of
// the default pin). Google Maps cannot be had here.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;
    final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }
}
