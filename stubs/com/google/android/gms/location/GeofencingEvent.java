// Stand-in for Google Play services' GeofencingEvent: reads back the transition, the triggering fence
// ids and the position that the stand-in GeofencingClient put into the fence's PendingIntent. An
// intent that did not come from it reads as an error.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {
    static final String TRANSITION = "com.google.android.gms.location.stand_in.TRANSITION";
    static final String REQUEST_IDS = "com.google.android.gms.location.stand_in.REQUEST_IDS";
    static final String LOCATION = "com.google.android.gms.location.stand_in.LOCATION";

    private final Intent intent;

    private GeofencingEvent(Intent intent) {
        this.intent = intent;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return !intent.hasExtra(TRANSITION);
    }

    public int getGeofenceTransition() {
        return intent.getIntExtra(TRANSITION, -1);
    }

    public List<Geofence> getTriggeringGeofences() {
        List<Geofence> geofences = new ArrayList<>();
        ArrayList<String> ids = intent.getStringArrayListExtra(REQUEST_IDS);
        if (ids != null) {
            for (String id : ids) {
                geofences.add(new Geofence.Builder().setRequestId(id).build());
            }
        }
        return geofences;
    }

    public Location getTriggeringLocation() {
        return intent.getParcelableExtra(LOCATION);
    }
}
