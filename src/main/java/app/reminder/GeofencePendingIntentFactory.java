/*
 * Builds a broadcast PendingIntent aimed at GeofenceBroadcastReceiver through the stored context
 * each time it is invoked, as a no-argument Kotlin function.
 */
package app.reminder;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.solbetro.customtodoremindernotificationandalarm.GeofenceBroadcastReceiver;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class GeofencePendingIntentFactory extends Lambda<PendingIntent> implements Function0<PendingIntent> {
    public final Context service;

    @Override
    public final PendingIntent invoke() {
        // An explicit intent that names the receiver class, so the broadcast goes only to that
        // component.
        Intent intent = new Intent(service, GeofenceBroadcastReceiver.class);
        // Request code 0 and the same Intent give back the same PendingIntent each time.
        return PendingIntent.getBroadcast(service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public GeofencePendingIntentFactory(Context service) {
        // Arity 0, matching Function0.
        super(0);
        this.service = service;
    }
}
