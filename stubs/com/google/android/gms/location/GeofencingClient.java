// Stand-in for Google Play services' GeofencingClient: keeps each app's registered fences in memory
// with their PendingIntents. There is no location provider: a test reports the device's position
// (reportPositionForTest), and every fence whose circle that position enters or leaves, and that
// watches that transition, has its PendingIntent sent with the extras GeofencingEvent.fromIntent reads.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class GeofencingClient {

    /** One added fence, and whether the device was last seen inside it (null: not known yet). */
    private static final class Registration {
        final Geofence geofence;
        final PendingIntent pendingIntent;
        final int initialTrigger;
        Boolean inside;

        Registration(Geofence geofence, PendingIntent pendingIntent, int initialTrigger) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.initialTrigger = initialTrigger;
        }
    }

    /** An app's fences and the device's last reported position. */
    private static final class Device {
        final List<Registration> registrations = new ArrayList<>();
        Location position;
    }

    private static final Map<Context, Device> DEVICES = new WeakHashMap<>();

    private final Context context;

    GeofencingClient(Context context) {
        this.context = context.getApplicationContext();
    }

    private static synchronized Device device(Context app) {
        Device device = DEVICES.get(app);
        if (device == null) {
            device = new Device();
            DEVICES.put(app, device);
        }
        return device;
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        List<Registration> added = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (Geofence geofence : request.geofences) {
            added.add(new Registration(geofence, pendingIntent, request.initialTrigger));
            ids.add(geofence.getRequestId());
        }
        Device device = device(context);
        Location position;
        synchronized (GeofencingClient.class) {
            // A fence added again under the same request id replaces the old one.
            remove(device, ids);
            device.registrations.addAll(added);
            position = device.position;
        }
        if (position != null) {
            update(context, added, position);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        synchronized (GeofencingClient.class) {
            remove(device(context), requestIds);
        }
        return Tasks.forResult(null);
    }

    private static void remove(Device device, List<String> requestIds) {
        Iterator<Registration> iterator = device.registrations.iterator();
        while (iterator.hasNext()) {
            if (requestIds.contains(iterator.next().geofence.getRequestId())) {
                iterator.remove();
            }
        }
    }

    /** Test only: the device of the app of this context is now at this position. */
    public static void reportPositionForTest(Context context, double latitude, double longitude) {
        Context app = context.getApplicationContext();
        Location position = new Location("stand-in");
        position.setLatitude(latitude);
        position.setLongitude(longitude);
        Device device = device(app);
        List<Registration> registrations;
        synchronized (GeofencingClient.class) {
            device.position = position;
            registrations = new ArrayList<>(device.registrations);
        }
        update(app, registrations, position);
    }

    /**
     * Compares each fence's inside/outside state with the position: a change reports ENTER or EXIT
     * when the fence watches it; the first known state reports what the request's initial trigger
     * asks for. The ids triggering one transition are sent together to each PendingIntent.
     */
    private static void update(Context app, List<Registration> registrations, Location position) {
        Map<PendingIntent, ArrayList<String>> entered = new LinkedHashMap<>();
        Map<PendingIntent, ArrayList<String>> exited = new LinkedHashMap<>();
        for (Registration registration : registrations) {
            Geofence geofence = registration.geofence;
            float[] distance = new float[1];
            Location.distanceBetween(geofence.latitude, geofence.longitude,
                    position.getLatitude(), position.getLongitude(), distance);
            boolean inside = distance[0] <= geofence.radius;
            int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            int wanted = registration.inside == null ? registration.initialTrigger
                    : registration.inside == inside ? 0 : transition;
            registration.inside = inside;
            if ((wanted & geofence.transitionTypes & transition) != 0) {
                Map<PendingIntent, ArrayList<String>> ids = inside ? entered : exited;
                if (!ids.containsKey(registration.pendingIntent)) {
                    ids.put(registration.pendingIntent, new ArrayList<>());
                }
                ids.get(registration.pendingIntent).add(geofence.getRequestId());
            }
        }
        send(app, entered, Geofence.GEOFENCE_TRANSITION_ENTER, position);
        send(app, exited, Geofence.GEOFENCE_TRANSITION_EXIT, position);
    }

    private static void send(Context app, Map<PendingIntent, ArrayList<String>> ids, int transition, Location position) {
        for (Map.Entry<PendingIntent, ArrayList<String>> entry : ids.entrySet()) {
            Intent event = new Intent()
                    .putExtra(GeofencingEvent.TRANSITION, transition)
                    .putStringArrayListExtra(GeofencingEvent.REQUEST_IDS, entry.getValue())
                    .putExtra(GeofencingEvent.LOCATION, position);
            try {
                entry.getKey().send(app, 0, event);
            } catch (PendingIntent.CanceledException e) {
                // A cancelled PendingIntent can no longer be told of anything, so its fences go.
                synchronized (GeofencingClient.class) {
                    remove(device(app), entry.getValue());
                }
            }
        }
    }
}
