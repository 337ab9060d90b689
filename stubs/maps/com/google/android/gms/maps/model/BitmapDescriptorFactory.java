/*
 * Stand-in for Google Maps (com.google.android.gms.maps.model), whose only served build is on androidx. Gives the default marker icon.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor defaultMarker() {
        return new BitmapDescriptor();
    }
}
