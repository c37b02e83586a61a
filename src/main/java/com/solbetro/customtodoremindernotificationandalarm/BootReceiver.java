package com.solbetro.customtodoremindernotificationandalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

/**
 * Handles both boot and timezone changes the same way, by asking ReminderService to "reinstate";
 * the two actions are checked separately but only one can match a given intent.
 */
public final class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
            // MainActivity reads this on its next resume and registers the location reminders' geofences again.
            context.getSharedPreferences("PreferenceFile", Context.MODE_PRIVATE).edit().putBoolean("rebootOccurred", true).commit();
            Intent serviceIntent = new Intent(context, ReminderService.class);
            Bundle bundle = new Bundle();
            bundle.putString("serviceCommand", "reinstate");
            serviceIntent.putExtras(bundle);
            serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // From API 26 a background receiver must use startForegroundService, and the service
            // is then expected to go foreground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        }
        if ("android.intent.action.TIMEZONE_CHANGED".equals(intent.getAction())) {
            Intent serviceIntent = new Intent(context, ReminderService.class);
            Bundle bundle = new Bundle();
            bundle.putString("serviceCommand", "reinstate");
            serviceIntent.putExtras(bundle);
            serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        }
    }
}
