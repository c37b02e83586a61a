/*
 * Re-arms one reminder's alarm at the date and time already stored for it, without changing the
 * reminder. It cancels the ReminderBroadcast PendingIntent under the reminder's id as request code
 * and writes the row back unchanged through service.repository. It then schedules a broadcast
 * built by service.createIntent through service.scheduleAlarm. The scope field must be set before
 * start(), and no notification is cancelled here.
 */
package app.reminder

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.solbetro.customtodoremindernotificationandalarm.ReminderBroadcast
import com.solbetro.customtodoremindernotificationandalarm.ReminderService
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class EasyReinstateCoroutine(private val service: ReminderService, private val reminderId: Long) {
    lateinit var scope: CoroutineScope

    fun start() {
        scope.launch {
            val repository = service.repository
            // reminder!! at the request code below throws if no row exists for reminderId, before
            // any alarm is cancelled.
            val reminder = repository!!.getReminderById(reminderId)

            // Cancel current alarm
            val alarmManager = service.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val notifyIntent = Intent(
                service.applicationContext, ReminderBroadcast::class.java
            )
            var alarmPendingIntent = PendingIntent.getBroadcast(
                service.applicationContext, reminder!!.id.toInt(), notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT
            )
            alarmPendingIntent.cancel()
            alarmManager.cancel(alarmPendingIntent)
            // The row is written back unchanged before rescheduling; the reminder object is still used
            // below.
            repository.saveReminder(reminder)
            val cal = Calendar.getInstance()
            val simpleDateFormat = SimpleDateFormat("M/d/yyyy H:mm")
            // parse throws ParseException on text that is not in M/d/yyyy H:mm form, and the
            // cancelled alarm is then not scheduled again.
            cal.time = simpleDateFormat.parse(reminder.dateString + " " + reminder.timeString)
            cal[Calendar.SECOND] = 0
            cal[Calendar.MILLISECOND] = 0
            val notificationIntent = service.createIntent(reminder, true, reminder.id)
            alarmPendingIntent = PendingIntent.getBroadcast(
                service.applicationContext, reminder.id.toInt(), notificationIntent, 0
            )
            service.scheduleAlarm(alarmManager, cal.timeInMillis, alarmPendingIntent)
        }.start()
    }
}
