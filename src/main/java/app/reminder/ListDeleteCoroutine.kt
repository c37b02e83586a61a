/*
 * Cancels the alarm and the notification for every id in service.reminderIds, then deletes those
 * reminders from service.repository in one call. Each id, truncated to Int, serves as both the
 * PendingIntent request code and the notification id. The scope field must be set before start().
 */
package app.reminder

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.solbetro.customtodoremindernotificationandalarm.ReminderBroadcast
import com.solbetro.customtodoremindernotificationandalarm.ReminderService
import androidx.core.app.NotificationManagerCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ListDeleteCoroutine(private val service: ReminderService, private val notificationManager: NotificationManagerCompat) {
    lateinit var scope: CoroutineScope

    fun start() {
        scope.launch {
            val reminderIds = service.reminderIds
            // An empty list skips the loop, and deleteRemindersById still runs with the empty
            // list.
            for (i in reminderIds.indices) {
                // Cancel alarms and notifications
                val alarmManager = service.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                val notifyIntent = Intent(
                    service.applicationContext,
                    ReminderBroadcast::class.java
                )
                var alarmPendingIntent = PendingIntent.getBroadcast(
                    service.applicationContext, reminderIds[i].toInt(), notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT
                )
                alarmPendingIntent.cancel()
                alarmManager.cancel(alarmPendingIntent)
                notificationManager.cancel(reminderIds[i].toInt())
            }
            val repository = service.repository
            val list = service.reminderIds
            // Rows are deleted only after every alarm is cancelled; repository!! throws if the
            // service has no repository, which leaves the alarms cancelled but the rows in place.
            repository!!.deleteRemindersById(list)
        }.start()
    }
}
