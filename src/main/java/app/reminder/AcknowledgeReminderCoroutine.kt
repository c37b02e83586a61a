/*
 * Advances a reminder to its next occurrence inside a coroutine launched on the caller's scope. It
 * loads the reminder for the service's current id, cancels that reminder's pending alarm
 * broadcast, copies repeatingCurrentDate into dateString and saves it, then schedules a new alarm
 * for that date and time through the service. The reminder id, cast to Int, is the PendingIntent
 * request code for both the cancelled alarm and the new one.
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

class AcknowledgeReminderCoroutine(private val reminderService: ReminderService)
{
    lateinit var coroutineScope: CoroutineScope

    operator fun invoke(coroutineScope: CoroutineScope)
    {
        this.coroutineScope = coroutineScope

        val query = this.coroutineScope.launch {

            val reminderItem: ReminderItem = reminderService.repository.getReminderById(reminderService.reminderId)

            val alarmManager = reminderService.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = Intent(reminderService.applicationContext, ReminderBroadcast::class.java)
            // Extras take no part in PendingIntent matching, so a bare intent to ReminderBroadcast
            // with the same request code finds the alarm set earlier for this reminder.
            val pendingIntent = PendingIntent.getBroadcast(reminderService.applicationContext, reminderItem.id.toInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
            pendingIntent.cancel()
            alarmManager.cancel(pendingIntent)

            // The next date is saved before the alarm is scheduled; if parsing below throws, the
            // stored row has already moved forward but no new alarm exists.
            reminderItem.dateString = reminderItem.repeatingCurrentDate

            reminderService.repository.saveReminder(reminderItem)

            // CREATE NEW INTENT WITH DATE FOUND ABOVE AND CREATE CALENDAR, QUEUE IN ALARMMANAGER
            val cal: Calendar = Calendar.getInstance()
            val format = SimpleDateFormat("M/d/yyyy H:mm")

            // The text is dateString and timeString joined by a space, as month/day/year then
            // hour:minute with hours 0 to 23. Seconds and milliseconds are zeroed so the alarm
            // fires exactly on the minute.
            cal.time = format.parse("${reminderItem.dateString} " + reminderItem.timeString)
            cal[Calendar.SECOND] = 0
            cal[Calendar.MILLISECOND] = 0

            val newIntent = reminderService.createIntent(reminderItem, true, reminderItem.id)
            val newPendingIntent = PendingIntent.getBroadcast(reminderService.applicationContext, reminderItem.id.toInt(), newIntent, 0)

            reminderService.scheduleAlarm(alarmManager = alarmManager, calendarTime = cal.timeInMillis, pendingIntent = newPendingIntent)

        }
        query.start()
    }
}
