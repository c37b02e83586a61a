package com.solbetro.customtodoremindernotificationandalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Any screen, wifi or bluetooth broadcast, or one with no action, ends in starting
 * PingLocationService; the switch only affects logging.
 */
public final class GpsUpdateReceiver extends BroadcastReceiver {
    public Context context;

    /**
     * Uses the context stored by onReceive, so it must not run before onReceive has set it.
     */
    public final void startPingService() {
        Intent intent = new Intent(this.context, PingLocationService.class);
        this.context.startService(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent)  {
        this.context = context;
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case "android.intent.action.SCREEN_OFF":
                    break;
                case "android.intent.action.SCREEN_ON":
                    break;
                case "android.net.wifi.STATE_CHANGE":
                    Log.d("myTag", "wifi network");
                    break;
                case "android.bluetooth.device.action.ACL_CONNECTED":
                    Log.d("myTag", "acl connect");
                    break;
                case "android.bluetooth.device.action.ACL_DISCONNECTED":
                    Log.d("myTag", "acl disconnect");
                    break;
                default:
                    Log.d("myTag", "else receiver");
                    break;
            }
        } else {
            Log.d("myTag", "else receiver");
        }
        this.startPingService();
    }
}
