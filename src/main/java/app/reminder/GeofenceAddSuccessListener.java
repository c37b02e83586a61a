/*
 * Logs a fixed debug line under tag myTag when a Play services task with a Void result succeeds;
 * the result is ignored.
 */
package app.reminder;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;

public final class GeofenceAddSuccessListener<TResult> implements OnSuccessListener<Void> {
    public static final GeofenceAddSuccessListener INSTANCE = new GeofenceAddSuccessListener();

    @Override
    public final void onSuccess(Void it) {

        Log.d("myTag", "GEOFENCE ADDED SUCCESS ****************");

    }
}
