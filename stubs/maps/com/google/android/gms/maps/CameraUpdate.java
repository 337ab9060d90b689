/*
 * Stand-in for Google Maps (com.google.android.gms.maps), whose only served build is on androidx. A camera move to a point.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {

    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
