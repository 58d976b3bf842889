// Stand-in for Google Maps' CameraUpdate (a move of the map's camera). Google Maps cannot be had
// here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
