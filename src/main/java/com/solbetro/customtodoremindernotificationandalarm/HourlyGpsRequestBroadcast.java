package com.solbetro.customtodoremindernotificationandalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Starts a location ping each time the repeating alarm fires; the hourly cadence is set by whoever
 * schedules it.
 */
public final class HourlyGpsRequestBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("myTag", "HOURLY GPS REQUEST");
        context.startService(new Intent(context, PingLocationService.class));
    }
}
