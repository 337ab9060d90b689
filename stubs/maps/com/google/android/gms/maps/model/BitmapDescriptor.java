/*
 * Stand-in for Google Maps (com.google.android.gms.maps.model), whose only served build is on androidx. A marker icon.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
}
