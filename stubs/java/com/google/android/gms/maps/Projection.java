// Stand-in for Google Maps' Projection: the part of the world the map shows, worked out from the
// camera and the map's size in dp with the Web Mercator tiling (256 dp world at zoom 0, twice as
// wide per zoom level). Google Maps cannot be had here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final CameraPosition camera;
    private final double widthDp;
    private final double heightDp;

    Projection(CameraPosition camera, double widthDp, double heightDp) {
        this.camera = camera;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    /**
     * Tilt and bearing play no part here, as this stub's camera has neither; in Google Maps the
     * region turns and tilts with them.
     */
    public VisibleRegion getVisibleRegion() {
        double world = 256 * Math.pow(2, camera.zoom);
        double x = (camera.target.longitude + 180) / 360 * world;
        double lat = Math.toRadians(camera.target.latitude);
        double y = (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * world;
        double left = x - widthDp / 2, right = x + widthDp / 2;
        double top = y - heightDp / 2, bottom = y + heightDp / 2;
        return new VisibleRegion(point(left, bottom, world), point(right, bottom, world),
                point(left, top, world), point(right, top, world));
    }

    private static LatLng point(double x, double y, double world) {
        double lng = x / world * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
        return new LatLng(lat, lng);
    }
}
