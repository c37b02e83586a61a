package com.solbetro.customtodoremindernotificationandalarm;

import app.reminder.ReminderDao;
import app.reminder.ReminderDatabase;
import app.reminder.ReminderListLoader;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;

import kotlinx.coroutines.CoroutineScope;

import androidx.room.RoomSQLiteQuery;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

/**
 * Reacts to Play Services geofence transitions and forwards the triggering reminder ids to
 * ReminderService.
 */
public final class GeofenceBroadcastReceiver extends BroadcastReceiver {
    public final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain());
    public Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("myTag", "TRIGGERED **********************");
        this.context = context;
        RoomSQLiteQuery stmt;
        ReminderRoomDatabase db = ReminderRoomDatabase.Companion.getDatabase(context, scope);
        ReminderDao reminderDao = db.reminderDao();
        ReminderDatabase reminderDaoImpl = (ReminderDatabase)reminderDao;
        // Registers a table observer query on reminder_table; it runs before the geofence event is
        // read, so it happens even when the event has an error.
        stmt = RoomSQLiteQuery.acquire("SELECT * from reminder_table ORDER BY id ASC",0);
        reminderDaoImpl.database.getInvalidationTracker().createLiveData(new String[] { "reminder_table" },false,
                new ReminderListLoader(reminderDaoImpl,stmt));

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        // On an error the event carries no transitions or geofences, so nothing further is read.
        if(geofencingEvent.hasError()) {
            Log.e("myTag","Geofence error receiver");
            return;
        }

        int transition = geofencingEvent.getGeofenceTransition();
        List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
        Location triggeringLocation = geofencingEvent.getTriggeringLocation();

        ArrayList<String> list = new ArrayList<>();
        ArrayList<Long> idList = new ArrayList<>();
        for(Geofence geofence : triggeringGeofences) {
            list.add(geofence.getRequestId());
            // Request ids are assumed to be numeric reminder ids; a non-numeric id throws
            // NumberFormatException here.
            idList.add(Long.valueOf(geofence.getRequestId()));
        }

        GeofencingClient geofencingClient = LocationServices.getGeofencingClient(context);
        // Triggered fences are removed so each fires once; the service gets the ids to act on or
        // re-register them.
        geofencingClient.removeGeofences(list);

        Log.d("myTag","Geofence RECEIVER");


        switch(transition) {
            case Geofence.GEOFENCE_TRANSITION_ENTER: {
                break;
            }
            case Geofence.GEOFENCE_TRANSITION_EXIT: {
                break;
            }
            default: Log.e("myTag","error");
        }

        // Only enter and exit reach the service; dwell or unknown transitions are logged and
        // dropped, so the DWELL case below never matches.
        if (transition == Geofence.GEOFENCE_TRANSITION_ENTER || transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            StringBuilder geofenceDetail = new StringBuilder();

            switch (transition) {
                case Geofence.GEOFENCE_TRANSITION_ENTER: {
                    geofenceDetail.append(": ENTER");
                    break;
                }
                case Geofence.GEOFENCE_TRANSITION_DWELL: {
                    geofenceDetail.append(": DWELL");
                    break;
                }
                case Geofence.GEOFENCE_TRANSITION_EXIT: {
                    geofenceDetail.append(": EXIT");
                    break;
                }
                default: geofenceDetail.append("");
            }

            // Builds a log line such as ": ENTER*12**15*" for ids 12 and 15.
            for(Geofence geofence : triggeringGeofences) {
                geofenceDetail.append("*");
                geofenceDetail.append(geofence.getRequestId());
                geofenceDetail.append("*");
            }

            Log.d("myTag","Transition details: " + geofenceDetail);

            Intent serviceIntent = new Intent(this.context, ReminderService.class);
            Bundle bundle = new Bundle();
            bundle.putString("serviceCommand", "geofence");
            bundle.putLongArray("idListGeofence",CollectionsKt.toLongArray(idList));
            serviceIntent.putExtras(bundle);

            // As in BootReceiver, a foreground start from API 26, since the app may be in the
            // background; ReminderService goes foreground at once.
            ContextCompat.startForegroundService(context, serviceIntent);
        }


    }
}
