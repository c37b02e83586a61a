// Stand-in for the Google Maps SDK's Marker: a marker placed on a map, at the position its options had then.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;

    public Marker(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}
