// Stand-in for Google Maps' OnMapReadyCallback (called once the map can be used). Google Maps
// cannot be had here.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
