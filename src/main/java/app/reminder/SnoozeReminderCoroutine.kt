/*
 * Snoozes the reminder named by service.reminderId inside a coroutine launched on the caller's
 * scope. It loads the stored reminder, cancels its pending broadcast and alarm, and dismisses its
 * notification. It then schedules a new broadcast a user-set number of minutes from now. The
 * cancel steps run before the new alarm is scheduled.
 */
package app.reminder

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import com.solbetro.customtodoremindernotificationandalarm.ReminderBroadcast
import com.solbetro.customtodoremindernotificationandalarm.ReminderService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.Calendar

class SnoozeReminderCoroutine(private val service: ReminderService) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val job = scope.launch {
            // inside the coroutine
            val repository = service.repository
            val reminder = repository.getReminderById(service.reminderId)

            val alarmManager = service.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = Intent(service.applicationContext, ReminderBroadcast::class.java)
            // A PendingIntent matches by request code and Intent equality (component, action,
            // data, but not extras), and this Intent names only ReminderBroadcast.
            val pendingIntent = PendingIntent.getBroadcast(
                service.applicationContext, reminder.id.toInt(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT
            )
            // Both calls are needed: the first voids the PendingIntent itself, and the second
            // removes any alarm AlarmManager holds for it.
            pendingIntent.cancel()
            alarmManager.cancel(pendingIntent)


            // also cancel notification
            val notificationManager = NotificationManagerCompat.from(service.applicationContext)
            // The notification id is taken to be the reminder id, cast to Int.
            notificationManager.cancel(service.reminderId.toInt())

            val snoozePendingIntent =
                PendingIntent.getBroadcast(
                    service.applicationContext, service.reminderId.toInt(),
                    service.createIntent(reminder, true, reminder.id), 0
                )

            val calendar = Calendar.getInstance()

            val sharedPreferences = service.applicationContext.getSharedPreferences(
                "PreferenceFile", Context.MODE_PRIVATE
            )
            // The stored minute count is used, or 10 if none has been saved.
            val snoozeLength = sharedPreferences.getInt("snoozeLength", 10)

            // For example, a snoozeLength of 10 adds 10 * 60000 = 600000 ms to the current time.
            val time = calendar.timeInMillis + snoozeLength * 60000

            service.scheduleAlarm(
                alarmManager,
                time,
                snoozePendingIntent
            )
        }

        job.start()
    }
}
