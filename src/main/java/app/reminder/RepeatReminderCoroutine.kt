/*
 * Moves one repeating reminder a step forward and re-arms it. It works on the reminder whose id is
 * in service.reminderId, so that field must be set before the instance is invoked. The alarm must
 * be cancelled before the dates shift, and the dates are saved before anything new is scheduled.
 * The geofence work is chained on the removal Task, so the delayed broadcast depends on that
 * removal succeeding.
 */
package app.reminder

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.solbetro.customtodoremindernotificationandalarm.GeofenceDelayedBroadcast
import com.solbetro.customtodoremindernotificationandalarm.ReminderBroadcast
import com.solbetro.customtodoremindernotificationandalarm.ReminderService
import com.google.android.gms.tasks.Task
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

// Repeats a reminder: cancels its current alarm, advances
// repeatingCurrentDate/NextDate, saves it, schedules an alarm for the new
// current date, removes the reminder's geofence and then schedules the
// delayed geofence broadcast.
class RepeatReminderCoroutine(private val service: ReminderService) {
    operator fun invoke(scope: CoroutineScope) {
        val deferred = scope.async { RepeatReminderQuery.run(service) }
        deferred.start()
    }

    private class RepeatReminderQuery private constructor() {

        companion object {
            suspend fun run(service: ReminderService): Task<Void> {
                val reminderItem = service.repository.getReminderById(service.reminderId)
                Log.d("myTag", "Repeat ******************")
                Log.d("myTag", reminderItem.repeatingNextDate)

                val alarmManager = service.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                val notifyIntent = Intent(service.applicationContext, ReminderBroadcast::class.java)
                val alarmId = reminderItem.id.toInt()
                // cancel existing alarm and any previous broadcasts
                var broadcast = PendingIntent.getBroadcast(service.applicationContext, alarmId, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                broadcast.cancel()
                alarmManager.cancel(broadcast)

                // advance the rolling current/next repeat date window
                val repeatingNextDate = reminderItem.repeatingNextDate
                // The old next date becomes the current date and is kept in a local, because
                // repeatingNextDate is overwritten below and both the alarm time and the geofence
                // time are built from this value. With next date N, the saved reminder has current
                // N and next calculateNextDate(..., N, ...).
                val repeatingCurrentDate = repeatingNextDate
                reminderItem.repeatingCurrentDate = repeatingNextDate
                reminderItem.repeatingNextDate =
                    service.calculateNextDate(reminderItem.repeatSchedule, reminderItem.dateString, reminderItem.repeatingNextDate, reminderItem.timeString)
                // The save happens before any scheduling, so the stored dates have already moved
                // on even if a later step throws.
                service.repository.saveReminder(reminderItem)

                val currentDate = Calendar.getInstance()
                val itemDateFormat = SimpleDateFormat("M/d/yyyy H:mm")
                // Despite its name, this calendar holds the new repeat moment rather than now: the
                // new current date joined with the unchanged time of day, at zero seconds.
                currentDate.time = itemDateFormat.parse(repeatingCurrentDate + " " + reminderItem.timeString)
                currentDate.set(Calendar.SECOND, 0)
                currentDate.set(Calendar.MILLISECOND, 0)

                // This reuses the request code of the broadcast cancelled above with the Intent
                // from createIntent, and it fires at the repeat moment computed above.
                broadcast = PendingIntent.getBroadcast(service.applicationContext, reminderItem.id.toInt(), service.createIntent(reminderItem, true, reminderItem.id), 0)
                service.scheduleAlarm(alarmManager, currentDate.timeInMillis, broadcast)

                // remove the reminder's geofence, then schedule the delayed
                // geofence broadcast for the start of the new current date
                val requestList = ArrayList<String>()
                // Geofence request ids are the reminder id written as a decimal string, so id 42
                // becomes "42".
                val reminderId = reminderItem.id.toInt().toString()
                requestList.add(reminderId)
                // addOnSuccessListener returns the removal Task itself, and run returns it. The
                // listener runs only if the removal succeeds, so a failed removal leaves no
                // delayed geofence broadcast scheduled.
                return service.geofencingClient.removeGeofences(requestList).addOnSuccessListener {
                    val delayedGeofenceIntent = Intent(service.applicationContext, GeofenceDelayedBroadcast::class.java)
                    val bundle = Bundle()
                    bundle.putLong("reminderId", service.reminderId)
                    delayedGeofenceIntent.putExtras(bundle)

                    val setGeofenceCalendar = Calendar.getInstance()
                    setGeofenceCalendar.time = itemDateFormat.parse(repeatingCurrentDate + " " + reminderItem.timeString)
                    // Hour and minute are set to 0 and parse already left the seconds at 0, so a
                    // repeat at 9:30 on the current date yields midnight at the start of that day.
                    setGeofenceCalendar.set(Calendar.HOUR_OF_DAY, 0)
                    setGeofenceCalendar.set(Calendar.MINUTE, 0)
                    Log.d("myTag", "set repeat geofence intent set")

                    // Negating the id keeps this request code apart from the alarm's. For id 7 the
                    // alarm uses 7 and this broadcast uses -7, so neither PendingIntent replaces
                    // the other.
                    val pendingIntentDelayedGeofence = PendingIntent.getBroadcast(service.applicationContext, reminderItem.id.toInt() * -1, delayedGeofenceIntent, 0)
                    service.scheduleAlarm(alarmManager, setGeofenceCalendar.timeInMillis, pendingIntentDelayedGeofence)
                }
            }
        }
    }
}
