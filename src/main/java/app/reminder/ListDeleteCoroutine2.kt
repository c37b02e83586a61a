/*
 * Cancels the pending alarm and notification for the reminder whose id is at reminderIds[index].
 * Then, on the supplied scope, it reloads that reminder, moves its date forward, saves it and
 * schedules a new alarm for that date at the stored time. The cancels run synchronously in start,
 * while the load, save and reschedule run later in the coroutine.
 */
package app.reminder

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.solbetro.customtodoremindernotificationandalarm.ReminderBroadcast
import com.solbetro.customtodoremindernotificationandalarm.ReminderService
import androidx.core.app.NotificationManagerCompat
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * index is read again inside the coroutine, so reminderIds must still hold the same reminder at
 * that position when the coroutine runs.
 */
class ListDeleteCoroutine2(
    private val service: ReminderService,
    private val index: Int,
    private val notificationManager: NotificationManagerCompat
) {

    /**
     * Must be assigned before start is called, or the launch throws
     * UninitializedPropertyAccessException.
     */
    lateinit var scope: CoroutineScope

    fun start() {
        val manager = service.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(service.applicationContext, ReminderBroadcast::class.java)
        // The request code is the low 32 bits of the reminder id, the same code used for the
        // PendingIntent built at the end of the coroutine.
        val pendingIntent = PendingIntent.getBroadcast(
            service.applicationContext,
            service.reminderIds[index].toInt(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        pendingIntent.cancel()
        manager.cancel(pendingIntent)
        // Cancels the notification by the same id right after the alarm is cancelled, before the
        // coroutine has run.
        notificationManager.cancel(service.reminderIds[index].toInt())

        val query = scope.launch {
            val reminder = service.repository
                .getReminderById(service.reminderIds[index])

            if (reminder.alarmType != ReminderItem.AlertSoundType.ALARM) {
                val reminderCal = Calendar.getInstance()
                // The pattern takes month and day without leading zeros and a 24-hour time such as
                // 7:05 or 19:05; any other shape makes parse throw ParseException, which ends the
                // coroutine before the save.
                val sdf = SimpleDateFormat("M/d/yyyy H:mm")
                reminderCal.time = sdf.parse("${reminder.dateString} ${reminder.timeString}")
                reminderCal[Calendar.SECOND] = 0
                reminderCal[Calendar.MILLISECOND] = 0

                val currentReminderCal = Calendar.getInstance()
                val sdf2 = SimpleDateFormat("M/d/yyyy H:mm")
                currentReminderCal.time = sdf2.parse("${reminder.repeatingCurrentDate} ${reminder.timeString}")
                currentReminderCal[Calendar.SECOND] = 0
                currentReminderCal[Calendar.MILLISECOND] = 0
                // The reminder moves to repeatingNextDate when its date already equals
                // repeatingCurrentDate, or when its date falls after the current repeat date;
                // otherwise it takes repeatingCurrentDate. Both calendars use the same timeString,
                // so only the dates decide the after test.
                val repeatingCurrentDate: String =
                    if (reminder.dateString == reminder.repeatingCurrentDate || reminderCal.after(
                            currentReminderCal
                        )
                    ) reminder.repeatingNextDate else reminder.repeatingCurrentDate
                // The date is replaced before the next date is calculated, so calculateNextDate
                // gets the new date as both of its date arguments.
                reminder.setDateString(repeatingCurrentDate)
                reminder.setRepeatingNextDate(
                    service.calculateNextDate(
                        reminder.repeatSchedule, reminder.dateString, reminder.dateString,
                        reminder.timeString
                    )
                )

                service.repository.saveReminder(reminder)
            } else {
                val reminderCal = Calendar.getInstance()
                val sdf = SimpleDateFormat("M/d/yyyy H:mm")
                reminderCal.time = sdf.parse("${reminder.dateString} ${reminder.timeString}")
                reminderCal[Calendar.SECOND] = 0
                reminderCal[Calendar.MILLISECOND] = 0

                val currentReminderCal = Calendar.getInstance()
                currentReminderCal.time = sdf.parse("${reminder.repeatingCurrentDate} ${reminder.timeString}")
                currentReminderCal[Calendar.SECOND] = 0
                currentReminderCal[Calendar.MILLISECOND] = 0

                val nextReminderCal = Calendar.getInstance()
                nextReminderCal.time = sdf.parse("${reminder.repeatingNextDate} ${reminder.timeString}")
                nextReminderCal[Calendar.SECOND] = 0
                nextReminderCal[Calendar.MILLISECOND] = 0

                val repeatingCurrentDate: String =
                    if (reminder.dateString == reminder.repeatingCurrentDate ||
                        reminderCal.after(currentReminderCal)
                    ) reminder.repeatingNextDate else reminder.repeatingCurrentDate
                reminder.setDateString(repeatingCurrentDate)
                reminder.setRepeatingNextDate(
                    service.calculateNextDate(
                        reminder.repeatSchedule, reminder.dateString,
                        reminder.dateString, reminder.timeString
                    )
                )

                service.repository.saveReminder(reminder)
            }

            // Built after the branch has replaced dateString, so the alarm fires on the new date
            // at timeString, to the whole minute.
            val c2 = Calendar.getInstance()
            val sdf2 = SimpleDateFormat("M/d/yyyy H:mm")
            c2.time = sdf2.parse("${reminder.dateString} ${reminder.timeString}")
            c2[Calendar.SECOND] = 0
            c2[Calendar.MILLISECOND] = 0

            val intent2 = service.createIntent(reminder, true, reminder.id)
            val pendingIntent2 = PendingIntent.getBroadcast(
                service.applicationContext, reminder.id.toInt(),
                intent2, 0
            )
            service.scheduleAlarm(manager, c2.timeInMillis, pendingIntent2)
        }
        query.start()
    }
}
