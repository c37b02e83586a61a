/*
 * Logs a fixed debug line under tag myTag when a Play services task fails; the exception is only
 * null-checked, never logged.
 */
package app.reminder;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class GeofenceAddFailureListener implements OnFailureListener {
    /**
     * One shared stateless instance.
     */
    public static final GeofenceAddFailureListener INSTANCE = new GeofenceAddFailureListener();

    @Override
    public final void onFailure(@NotNull Exception it) {
        Intrinsics.checkNotNullParameter(it, "it");
        Log.d("myTag", "GEOFENCE ADDED FAIL &&&&&&&&&&&&&&&&");
    }
}
