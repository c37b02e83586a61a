/*
 * Reschedules a stored reminder from inside ReminderService. In a coroutine it loads the reminder
 * for the service's reminderId and cancels the broadcast alarm keyed by that reminder's id. It
 * then calls setReminder, saves the reminder, and schedules a new alarm at its stored date and
 * time. When the reminder has a location, it also adds a geofence again. The lateinit scope must
 * be assigned before update() is called.
 */
package app.reminder

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.solbetro.customtodoremindernotificationandalarm.ReminderBroadcast
import com.solbetro.customtodoremindernotificationandalarm.ReminderService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar

class UpdateReminderCoroutine(private val service: ReminderService) {

    lateinit var scope: CoroutineScope

    fun update(){
        scope.launch {
            val reminderRepository = service.repository
            val reminderTemp = reminderRepository.getReminderById(service.reminderId)
            val alarmManager = service.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val myIntent = Intent(service.applicationContext, ReminderBroadcast::class.java)
            // The request code is the reminder's Long id truncated to Int, and the new alarm below
            // uses the same code.
            val pendingIntent = PendingIntent.getBroadcast(
                service.applicationContext,
                reminderTemp.id.toInt(),
                myIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )

            // Cancel the alarm that is currently scheduled for this reminder
            pendingIntent.cancel()
            alarmManager.cancel(pendingIntent)


            service.setReminder(reminderTemp)
            reminderRepository.updateReminder(reminderTemp)

            val calendar = Calendar.getInstance()
            val sdf = SimpleDateFormat("M/d/yyyy H:mm")
            val dateAndTime = "${reminderTemp.dateString} ${reminderTemp.timeString}"

            // The date and time are joined with a space and must match "M/d/yyyy H:mm", or parse
            // throws a ParseException. Seconds and milliseconds are then zeroed so the alarm falls
            // exactly on the minute.
            calendar.time = sdf.parse(dateAndTime)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)

            val myIntentTemp = service.createIntent(reminderTemp, true, reminderTemp.id)
            val pendingIntentTemp = PendingIntent.getBroadcast(
                service.applicationContext,
                reminderTemp.id.toInt(),
                myIntentTemp,
                0
            )

            service.scheduleAlarm(alarmManager, calendar.timeInMillis, pendingIntentTemp)

            // The check reads the reminder's locationId and arriving, while the lookup and the
            // call use the service's own reminderId, locationId and arriving fields.
            if (reminderTemp.locationId != null && reminderTemp.arriving != null) {
                val geofence = service.geofenceDao.getGeofenceById(service.locationId!!)
                service.addGeofence(service.reminderId, geofence, service.arriving!!)
            }

        }.start()
    }
}
