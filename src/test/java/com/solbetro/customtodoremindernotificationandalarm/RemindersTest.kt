package com.solbetro.customtodoremindernotificationandalarm

import android.app.AlarmManager
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.reminder.ReminderItem
import app.reminder.ReminderItem.AlertSoundType
import app.reminder.ReminderItem.RepeatMode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import todo.reminder.app.ReminderListAdapter
import todo.reminder.app.ui.home.SwipeToDeleteCallback
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar

/**
 * Issue 3: reminders are created, listed, searched, edited and deleted from Home and the editor,
 * through ReminderService, Room and AlarmManager; then the rules those jobs rest on.
 */
class RemindersTest : AppTest() {

    private val alarmManager get() = context.getSystemService(AlarmManager::class.java)

    private fun alarmsOf(id: Long) = shadowOf(alarmManager).scheduledAlarms.filter { shadowOf(it.operation).requestCode == id.toInt() }

    private fun day(at: Calendar) = SimpleDateFormat("M/d/yyyy").format(at.time)

    private fun at(days: Int, hour: Int, minute: Int) = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_MONTH, days); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute)
        set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }

    /** The next start the app asked for of the given component, skipping the others. */
    private fun started(kind: Class<*>, next: () -> Intent?) = generateSequence(next).first { it.component?.className == kind.name }

    /** Runs the command the app last sent to ReminderService, as Android would, and returns it. */
    private fun runCommand(): Intent {
        idle()
        val intent = started(ReminderService::class.java) { shadowOf(context).nextStartedService }
        Robolectric.buildService(ReminderService::class.java, intent).create().startCommand(0, 1)
        return intent
    }

    /** Stores an alarm reminder as the editor's Save does, through ReminderService "save". */
    private fun save(title: String, at: Calendar, repeating: String = "NEVER"): ReminderItem {
        context.startService(Intent(context, ReminderService::class.java).putExtra("serviceCommand", "save")
            .putExtra("title", title).putExtra("reminderType", "ALARM").putExtra("repeating", repeating)
            .putExtra("timeString", SimpleDateFormat("H:mm").format(at.time)).putExtra("dateString", day(at))
            .putExtra("uri", "textToSpeech").putExtra("soundTitle", "Speech")
            .putExtra("colorLabel", "blueLabel").putExtra("description", "Bring the card"))
        runCommand()
        waitUntil("$title stored with its alarm") { reminders().any { it.title == title && alarmsOf(it.id).isNotEmpty() } }
        return reminders().single { it.title == title }
    }

    private fun startHome(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun list(home: MainActivity) = home.findViewById<RecyclerView>(R.id.recyclerview)

    /** The titles the home list shows, top to bottom. */
    private fun shown(list: RecyclerView): List<String> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 4000)
        return (0 until list.adapter!!.itemCount).map {
            (list.findViewHolderForAdapterPosition(it) as ReminderListAdapter.ViewHolder).titleView.text.toString()
        }
    }

    /** Starts the editor that the app asked for. */
    private fun nextEditor() = Robolectric.buildActivity(NewReminderActivity::class.java,
        started(NewReminderActivity::class.java) { shadowOf(context).nextStartedActivity }).setup().get()

    /** Taps the row with this title and waits for the editor to load it. */
    private fun edit(home: MainActivity, title: String): NewReminderActivity {
        val list = list(home)
        waitUntil("$title listed") { title in shown(list) }
        list.findViewHolderForAdapterPosition(shown(list).indexOf(title))!!.itemView.performClick()
        val editor = nextEditor()
        waitUntil("$title loaded") { editor.findViewById<EditText>(R.id.edit_word).text.toString() == title }
        return editor
    }

    /** Sets the editor's date and time through its two pickers, as a user does. */
    private fun pick(editor: NewReminderActivity, at: Calendar) {
        editor.findViewById<View>(R.id.materialTextViewDate).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(at[Calendar.YEAR], at[Calendar.MONTH], at[Calendar.DAY_OF_MONTH]) }
            .getButton(BUTTON_POSITIVE).performClick()
        idle()
        editor.findViewById<View>(R.id.materialTextViewTime).performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(at[Calendar.HOUR_OF_DAY], at[Calendar.MINUTE]) }
            .getButton(BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun addButtonOpensTheEditorAndSaveStoresTheRowWithAnExactAlarm() {
        startHome().findViewById<View>(R.id.fab).performClick()
        val editor = nextEditor()
        val at = at(3, 9, 5)
        editor.findViewById<EditText>(R.id.edit_word).setText("Buy milk")
        pick(editor, at)
        shadowOf(editor).clickMenuItem(R.id.action_save)
        assertEquals("save", runCommand().getStringExtra("serviceCommand"))
        waitUntil("the row and its alarm") { reminders().size == 1 && alarmsOf(reminders()[0].id).size == 1 }

        val row = reminders().single()
        assertEquals(listOf("Buy milk", day(at), "9:05", AlertSoundType.NOTIFICATION, RepeatMode.NEVER),
            listOf(row.title, row.dateString, row.timeString, row.alarmType, row.repeatSchedule))
        val alarm = shadowOf(alarmManager).scheduledAlarms.single()
        assertEquals(listOf(AlarmManager.RTC_WAKEUP, at.timeInMillis, ShadowAlarmManager.WINDOW_EXACT, true),
            listOf(alarm.type, alarm.triggerAtTime, alarm.windowLengthMs, alarm.isAllowWhileIdle))
        assertTrue(shadowOf(alarm.operation).isBroadcast)
        val fired = shadowOf(alarm.operation).savedIntent
        assertEquals(ReminderBroadcast::class.java.name, fired.component!!.className)
        assertEquals(row.id, fired.getLongExtra("reminderId", 0))
        assertEquals(listOf("Buy milk", "NOTIFICATION", "NEVER", "textToSpeech", editor.getString(R.string.text_to_speech)),
            listOf("title", "reminderType", "repeating", "uri", "soundTitle").map { fired.getStringExtra(it) })
    }

    @Test
    fun saveRefusesAnEmptyTitleAndAPastTime() {
        startHome().findViewById<View>(R.id.fab).performClick()
        val editor = nextEditor()
        shadowOf(editor).clickMenuItem(R.id.action_save)
        assertEquals(editor.getString(R.string.title_required), ShadowToast.getTextOfLatestToast())

        editor.findViewById<EditText>(R.id.edit_word).setText("Too late")
        pick(editor, at(-1, 23, 0))
        shadowOf(editor).clickMenuItem(R.id.action_save)
        assertEquals(editor.getString(R.string.pastError), ShadowToast.getTextOfLatestToast())

        idle()
        assertFalse(editor.isFinishing)
        val sent = generateSequence { shadowOf(context).nextStartedService }.toList()
        assertTrue(sent.none { it.component?.className == ReminderService::class.java.name })
        assertTrue(reminders().isEmpty())
    }

    @Test
    fun homeListsRowsByDateAndTimeFollowsChangesAndSearchesTitles() {
        save("Call Mom", at(3, 8, 0))
        save("buy MILK", at(1, 20, 0))
        save("Milk run", at(1, 9, 0))
        val home = startHome()
        val list = list(home)
        waitUntil("rows by date and time") { shown(list) == listOf("Milk run", "buy MILK", "Call Mom") }

        val rent = save("Pay rent", at(2, 12, 0))
        waitUntil("the added row") { shown(list) == listOf("Milk run", "buy MILK", "Pay rent", "Call Mom") }
        runBlocking { repository.deleteReminder(rent) }
        waitUntil("the removed row gone") { shown(list) == listOf("Milk run", "buy MILK", "Call Mom") }

        val search = home.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search).actionView as SearchView
        search.setQuery("milk", false)
        assertEquals(listOf("Milk run", "buy MILK"), shown(list))
        search.setQuery("", false)
        assertEquals(listOf("Milk run", "buy MILK", "Call Mom"), shown(list))
    }

    @Test
    fun tappingARowLoadsEveryFieldAndSaveUpdatesTheRowAndMovesItsAlarm() {
        val first = at(2, 8, 0)
        val old = save("Dentist", first, "WEEKLY")
        val home = startHome()
        val editor = edit(home, "Dentist")
        val prefs = context.getSharedPreferences("PreferenceFile", 0)
        val clock = if (prefs.getBoolean("timeFormat24", true)) "H:mm" else "h:mm a"
        fun tile(id: Int) = editor.findViewById<TextView>(id).text.toString()
        assertEquals(listOf(
            "${editor.getString(R.string.type)} ${editor.getString(R.string.alarm)}",
            "${editor.getString(R.string.sound)} ${editor.getString(R.string.text_to_speech)}",
            "${editor.getString(R.string.date)} ${SimpleDateFormat(prefs.getString("dateFormat", null)).format(first.time)}",
            "${editor.getString(R.string.time)} ${SimpleDateFormat(clock).format(first.time)}",
            "${editor.getString(R.string.repeating)} ${editor.getString(R.string.weekly)}",
            "Bring the card"),
            listOf(R.id.materialTextViewType, R.id.materialTextViewSound, R.id.materialTextViewDate,
                R.id.materialTextViewTime, R.id.materialTextViewRepeating, R.id.editTextDescription).map(::tile))

        val moved = at(4, 17, 45)
        editor.findViewById<EditText>(R.id.edit_word).setText("Dentist moved")
        pick(editor, moved)
        shadowOf(editor).clickMenuItem(R.id.action_save)
        assertEquals("update", runCommand().getStringExtra("serviceCommand"))
        waitUntil("the row updated") { reminders().single().title == "Dentist moved" }
        waitUntil("the alarm moved") { alarmsOf(old.id).singleOrNull()?.triggerAtTime == moved.timeInMillis }

        val row = reminders().single()
        assertEquals(listOf(old.id, day(moved), "17:45", AlertSoundType.ALARM, RepeatMode.WEEKLY, "textToSpeech", "Speech", "blueLabel", "Bring the card"),
            listOf(row.id, row.dateString, row.timeString, row.alarmType, row.repeatSchedule, row.uri, row.soundTitle, row.colorLabel, row.description))
        assertEquals("Dentist moved", shadowOf(alarmsOf(old.id).single().operation).savedIntent.getStringExtra("title"))
    }

    @Test
    fun swipingARowDeletesItWithItsAlarmAndNotificationUnlessUndone() {
        val alpha = save("Alpha", at(1, 9, 0))
        save("Beta", at(2, 9, 0))
        ReminderBroadcast().onReceive(context, shadowOf(alarmsOf(alpha.id).single().operation).savedIntent)
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        assertTrue(notifications.getNotification(alpha.id.toInt()) != null)

        val home = startHome()
        val list = list(home)
        waitUntil("both rows") { shown(list) == listOf("Alpha", "Beta") }
        // The callback HomeFragment attached to its list, driven as the RecyclerView drives it
        val helper = list.getItemDecorationAt(0) as ItemTouchHelper
        val swipe = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as SwipeToDeleteCallback

        swipe.onSwiped(list.findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.LEFT)
        assertEquals(listOf("Beta"), shown(list))
        idle()
        home.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(listOf("Alpha", "Beta"), shown(list))
        assertEquals(listOf("Alpha", "Beta"), reminders().map { it.title })

        swipe.onSwiped(list.findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.LEFT)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        waitUntil("Alpha deleted") { reminders().map { it.title } == listOf("Beta") }
        assertEquals(listOf("Beta"), shown(list))
        assertTrue(alarmsOf(alpha.id).isEmpty())
        assertTrue(notifications.getNotification(alpha.id.toInt()) == null)
    }

    @Test
    fun theEditorsDeleteDismissesAOneTimeAndDismissesRepeatingAWeeklyReminder() {
        val once = save("Once", at(1, 9, 0))
        val weekly = save("Weekly", at(2, 9, 0), "WEEKLY")
        val home = startHome()
        for ((reminder, command) in listOf(once to "dismiss", weekly to "dismissRepeating")) {
            val editor = edit(home, reminder.title)
            shadowOf(editor).clickMenuItem(R.id.action_delete)
            if (reminder === weekly) (ShadowDialog.getLatestDialog() as AlertDialog).getButton(BUTTON_POSITIVE).performClick()
            assertEquals(command, runCommand().getStringExtra("serviceCommand"))
            waitUntil("${reminder.title} deleted with its alarm") { reminders().none { it.id == reminder.id } && alarmsOf(reminder.id).isEmpty() }
            assertTrue(editor.isFinishing)
        }
        assertTrue(reminders().isEmpty())
    }

    @Test
    fun repositoryCallsDoWhatTheirNamesSay() = runBlocking {
        fun item(title: String) = ReminderItem(0, title, "9:00", "1/1/2030", "1/1/2030", "1/1/2030", AlertSoundType.ALARM,
            "", "", RepeatMode.NEVER, "none", "", null, null, emptyList())
        val ids = listOf("A", "B", "C", "D").map { repository.insert(item(it)) }
        assertEquals("B", repository.getReminderById(ids[1]).title)
        repository.saveReminder(repository.getReminderById(ids[0]).apply { title = "A2" })
        repository.updateReminder(repository.getReminderById(ids[1]).apply { dateString = "2/2/2031" })
        repository.deleteReminder(repository.getReminderById(ids[2]))
        repository.deleteRemindersById(longArrayOf(ids[3]))
        assertEquals(listOf(ids[0] to "A2 1/1/2030", ids[1] to "B 2/2/2031"),
            repository.getAllReminders().map { it.id to "${it.title} ${it.dateString}" })
    }

    @Test
    fun remindersOrderByDateThenTimeAcrossMonthsAndYears() {
        val order = listOf("12/31/2023 23:59", "1/1/2024 0:00", "1/1/2024 9:05", "1/1/2024 10:00",
            "2/1/2024 8:00", "10/1/2024 8:00", "1/5/2025 7:00")
        val items = order.reversed().map {
            val (date, time) = it.split(" ")
            ReminderItem(0, it, time, date, date, date, AlertSoundType.ALARM, "", "", RepeatMode.NEVER, "none", "", null, null, emptyList())
        }
        assertEquals(order, items.sortedWith { a, b -> a.compareTo(b) }.map { it.title })
    }

    @Test
    fun nextDateForEachRepeatModeKeepsMonthEndsAndLeapDays() {
        val service = ReminderService()
        // mode, first date, from date -> next date
        val cases = listOf(
            Triple(RepeatMode.NEVER, "1/31/2024", "1/31/2024") to "1/31/2024",
            Triple(RepeatMode.DAILY, "12/31/2023", "12/31/2023") to "1/1/2024",
            Triple(RepeatMode.DAILY, "1/1/2024", "1/5/2024") to "1/6/2024",
            Triple(RepeatMode.WEEKLY, "12/28/2023", "12/28/2023") to "1/4/2024",
            Triple(RepeatMode.WEEKDAYS, "2/27/2024", "2/27/2024") to "2/28/2024",
            Triple(RepeatMode.WEEKDAYS, "3/1/2024", "3/1/2024") to "3/4/2024",
            Triple(RepeatMode.BIWEEKLY, "2/20/2024", "2/20/2024") to "3/5/2024",
            Triple(RepeatMode.MONTHLY, "1/31/2024", "1/31/2024") to "2/29/2024",
            Triple(RepeatMode.MONTHLY, "1/31/2024", "2/29/2024") to "3/31/2024",
            Triple(RepeatMode.MONTHLY, "1/31/2023", "1/31/2023") to "2/28/2023",
            Triple(RepeatMode.YEARLY, "2/29/2024", "2/29/2024") to "2/28/2025",
            Triple(RepeatMode.YEARLY, "2/29/2024", "2/28/2027") to "2/29/2028")
        for ((case, next) in cases) {
            assertEquals("$case", next, service.calculateNextDate(case.first, case.second, case.third, "9:00"))
        }
    }
}
