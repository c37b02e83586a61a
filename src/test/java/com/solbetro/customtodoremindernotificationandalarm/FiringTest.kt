package com.solbetro.customtodoremindernotificationandalarm

import android.app.AlarmManager
import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.os.Vibrator
import android.provider.Settings
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.TextClock
import android.widget.TextView
import app.reminder.ReminderItem
import app.reminder.ReminderItem.AlertSoundType
import app.reminder.ReminderItem.AlertSoundType.ALARM
import app.reminder.ReminderItem.AlertSoundType.NOTIFICATION
import app.reminder.ReminderItem.RepeatMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.util.DataSource
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Issue 4: a reminder fires, and the user acts on it. */
class FiringTest : AppTest() {

    private val alarmManager get() = context.getSystemService(AlarmManager::class.java)
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java))
    private val prefs get() = context.getSharedPreferences("PreferenceFile", Context.MODE_PRIVATE)
    private val services = HashMap<String, ServiceController<out Service>>()
    private val players = ArrayList<MediaPlayer>()
    private var startId = 0

    @Before
    fun sounds() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault())
        // a phone's ringer is audible; Ringtone.play stays silent at volume 0
        val audio = context.getSystemService(AudioManager::class.java)
        audio.setStreamVolume(AudioManager.STREAM_RING, audio.getStreamMaxVolume(AudioManager.STREAM_RING), 0)
    }

    /** Runs each service start the app asked for, in order, one instance per running service as Android keeps them. */
    private fun runServices() {
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val intent = shadowOf(context).nextStartedService ?: return
            val name = intent.component!!.className
            val controller = services[name]?.takeUnless { shadowOf(it.get()).isStoppedBySelf }
                ?: @Suppress("UNCHECKED_CAST") Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create()
            services[name] = controller
            val service = controller.withIntent(intent).startCommand(0, ++startId).get()
            waitUntil(name) { service !is ReminderService || shadowOf(service).isStoppedBySelf }
        }
    }

    private fun service(type: Class<out Service>) = services[type.name]!!.get()

    private fun day(c: Calendar) = SimpleDateFormat("M/d/yyyy").format(c.time)

    private fun inDays(days: Int, from: Calendar = Calendar.getInstance()) = (from.clone() as Calendar).apply {
        add(Calendar.DAY_OF_MONTH, days); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }

    /** Saved as the editor saves it: ReminderService "save". */
    private fun save(title: String, type: AlertSoundType, repeat: RepeatMode = RepeatMode.NEVER, at: Calendar = inDays(1), uri: String = ""): ReminderItem {
        context.startService(Intent(context, ReminderService::class.java).putExtra("serviceCommand", "save")
            .putExtra("title", title).putExtra("reminderType", type.name).putExtra("repeating", repeat.name)
            .putExtra("timeString", SimpleDateFormat("H:mm").format(at.time)).putExtra("dateString", day(at))
            .putExtra("uri", uri).putExtra("soundTitle", "Chime"))
        runServices()
        return reminders().single { it.title == title }
    }

    private fun alarmOf(id: Long) = shadowOf(alarmManager).scheduledAlarms.singleOrNull { shadowOf(it.operation).requestCode == id.toInt() }

    /** The alarm goes off: its broadcast reaches ReminderBroadcast through the manifest. */
    private fun fire(reminder: ReminderItem): Notification? {
        shadowOf(alarmManager).fireAlarm(alarmOf(reminder.id)!!)
        runServices()
        return notifications.getNotification(reminder.id.toInt())
    }

    private fun tap(action: Notification.Action) {
        action.actionIntent.send()
        runServices()
    }

    private fun action(notification: Notification, title: String) = notification.actions.single { it.title.toString() == title }

    private fun assertAlarmAt(id: Long, at: Calendar) = assertEquals(at.time, alarmOf(id)?.triggerAtTime?.let { java.util.Date(it) })

    private fun assertSnoozes(id: Long, minutes: Int, snooze: () -> Unit) {
        val before = System.currentTimeMillis()
        snooze()
        assertTrue(alarmOf(id)!!.triggerAtTime - minutes * 60000L in before..System.currentTimeMillis())
    }

    /** After a reboot AlarmManager holds none of the app's alarms. */
    private fun dropAlarms() = shadowOf(alarmManager).scheduledAlarms.forEach { alarmManager.cancel(it.operation) }

    private fun assertPlays(player: MediaPlayer, uri: Uri) {
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).state)
        assertEquals(DataSource.toDataSource(context, uri), shadowOf(player).dataSource)
    }

    private fun soundStopped() = shadowOf(service(MediaPlayerService::class.java)).isStoppedBySelf &&
        players.all { shadowOf(it).state == ShadowMediaPlayer.State.END }

    @Test
    fun notificationShowsOnChannelOneWithTitleAndPlaysItsSoundOnce() {
        val sound = "content://media/internal/audio/media/7"
        val notification = fire(save("Water plants", NOTIFICATION, uri = sound))!!
        assertEquals("1", notification.channelId)
        assertEquals("Reminder: Water plants", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertPlays(players.single(), Uri.parse(sound))
        assertFalse(players.single().isLooping)
    }

    @Test
    fun speechOrSoundFollowsUriAndNetwork() {
        // notification with speech and a network: TextToSpeechService speaks the title once
        fire(save("Call mum", NOTIFICATION, uri = "textToSpeech"))
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        tts.onInitListener.onInit(TextToSpeech.SUCCESS) // the speech engine is ready
        waitUntil("spoken") { shadowOf(service(TextToSpeechService::class.java)).isStoppedBySelf }
        assertEquals("Call mum", tts.lastSpokenText)
        assertTrue(players.isEmpty())
        // an alarm with speech starts the speech service for alarms, not the media player
        fire(save("Wake up", ALARM, uri = "textToSpeech"))
        assertEquals("alarm", (service(TextToSpeechService::class.java) as TextToSpeechService).type)
        assertTrue(players.isEmpty())
        // no network: the default notification sound plays instead
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setDefaultNetworkActive(false)
        fire(save("Call dad", NOTIFICATION, uri = "textToSpeech"))
        assertPlays(players.single(), Settings.System.DEFAULT_NOTIFICATION_URI)
    }

    @Test
    fun spokenAlarmSpeaksAgainWithVibrationAsTheEngineEndsAReadingUntilStopAlarm() {
        prefs.edit().putBoolean("vibrate", true).commit()
        fire(save("Wake up", ALARM, uri = "textToSpeech"))
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // the engine reports a reading's end on its own thread, which has no looper (the looper is
        // not idled from here on, as Robolectric's engine ends each reading again at once)
        var failure: Throwable? = null
        Thread { runCatching { tts.utteranceProgressListener.onDone("") }.onFailure { failure = it } }.apply { start(); join() }
        assertNull(failure)
        assertEquals("Wake up", tts.lastSpokenText)
        assertTrue(shadowOf(context.getSystemService(Vibrator::class.java)).isVibrating)
        ReminderBroadcast().onReceive(context, Intent("stopAlarm").putExtra("uri", "textToSpeech"))
        val stop = shadowOf(context).nextStartedService
        assertEquals(TextToSpeechService::class.java.name to "stop", stop.component!!.className to stop.getStringExtra("serviceCommand"))
        services[TextToSpeechService::class.java.name]!!.withIntent(stop).startCommand(0, ++startId)
        assertTrue(tts.isShutdown)
    }

    @Test
    fun alarmShowsFullScreenNotificationOnChannelTwoAndPlaysWithVibration() {
        prefs.edit().putBoolean("vibrate", true).commit()
        val sound = "content://media/internal/audio/media/9"
        val notification = fire(save("Take pills", ALARM, uri = sound))!!
        assertEquals("2", notification.channelId)
        assertEquals("Take pills", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(listOf("Snooze", "Silence", "Complete"), notification.actions.map { it.title.toString() })
        val screen = shadowOf(notification.fullScreenIntent).savedIntent
        assertEquals(AlarmScreenActivity::class.java.name, screen.component!!.className)
        assertEquals("Take pills", screen.getStringExtra("title"))
        val player = (service(MediaPlayerService::class.java) as MediaPlayerService).mediaPlayer!!
        assertPlays(player, Uri.parse(sound))
        assertTrue(player.isLooping)
        assertTrue(shadowOf(context.getSystemService(Vibrator::class.java)).isVibrating)
    }

    @Test
    fun repeatingReminderMovesToItsNextDateWithANewAlarm() {
        val at = inDays(1)
        val reminder = save("Stretch", NOTIFICATION, RepeatMode.DAILY, at)
        fire(reminder)
        val moved = reminders().single()
        val next = inDays(1, at)
        assertEquals(day(next), moved.repeatingCurrentDate)
        assertAlarmAt(reminder.id, next)
    }

    @Test
    fun snoozeActionStopsSoundClearsNotificationAndAlarmsAgainAfterSnoozeLength() {
        val reminder = save("Nap", ALARM)
        val notification = fire(reminder)!!
        val other = save("Tea", ALARM) // a second alarm showing keeps its own buttons
        fire(other)
        assertSnoozes(reminder.id, 10) { tap(action(notification, "Snooze")) }
        assertTrue(soundStopped())
        assertNull(notifications.getNotification(reminder.id.toInt()))
        assertEquals(2, reminders().size)
        assertNull(alarmOf(other.id))
        assertEquals("Tea", notifications.getNotification(other.id.toInt()).extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    @Test
    fun completeActionDeletesOneTimeAndMovesRepeatingToNextDate() {
        val once = save("Once", ALARM)
        tap(action(fire(once)!!, "Complete"))
        assertTrue(soundStopped())
        assertNull(notifications.getNotification(once.id.toInt()))
        assertTrue(reminders().isEmpty())

        val at = inDays(1)
        val weekly = save("Weekly", ALARM, RepeatMode.WEEKLY, at)
        tap(action(fire(weekly)!!, "Complete"))
        val next = inDays(7, at)
        assertEquals(day(next), reminders().single().dateString)
        assertAlarmAt(weekly.id, next)
    }

    @Test
    fun silenceActionStopsSoundAndReschedulesRepeating() {
        val at = inDays(1)
        val reminder = save("Daily", ALARM, RepeatMode.DAILY, at)
        tap(action(fire(reminder)!!, "Silence"))
        assertTrue(soundStopped())
        assertNull(notifications.getNotification(reminder.id.toInt()))
        val next = inDays(1, at)
        assertEquals(day(next), reminders().single().repeatingCurrentDate)
        assertAlarmAt(reminder.id, next)
    }

    @Test
    fun tappingNotificationOpensTheReminderInTheEditorThroughMainActivity() {
        val notification = fire(save("Buy bread", NOTIFICATION))!!
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(notification.contentIntent).savedIntent).setup().get()
        val editorIntent = shadowOf(main).nextStartedActivity
        assertEquals(NewReminderActivity::class.java.name, editorIntent.component!!.className)
        val editor = Robolectric.buildActivity(NewReminderActivity::class.java, editorIntent).setup().get()
        waitUntil("title loaded") { editor.findViewById<TextView>(R.id.edit_word).text.toString() == "Buy bread" }
    }

    @Test
    fun alarmScreenShowsTitleAndClockAndBackStopsSoundAndOpensHome() {
        prefs.edit().putBoolean("timeFormat24", false).commit()
        val notification = fire(save("Meeting", ALARM))!!
        shadowOf(context.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        val screen = Robolectric.buildActivity(AlarmScreenActivity::class.java, shadowOf(notification.fullScreenIntent).savedIntent).setup().get()
        assertEquals("Meeting", screen.findViewById<TextView>(R.id.alarm_text_view).text.toString())
        assertEquals("h:mm a", screen.findViewById<TextClock>(R.id.textClock).format12Hour.toString())
        assertTrue(screen.findViewById<View>(R.id.constraintLayout).background is BitmapDrawable) // blurred picture
        screen.onBackPressed()
        runServices()
        assertTrue(soundStopped())
        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun alarmScreenButtonsSnoozeCompleteAndSilence() {
        prefs.edit().putInt("snoozeLength", 7).commit()
        shadowOf(context.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        fun press(reminder: ReminderItem, button: Int): AlarmScreenActivity {
            val screen = Robolectric.buildActivity(AlarmScreenActivity::class.java, shadowOf(fire(reminder)!!.fullScreenIntent).savedIntent).setup().get()
            screen.findViewById<View>(button).performClick()
            runServices()
            assertTrue(screen.isFinishing)
            assertTrue(soundStopped())
            assertNull(notifications.getNotification(reminder.id.toInt()))
            return screen
        }

        val nap = save("Nap", ALARM)
        assertSnoozes(nap.id, 7) { press(nap, R.id.button_snooze) }

        val once = save("Once", ALARM)
        val completed = press(once, R.id.button_complete)
        assertEquals(listOf("Nap"), reminders().map { it.title })
        assertEquals(MainActivity::class.java.name, shadowOf(completed).nextStartedActivity.component!!.className)

        val at = inDays(1)
        val daily = save("Daily", ALARM, RepeatMode.DAILY, at)
        press(daily, R.id.button_silence)
        val next = inDays(1, at)
        assertEquals(day(next), reminders().single { it.id == daily.id }.repeatingCurrentDate)
        assertAlarmAt(daily.id, next)
    }

    @Test
    fun bootAndTimeZoneChangeSetTheAlarmsAgain() {
        val at = inDays(2)
        val reminder = save("Dentist", NOTIFICATION, at = at)
        for (action in listOf(Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_TIMEZONE_CHANGED)) {
            dropAlarms()
            context.sendBroadcast(Intent(action))
            runServices()
            assertAlarmAt(reminder.id, at)
        }
        assertTrue(prefs.getBoolean("rebootOccurred", false))
    }

    @Test
    fun mainActivitySetsTheAlarmsAgainAfterAnAppUpdate() {
        val at = inDays(2)
        val reminder = save("Dentist", ALARM, at = at)
        dropAlarms()
        val installed = context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode.toInt()
        prefs.edit().putInt("lastKnownAppVersion", installed - 1).commit()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        runServices()
        assertAlarmAt(reminder.id, at)
        assertEquals(installed, prefs.getInt("lastKnownAppVersion", 0))
    }

    @Test
    fun removingTheAppsTaskSetsTheAlarmsAgainThroughTaskKilledService() {
        val at = inDays(2)
        val reminder = save("Dentist", ALARM, at = at)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        runServices()
        dropAlarms()
        val watcher = service(TaskKilledService::class.java)
        watcher.onTaskRemoved(null)
        runServices()
        assertAlarmAt(reminder.id, at)
        assertTrue(shadowOf(watcher).isStoppedBySelf)
    }

    @Test
    fun reinstateSetsEachKindOfReminderByItsRule() {
        val past = inDays(-3)
        val future = inDays(2)
        val pastNotification = save("past notification", NOTIFICATION, at = past)
        val futureNotification = save("future notification", NOTIFICATION, at = future)
        val pastAlarm = save("past alarm", ALARM, at = past)
        val futureAlarm = save("future alarm", ALARM, at = future)
        val pastWeekly = save("past weekly alarm", ALARM, RepeatMode.WEEKLY, past)
        val futureWeekly = save("future weekly alarm", ALARM, RepeatMode.WEEKLY, future)
        dropAlarms()
        context.startService(Intent(context, ReminderService::class.java).putExtra("serviceCommand", "reinstate"))
        runServices()
        assertAlarmAt(pastNotification.id, past) // a missed notification still shows, at once
        assertAlarmAt(futureNotification.id, future)
        assertNull(alarmOf(pastAlarm.id)) // a missed one-time alarm is not set again
        assertAlarmAt(futureAlarm.id, future)
        // a missed repeating alarm goes to its next date from today, and its row moves with it
        val nextWeek = inDays(7, past)
        assertAlarmAt(pastWeekly.id, nextWeek)
        assertEquals(day(nextWeek), reminders().single { it.id == pastWeekly.id }.repeatingCurrentDate)
        assertAlarmAt(futureWeekly.id, future)
        assertEquals(6, reminders().size) // each row is kept
    }
}
