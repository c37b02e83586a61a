// Stand-in for Google Play services' Geofence: a circle around a point, named by a request id, that
// reports entering and/or leaving it.
package com.google.android.gms.location;

public final class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final int GEOFENCE_TRANSITION_DWELL = 4;
    public static final long NEVER_EXPIRE = -1L;

    private final String requestId;
    final int transitionTypes;
    final double latitude;
    final double longitude;
    final float radius;

    Geofence(String requestId, int transitionTypes, double latitude, double longitude, float radius) {
        this.requestId = requestId;
        this.transitionTypes = transitionTypes;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public String getRequestId() {
        return requestId;
    }

    public static final class Builder {
        private String requestId;
        private int transitionTypes;
        private double latitude;
        private double longitude;
        private float radius;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        /** The stand-in keeps every fence until it is removed, as NEVER_EXPIRE asks. */
        public Builder setExpirationDuration(long durationMillis) {
            return this;
        }

        /** The stand-in reports a transition as soon as a position is reported. */
        public Builder setNotificationResponsiveness(int responsivenessMillis) {
            return this;
        }

        public Geofence build() {
            return new Geofence(requestId, transitionTypes, latitude, longitude, radius);
        }
    }
}
