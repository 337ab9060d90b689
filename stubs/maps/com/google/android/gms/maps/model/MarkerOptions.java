/*
 * Stand-in for Google Maps (com.google.android.gms.maps.model), whose only served build is on androidx. A marker's settings; the map lists its title and position.
 */
package com.google.android.gms.maps.model;

public class MarkerOptions {

    public LatLng position;
    public String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
