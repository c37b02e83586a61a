package com.solbetro.customtodoremindernotificationandalarm

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import app.reminder.GeofenceAddFailureListener
import app.reminder.GeofenceAddSuccessListener
import app.reminder.GeofenceDao
import app.reminder.GeofencePendingIntentFactory
import app.reminder.ReminderRepository
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.TaskExecutors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class ReinstateLocationRemindersService : Service() {

    lateinit var geofencingClient: GeofencingClient
    lateinit var repository: ReminderRepository
    lateinit var locationRepository: GeofenceDao
    /**
     * Main dispatcher: the loop below and geofence registration run on the main thread, so
     * repository calls must not block.
     */
    private val scope = CoroutineScope(Dispatchers.Main)


    override fun onBind(intent: Intent?): IBinder {
        TODO("not implemented")
    }
    override fun onCreate() {
        super.onCreate()
        repository = ReminderRepository(ReminderRoomDatabase.getDatabase(application,scope).reminderDao())
        locationRepository= GeofenceDao(ReminderRoomDatabase.getDatabase(application,scope).locationDao())
        geofencingClient= LocationServices.getGeofencingClient(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        Log.d("myTag","Inside on start of reinstate")
        scope.launch {
            val query = async {
                var reminderList= repository.getAllReminders()
                for(reminder in reminderList)
                {
                    // Reminders without a location or arrive/leave flag are not geofenced and are
                    // skipped.
                    var locationId= reminder.locationId ?: continue
                    var isArriving= reminder.arriving ?: continue
                    var geofenceData=locationRepository.getGeofenceById(locationId= locationId)
                    val geofence=Geofence.Builder()
                        // Set the request ID of the geofence. This is a string to identify this
                        // geofence.
                        .setRequestId(reminder.id.toString())
                        .setTransitionTypes( if(isArriving) {Geofence.GEOFENCE_TRANSITION_ENTER} else {Geofence.GEOFENCE_TRANSITION_EXIT})
                        // Set the circular region of this geofence.
                        .setCircularRegion(
                            geofenceData.latitude.toDouble(),
                            geofenceData.longitude.toDouble(),
                            350.0f
                        )
                        // The geofence never expires.
                        .setExpirationDuration( Geofence.NEVER_EXPIRE)
                        .setNotificationResponsiveness(0)
                        // Create the geofence.
                        .build()
                    // Lazy delegate builds the PendingIntent on first use, once per loop
                    // iteration.
                    val geofencePendingIntent: PendingIntent by lazy(
                        GeofencePendingIntentFactory(this@ReinstateLocationRemindersService)
                    )
                    val addGeofenceTask = geofencingClient.addGeofences(GeofencingRequest.Builder().apply {
                        // Initial trigger 0 means no alert fires just because the device is
                        // already inside or outside on registration.
                        setInitialTrigger(0)
                        addGeofence(geofence)
                    }.build(), geofencePendingIntent)
                    addGeofenceTask?.addOnSuccessListener(TaskExecutors.MAIN_THREAD, GeofenceAddSuccessListener.INSTANCE)
                    addGeofenceTask?.addOnFailureListener(TaskExecutors.MAIN_THREAD, GeofenceAddFailureListener.INSTANCE)
                    Log.d("myTag","add geofence of remiinder id: "+reminder.id)

                }
                // Stops after queuing all registrations; the add tasks finish asynchronously and
                // report through the listeners.
                stopSelf()
            }
            query.start()
        }


        // If the process is killed before stopSelf, the intent is redelivered and every geofence
        // is registered again.
        return START_REDELIVER_INTENT
    }
}
