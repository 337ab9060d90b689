/*
 * Stand-in for Google Maps (com.google.android.gms.maps), whose only served build is on androidx. The callback that receives the map.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
