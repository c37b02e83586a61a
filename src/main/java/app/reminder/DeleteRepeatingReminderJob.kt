/*
 * In a coroutine, stops and removes the service's current reminder: the broadcast PendingIntent is
 * rebuilt from its id, then the intent and its alarm are cancelled, its notification cleared, and
 * the reminder deleted.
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

class DeleteRepeatingReminderJob(
    private val scope: CoroutineScope,
    private val service: ReminderService,
    private val notificationManager: NotificationManagerCompat
) {
    fun run() = scope.launch {
        val id = service.reminderId
        val reminder = service.repository.getReminderById(id)

        val am = service.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarmIntent = Intent(service.applicationContext, ReminderBroadcast::class.java)
        // Request code and intent must match those used when scheduling, or AlarmManager finds no
        // alarm to cancel; the id is cut to Int.
        val alarmPendingIntent = PendingIntent.getBroadcast(
            service.applicationContext,
            service.reminderId.toInt(),
            alarmIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        alarmPendingIntent.cancel()
        am.cancel(alarmPendingIntent)
        // The notification id uses the same Int-converted reminder id.
        notificationManager.cancel(service.reminderId.toInt())

        service.repository.deleteReminder(reminder)
    }
}
