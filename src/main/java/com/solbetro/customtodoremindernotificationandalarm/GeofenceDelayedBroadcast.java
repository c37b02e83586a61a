package com.solbetro.customtodoremindernotificationandalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import androidx.core.content.ContextCompat;

/**
 * Fired by a delayed alarm for one reminder and asks ReminderService to handle that single
 * geofence.
 */
public final class GeofenceDelayedBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // A missing "reminderId" reads as 0, which is still forwarded.
            long reminderId = bundle.getLong("reminderId");

            Log.d("myTag","################################");
            Log.d("myTag","Geofence delay hit : " + reminderId);
            Log.d("myTag","################################");

            Intent serviceIntent = new Intent(context, ReminderService.class);
            // A fresh bundle is sent so only the command and id pass on, not the incoming extras.
            bundle = new Bundle();
            bundle.putString("serviceCommand", "singleGeofence");
            bundle.putLong("reminderId", reminderId);
            serviceIntent.putExtras(bundle);
            // A foreground start from API 26, as the app may be in the background when the alarm fires.
            ContextCompat.startForegroundService(context, serviceIntent);
        }
    }
}
