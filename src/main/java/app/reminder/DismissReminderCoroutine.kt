/*
 * Runs the dismissal on a scope that the caller must assign before start(). It cancels the pending
 * ReminderBroadcast and the notification under service.reminderId. It then uses the service's
 * repeatMode and the stored alarmType to choose between rescheduling and deletion. When
 * rescheduling, the new date and next date are saved to service.repository before
 * service.scheduleAlarm sets the alarm. A second broadcast for the start of that day is set only
 * after the old geofence for the reminder has been removed.
 */
package app.reminder

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import app.reminder.ReminderItem.AlertSoundType
import app.reminder.ReminderItem.RepeatMode
import com.solbetro.customtodoremindernotificationandalarm.GeofenceDelayedBroadcast
import com.solbetro.customtodoremindernotificationandalarm.ReminderBroadcast
import com.solbetro.customtodoremindernotificationandalarm.ReminderService
import androidx.core.app.NotificationManagerCompat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Dismisses the alarm for service.reminderId; for a repeating alarm-type reminder it moves the
 * date forward and reschedules, otherwise it deletes the reminder.
 */
class DismissReminderCoroutine(private val service: ReminderService, private val notificationManager: NotificationManagerCompat) {
    lateinit var scope: CoroutineScope

    fun start() {
        scope.launch {
            val repository = service.repository
            // repository!! throws here if the service has no repository. A null reminder is only
            // caught at the branch below, after the alarm and notification have already been
            // cancelled.
            val reminder = repository!!.getReminderById(service.reminderId)
            // Cancel the alarm and its notification
            val alarmManager = service.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val notifyIntent = Intent(service.applicationContext, ReminderBroadcast::class.java)
            // The request code is the id truncated to Int, e.g. 4294967297 becomes 1; the new
            // alarm below truncates reminder.id the same way, so both refer to one slot.
            var alarmPendingIntent = PendingIntent.getBroadcast(
                service.applicationContext, service.reminderId.toInt(), notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT
            )
            alarmPendingIntent.cancel()
            alarmManager.cancel(alarmPendingIntent)
            // The notification is cancelled by the same Int id as the PendingIntent request code.
            notificationManager.cancel(service.reminderId.toInt())
            // When repeatMode is NEVER, short-circuiting skips reminder!! here, and the else
            // branch deletes the reminder.
            if (service.repeatMode != RepeatMode.NEVER && reminder!!.alarmType == AlertSoundType.ALARM) {
                val simpleDateFormat = SimpleDateFormat("M/d/yyyy H:mm")
                val cal = Calendar.getInstance()
                // parse uses the default time zone and throws ParseException on text that is not
                // in M/d/yyyy H:mm form, which ends the coroutine before anything is saved.
                cal.time = simpleDateFormat.parse(reminder.dateString + " " + reminder.timeString)
                cal[Calendar.SECOND] = 0
                cal[Calendar.MILLISECOND] = 0
                val currentRepeatCal = Calendar.getInstance()
                currentRepeatCal.time = simpleDateFormat.parse(reminder.repeatingCurrentDate + " " + reminder.timeString)
                currentRepeatCal[Calendar.SECOND] = 0
                currentRepeatCal[Calendar.MILLISECOND] = 0

                // Move the date to the next repeating date when it equals or is after the current repeating date
                val newCurrentDate = if (reminder.dateString == reminder.repeatingCurrentDate || cal.after(currentRepeatCal)) {
                    reminder.repeatingNextDate
                } else {
                    reminder.repeatingCurrentDate
                }
                reminder.setDateString(newCurrentDate)
                // calculateNextDate gets the date that was just set, so the next date is counted
                // from the new date; swapping these two setters would count it from the old one.
                reminder.setRepeatingNextDate(
                    service.calculateNextDate(
                        reminder.repeatSchedule, reminder.dateString, reminder.dateString, reminder.timeString
                    )
                )
                // The row is updated before the alarm is rebuilt from the updated object.
                repository.saveReminder(reminder)
                val reminderCal = Calendar.getInstance()
                val reminderFormat = SimpleDateFormat("M/d/yyyy H:mm")
                reminderCal.time = reminderFormat.parse(reminder.dateString + " " + reminder.timeString)
                reminderCal[Calendar.SECOND] = 0
                reminderCal[Calendar.MILLISECOND] = 0
                var notificationIntent = service.createIntent(reminder, true, reminder.id)
                var pendingIntent = PendingIntent.getBroadcast(
                    service.applicationContext, reminder.id.toInt(), notificationIntent, 0
                )
                service.scheduleAlarm(alarmManager, reminderCal.timeInMillis, pendingIntent)

                // Set up the Geofence Transition alarm for this location when the day arrives
                val geofenceIds: List<String> = ArrayList<String>().apply {
                    add(reminder.id.toInt().toString())
                }
                val geofencingClient = service.geofencingClient
                // The broadcast is scheduled only in the success listener, so a failed removal
                // leaves no geofence broadcast; the listener runs later, outside this coroutine.
                geofencingClient.removeGeofences(geofenceIds)
                    .addOnSuccessListener {
                        val broadcastGeofenceIntent = Intent(
                            service.applicationContext,
                            GeofenceDelayedBroadcast::class.java
                        )
                        val extras = Bundle()
                        extras.putLong("reminderId", service.reminderId)
                        broadcastGeofenceIntent.putExtras(extras)
                        val cal2 = Calendar.getInstance()
                        cal2.time = reminderFormat.parse(reminder.dateString + " " + reminder.timeString)
                        // Seconds are already zero from the parse, so this gives 00:00 on the
                        // reminder's day, e.g. a 14:30 reminder gets a broadcast at 00:00 that
                        // day.
                        cal2[Calendar.HOUR_OF_DAY] = 0
                        cal2[Calendar.MINUTE] = 0
                        Log.d("myTag", "set repeat geofence intent set")
                        // The negated id, e.g. 42 becomes -42, keeps this request code apart from
                        // the reminder alarm's request code of 42.
                        var broadcastGeofencePendingIntent = PendingIntent.getBroadcast(
                            service.applicationContext,
                            reminder.id.toInt() * -1,
                            broadcastGeofenceIntent,
                            0
                        )
                        service.scheduleAlarm(
                            alarmManager,
                            cal2.timeInMillis,
                            broadcastGeofencePendingIntent
                        )
                    }
            } else {
                // Repeat mode NEVER or a non-alarm type: the reminder is deleted, and no alarm
                // is rescheduled here.
                repository.deleteReminder(reminder!!)
            }
        }.start()
    }
}
