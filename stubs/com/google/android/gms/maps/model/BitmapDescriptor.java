// Stand-in for the Google Maps SDK's BitmapDescriptor: a marker image, which the stand-in never draws.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
