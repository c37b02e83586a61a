package com.solbetro.customtodoremindernotificationandalarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.reminder.AddGeofenceJob
import app.reminder.DeleteLocationJob
import app.reminder.DeleteRepeatingReminderJob
import app.reminder.DismissReminderCoroutine
import app.reminder.EasyReinstateCoroutine
import app.reminder.GeofenceAddFailureListener
import app.reminder.GeofenceAddSuccessListener
import app.reminder.GeofenceDao
import app.reminder.GeofenceData
import app.reminder.GeofencePendingIntentFactory
import app.reminder.ReinstateCoroutine
import app.reminder.ReinstateRemindersCoroutine
import app.reminder.ReminderItem
import app.reminder.ReminderItem.AlertSoundType
import app.reminder.ReminderItem.RepeatMode
import app.reminder.ReminderRepository
import app.reminder.RepeatReminderCoroutine
import app.reminder.SaveReminderCoroutine
import app.reminder.SnoozeReminderCoroutine
import app.reminder.TriggerGeofenceCoroutine
import app.reminder.UpdateReminderCoroutine
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * The hub: every reminder command ("serviceCommand") is read from the start intent's extras and
 * handed to its coroutine, which runs in this service's scope and reads the command's values from
 * the members below. The service stops itself once none of that work is left.
 */
class ReminderService : Service() {

    lateinit var repository: ReminderRepository
    lateinit var geofenceDao: GeofenceDao
    lateinit var geofencingClient: GeofencingClient
    private val geofencePendingIntent: PendingIntent by lazy(GeofencePendingIntentFactory(this))
    private val scope = CoroutineScope(Dispatchers.Main)
    private var isForeground = false
    private var stopper: Job? = null
    private var lastStartId = 0

    // The values of the current command
    var reminderId: Long = 0
    private var title = ""
    private var reminderType = AlertSoundType.NOTIFICATION
    var repeatMode = RepeatMode.NEVER
    var timeString = ""
    var dateString = ""
    private var uri = ""
    private var soundTitle = ""
    private var colorLabel = ""
    private var description = ""
    var locationId: Long? = null
    var arriving: Boolean? = null
    var idListGeofence = LongArray(0)
    var reminderIds = LongArray(0)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        val database = ReminderRoomDatabase.getDatabase(application, scope)
        repository = ReminderRepository(database.reminderDao())
        geofenceDao = GeofenceDao(database.locationDao())
        geofencingClient = LocationServices.getGeofencingClient(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // Senders use startForegroundService where the app may be in the background, so the
        // service goes foreground at once, as MediaPlayerService does.
        if (!isForeground) {
            val builder = NotificationCompat.Builder(this, "1")
                .setSmallIcon(R.drawable.ic_alarm_voice)
                .setContentTitle(resources.getString(R.string.app_name))
                .setPriority(NotificationCompat.PRIORITY_LOW)
            startForeground(ID, builder.build())
            isForeground = true
        }

        val extras = intent?.extras ?: Bundle()
        reminderId = extras.getLong("reminderId")
        title = extras.getString("title", "")
        reminderType = extras.getString("reminderType")?.let { AlertSoundType.valueOf(it) } ?: AlertSoundType.NOTIFICATION
        repeatMode = extras.getString("repeating")?.let { RepeatMode.valueOf(it) } ?: RepeatMode.NEVER
        timeString = extras.getString("timeString", "")
        dateString = extras.getString("dateString", "")
        uri = extras.getString("uri", "")
        soundTitle = extras.getString("soundTitle", "")
        colorLabel = extras.getString("colorLabel", "none")
        description = extras.getString("description", "")
        // Sent only when the reminder has a place
        locationId = if (extras.containsKey("locationId")) extras.getLong("locationId") else null
        arriving = if (extras.containsKey("arriving")) extras.getBoolean("arriving") else null
        idListGeofence = extras.getLongArray("idListGeofence") ?: LongArray(0)

        when (extras.getString("serviceCommand")) {
            "save" -> {
                val reminder = ReminderItem(0, title, timeString, dateString, dateString,
                    calculateNextDate(repeatMode, dateString, dateString, timeString), reminderType, uri,
                    soundTitle, repeatMode, colorLabel, description, locationId, arriving, emptyList())
                scope.launch { SaveReminderCoroutine(this@ReminderService, reminder)(scope) }
            }
            "update" -> UpdateReminderCoroutine(this).also { it.scope = scope }.update()
            "dismiss" -> DismissReminderCoroutine(this, NotificationManagerCompat.from(this)).also { it.scope = scope }.start()
            "dismissRepeating" -> DeleteRepeatingReminderJob(scope, this, NotificationManagerCompat.from(this)).run()
            "snooze" -> scope.launch { SnoozeReminderCoroutine(this@ReminderService)(scope) }
            "repeat" -> RepeatReminderCoroutine(this)(scope)
            "reinstate" -> ReinstateRemindersCoroutine(this)(scope)
            "geofence" -> scope.launch { TriggerGeofenceCoroutine(this@ReminderService)(scope) }
            "singleGeofence" -> AddGeofenceJob(scope, this).run()
            "deleteLocation" -> DeleteLocationJob(scope, this).run()
        }
        stopWhenDone(startId)
        return START_NOT_STICKY
    }

    /** Stops the service once no coroutine of its scope is running; later commands extend the wait. */
    private fun stopWhenDone(startId: Int) {
        lastStartId = startId
        if (stopper?.isActive == true) return
        stopper = scope.launch {
            val self = coroutineContext.job
            while (true) {
                val work = scope.coroutineContext.job.children.firstOrNull { it !== self && !it.isCompleted } ?: break
                work.join()
            }
            stopSelf(lastStartId)
        }
    }

    fun reinstateNotification(id: Long) = ReinstateCoroutine(this, id).also { it.scope = scope }.start()

    fun easyReinstate(id: Long) = EasyReinstateCoroutine(this, id).also { it.scope = scope }.start()

    /** Copies the command's values into a stored reminder and restarts its repeat window at its date. */
    fun setReminder(reminder: ReminderItem) {
        reminder.title = title
        reminder.timeString = timeString
        reminder.dateString = dateString
        reminder.repeatingCurrentDate = dateString
        reminder.repeatingNextDate = calculateNextDate(repeatMode, dateString, dateString, timeString)
        reminder.alarmType = reminderType
        reminder.uri = uri
        reminder.soundTitle = soundTitle
        reminder.repeatSchedule = repeatMode
        reminder.colorLabel = colorLabel
        reminder.description = description
        reminder.locationId = locationId
        reminder.arriving = arriving
    }

    /**
     * The first date after fromDate on which a reminder first set for dateString repeats, as
     * "M/d/yyyy": whole days, weeks or two weeks from dateString, weekdays skipping Saturday and
     * Sunday, and the day of dateString in each month or year (the month's last day where it is
     * shorter). NEVER (and CUSTOM, which no screen sets) gives fromDate back.
     */
    fun calculateNextDate(mode: RepeatMode, dateString: String, fromDate: String, timeString: String): String {
        val format = SimpleDateFormat("M/d/yyyy H:mm")
        val start = Calendar.getInstance().apply { time = format.parse("$dateString $timeString")!! }
        val from = Calendar.getInstance().apply { time = format.parse("$fromDate $timeString")!! }
        val next = start.clone() as Calendar
        var step = 0
        while (!next.after(from) || (mode == RepeatMode.WEEKDAYS &&
                    (next[Calendar.DAY_OF_WEEK] == Calendar.SATURDAY || next[Calendar.DAY_OF_WEEK] == Calendar.SUNDAY))) {
            step++
            next.time = start.time
            when (mode) {
                RepeatMode.DAILY, RepeatMode.WEEKDAYS -> next.add(Calendar.DAY_OF_MONTH, step)
                RepeatMode.WEEKLY -> next.add(Calendar.WEEK_OF_YEAR, step)
                RepeatMode.BIWEEKLY -> next.add(Calendar.WEEK_OF_YEAR, 2 * step)
                RepeatMode.MONTHLY -> next.add(Calendar.MONTH, step)
                RepeatMode.YEARLY -> next.add(Calendar.YEAR, step)
                else -> return fromDate
            }
        }
        return SimpleDateFormat("M/d/yyyy").format(next.time)
    }

    /** The alarm's broadcast to ReminderBroadcast, with the extras it and the screens it opens read. */
    fun createIntent(reminder: ReminderItem, isEdit: Boolean, id: Long): Intent {
        val extras = Bundle()
        extras.putBoolean("isEdit", isEdit)
        extras.putLong("reminderId", id)
        extras.putString("title", reminder.title)
        extras.putString("reminderType", reminder.alarmType.name)
        extras.putString("repeating", reminder.repeatSchedule.name)
        extras.putString("timeString", reminder.timeString)
        extras.putString("dateString", reminder.dateString)
        extras.putString("uri", reminder.uri)
        extras.putString("soundTitle", reminder.soundTitle)
        return Intent(applicationContext, ReminderBroadcast::class.java).putExtras(extras)
    }

    /** Exact, and allowed while idle, as PingLocationService sets its alarm. */
    fun scheduleAlarm(alarmManager: AlarmManager, calendarTime: Long, pendingIntent: PendingIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendarTime, pendingIntent)
        else
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendarTime, pendingIntent)
    }

    /** Registers (or replaces) the reminder's fence, built as ReinstateLocationRemindersService builds it. */
    fun addGeofence(reminderId: Long, location: GeofenceData, arriving: Boolean) {
        val geofence = Geofence.Builder()
            .setRequestId(reminderId.toString())
            .setTransitionTypes(if (arriving) Geofence.GEOFENCE_TRANSITION_ENTER else Geofence.GEOFENCE_TRANSITION_EXIT)
            .setCircularRegion(location.latitude.toDouble(), location.longitude.toDouble(), 350.0f)
            .setExpirationDuration(Geofence.NEVER_EXPIRE)
            .setNotificationResponsiveness(0)
            .build()
        val request = GeofencingRequest.Builder().setInitialTrigger(0).addGeofence(geofence).build()
        geofencingClient.addGeofences(request, geofencePendingIntent)
            .addOnSuccessListener(GeofenceAddSuccessListener.INSTANCE)
            .addOnFailureListener(GeofenceAddFailureListener.INSTANCE)
    }

    companion object {
        /** The foreground notification's id; reinstating clears it when done. */
        const val ID = 150000
    }
}
