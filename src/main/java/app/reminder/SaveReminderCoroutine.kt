/*
 * Saves a reminder and schedules its alarm inside a coroutine launched on the caller's scope. It
 * inserts the reminder, then parses the service's date and time strings into a Calendar. The new
 * row id keys the broadcast PendingIntent that is passed to service.scheduleAlarm. When the
 * reminder has both location fields set, it also registers a geofence for that id.
 */
package app.reminder

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import com.solbetro.customtodoremindernotificationandalarm.ReminderService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class SaveReminderCoroutine(private val service: ReminderService, private val reminder: ReminderItem) {

    suspend operator fun invoke(scope: CoroutineScope) {
        val job = scope.launch {
            // inside the coroutine
            val repository = service.repository
            // The id returned by insert is reused as the PendingIntent request code and passed to
            // createIntent, which ties the alarm to the stored row.
            val reminderId = repository.insert(reminder)

            val alarmManager = service.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            val calendar = Calendar.getInstance()

            // set the actual date and time for the Alarm to go off
            val sdf = SimpleDateFormat("M/d/yyyy H:mm")
            // The pattern reads month/day/year and a 24-hour time, and parse throws ParseException
            // if the joined string does not match it.
            val date: Date = sdf.parse("${service.dateString} ${service.timeString}")
            calendar.time = date

            // clear seconds and milliseconds
            calendar.set(Calendar.SECOND, 0)
            // The alarm therefore fires at the start of the parsed minute.
            calendar.set(Calendar.MILLISECOND, 0)

            val intent = service.createIntent(reminder, true, reminderId)
            // The Long id is narrowed with toInt(), and flag 0 returns any matching existing
            // PendingIntent unchanged.
            val pendingIntent = PendingIntent.getBroadcast(
                service.applicationContext, reminderId.toInt(),
                intent, 0
            )
            service.scheduleAlarm(
                alarmManager,
                calendar.timeInMillis,
                pendingIntent
            )

            // if reminders uses geofence
            if (reminder.locationId != null && reminder.arriving != null) {
                val geofenceDao = service.geofenceDao
                val geofence = geofenceDao.getGeofenceById(service.locationId!!)
                service.addGeofence(reminderId, geofence, service.arriving!!)
            }
        }

        // invoke returns without waiting for the launched job to finish.
        job.start()
    }
}
