/*
 * Reloads one reminder by id in a coroutine on the supplied scope, cancels any broadcast alarm
 * under its request code and schedules a new one. A reminder with repeat mode NEVER fires at its
 * stored date and time. Any other reminder gets its repeat dates recomputed from today's date and
 * saved, and it fires on the computed date at the stored time.
 */
package app.reminder

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import com.solbetro.customtodoremindernotificationandalarm.ReminderBroadcast
import com.solbetro.customtodoremindernotificationandalarm.ReminderService
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ReinstateCoroutine(private val service: ReminderService,
                         private val reminderId: Long) {

    /**
     * Must be assigned before start, since start launches on it directly.
     */
    lateinit var scope: CoroutineScope
    fun start() {

        // The cancel happens inside the coroutine because the request code comes from the loaded
        // reminder's id, truncated to Int.
        val query = scope.launch {
            val reminder = service.repository
                .getReminderById(reminderId)

            // Cancel any alarms that may have been created
            val manager = service.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            val intent = Intent(service.applicationContext, ReminderBroadcast::class.java)
            val pendingIntent = PendingIntent.getBroadcast(
                service.applicationContext, reminder.id.toInt(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            pendingIntent.cancel()
            manager.cancel(pendingIntent)

            val c = Calendar.getInstance()
            val sdf = SimpleDateFormat("M/d/yyyy H:mm")

            // === works here because enum constants are single instances.
            if(reminder.repeatSchedule === ReminderItem.RepeatMode.NEVER) {
                c.time = sdf.parse("${reminder.dateString} ${reminder.timeString}")
                c[Calendar.SECOND] = 0
                c[Calendar.MILLISECOND] = 0
            } else {
                Log.d("myTag", "attempting to reinstate repeat")
                val now = Calendar.getInstance()

                val cal = Calendar.getInstance()
                cal.time = sdf.parse("${reminder.dateString} ${reminder.timeString}")
                now[Calendar.HOUR_OF_DAY] = cal[Calendar.HOUR_OF_DAY]
                now[Calendar.MINUTE] = cal[Calendar.MINUTE]
                val sdf2 = SimpleDateFormat("M/d/yyyy")
                // Only the calendar date of now reaches mostCurrentDate, since sdf2 formats no
                // time fields.
                val mostCurrentDate: String = sdf2.format(now.time)
                // The returned date string must parse with sdf when joined to timeString, as it is
                // parsed that way below.
                val date = service
                    .calculateNextDate(reminder.repeatSchedule, reminder.dateString,
                        mostCurrentDate, reminder.timeString)

                // Moves the repeat window to the date computed from today, on which the alarm
                // below fires, and saves it before scheduling.
                reminder.setRepeatingCurrentDate(date)
                reminder.setRepeatingNextDate(
                    service.calculateNextDate(reminder.repeatSchedule, reminder.dateString,
                        date, reminder.timeString))

                service.repository.saveReminder(reminder)

                c.time = sdf.parse("$date ${reminder.timeString}")
                c[Calendar.SECOND] = 0
                c[Calendar.MILLISECOND] = 0
            }

            // The new PendingIntent reuses the request code cancelled above, so it takes that
            // alarm's place.
            val intent2 = service.createIntent(reminder, true, reminder.id)
            val pendingIntent2 = PendingIntent.getBroadcast(
                service.applicationContext, reminder.id.toInt(),
                intent2, 0
            )
            service.scheduleAlarm(manager, c.timeInMillis, pendingIntent2)
        }
        query.start()
    }
}
