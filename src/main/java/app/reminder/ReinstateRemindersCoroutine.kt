/*
 * Re-registers every stored reminder's alarm or notification with ReminderService and picks the
 * action for each from its alarm type, its repeat mode and whether its time lies before or after
 * now. Calling the instance starts the work in the caller's CoroutineScope. The private query
 * class loads all reminders from service.repository and hands each one to reinstateNotification or
 * easyReinstate, or cancels its pending broadcast. After the loop it cancels one fixed
 * notification id.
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
import kotlinx.coroutines.async
import androidx.core.app.NotificationManagerCompat

class ReinstateRemindersCoroutine(private val service: ReminderService) {
    operator fun invoke(scope: CoroutineScope) {
        // async returns at once and the Deferred is never awaited, so the caller carries on while
        // the reminders are processed and gets no result back.
        val deferred = scope.async { ReinstateRemindersQuery.run(service) }
        deferred.start()
    }

    private class ReinstateRemindersQuery private constructor() {

        companion object {
            suspend fun run(service: ReminderService) {
                val reminders = service.repository.getAllReminders()

                Log.d("myTag", reminders.size.toString())
                for (i in reminders.indices) {
                    Log.d("myTag", reminders[i].title)

                    val currentDate = Calendar.getInstance()
                    val itemDate = Calendar.getInstance()

                    // The pattern has no seconds, so a stored date with a time such as 9:05 parses
                    // to minute precision. parse throws ParseException if the joined strings do
                    // not fit the pattern, and that ends the whole loop.
                    val itemDateFormat = SimpleDateFormat("M/d/yyyy H:mm")
                    itemDate.time = itemDateFormat.parse(reminders[i].dateString + " " + reminders[i].timeString)

                    // Zeroing seconds and milliseconds keeps the stored minute comparable with
                    // now, which still carries its seconds. A reminder due in the current minute
                    // therefore counts as before now once that minute has started.
                    itemDate.set(Calendar.SECOND, 0)
                    itemDate.set(Calendar.MILLISECOND, 0)

                    // The branches are checked in order and the first match wins. A notification
                    // whose time equals now, a non-repeating alarm at or before now, and any alarm
                    // type with another name all fall through to the cancel branch.
                    if (reminders[i].alarmType.name == "NOTIFICATION" && itemDate.before(currentDate)) {
                        // always reinstate expired notifications
                        service.reinstateNotification(reminders[i].id)
                        Log.d("myTag", "notification reinstate for" + reminders[i].title)
                    } else if (reminders[i].alarmType.name == "NOTIFICATION" && itemDate.after(currentDate)) {
                        // easy reinstate for future notifications
                        service.easyReinstate(reminders[i].id)
                        Log.d("myTag", "notification easy reinstate for" + reminders[i].title)
                    } else if (reminders[i].repeatSchedule == ReminderItem.RepeatMode.NEVER && reminders[i].alarmType.name == "ALARM" && itemDate.after(currentDate)) {
                        // always reinstate future non-repeating alarms
                        service.reinstateNotification(reminders[i].id)
                        Log.d("myTag", "alarm reinstate for not repeat" + reminders[i].title)
                    } else if (reminders[i].repeatSchedule != ReminderItem.RepeatMode.NEVER && reminders[i].alarmType.name == "ALARM" && itemDate.before(currentDate)) {
                        // always reinstate repeating alarms whose time has passed
                        service.reinstateNotification(reminders[i].id)
                        Log.d("myTag", "alarm reinstate for repeat" + reminders[i].title)
                    } else if (reminders[i].repeatSchedule != ReminderItem.RepeatMode.NEVER && reminders[i].alarmType.name == "ALARM" && itemDate.after(currentDate)) {
                        // easy reinstate future alarms (repeating)
                        service.easyReinstate(reminders[i].id)
                        Log.d("myTag", "alarm easy reinstate for repeat" + reminders[i].title)
                    } else {
                        // cancel the alarms of all other reminders

                        val reminderItem = service.repository.getReminderById(reminders[i].id)

                        val notifyIntent = Intent(service.applicationContext, ReminderBroadcast::class.java)
                        val alarmId = reminderItem.id.toInt()

                        // cancel existing alarm
                        val alarmManager = service.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                        // getBroadcast matches an existing registration by request code and an
                        // equal Intent, ignoring extras. Cancelling it and passing it to
                        // AlarmManager.cancel therefore removes the alarm held under this
                        // reminder's id.
                        val broadcast = PendingIntent.getBroadcast(service.applicationContext, alarmId, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT)

                        // cancel any previous broadcasts
                        broadcast.cancel()
                        alarmManager.cancel(broadcast)
                    }
                }
                val notificationManager = NotificationManagerCompat.from(service.applicationContext)
                // This runs once, after every reminder has been handled, and clears the
                // notification posted under this fixed id.
                notificationManager.cancel(150000)
            }
        }
    }
}
