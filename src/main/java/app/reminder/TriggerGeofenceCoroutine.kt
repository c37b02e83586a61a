/*
 * Fires every reminder listed in service.idListGeofence right away. For each id, it loads the
 * reminder and builds its broadcast intent, then schedules an alarm at the current time through
 * service.scheduleAlarm. All of this runs in one coroutine launched on the caller's scope.
 */
package app.reminder

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.util.Log
import com.solbetro.customtodoremindernotificationandalarm.ReminderService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.Calendar

class TriggerGeofenceCoroutine(private val service: ReminderService) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val job = scope.launch {
            // inside the coroutine
            val alarmManager = service.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            // The time is read once before the loop, so every alarm in this batch gets the same
            // timestamp.
            val calendar = Calendar.getInstance()
            // set an alarm for the current time for every geofence reminder
            for (reminderId: Long in service.idListGeofence) {
                Log.d("myTag", reminderId.toString())

                val repository = service.repository
                val reminder = repository.getReminderById(reminderId)
                val intent = service.createIntent(reminder, true, reminderId)
                // The request code is the reminder id, the same key used when the reminder was
                // saved.
                val pendingIntent = PendingIntent.getBroadcast(
                    service.applicationContext, reminderId.toInt(),
                    intent, 0
                )
                service.scheduleAlarm(
                    alarmManager,
                    calendar.timeInMillis,
                    pendingIntent
                )
            }
        }

        // invoke does not wait for the loop to complete.
        job.start()
    }
}
