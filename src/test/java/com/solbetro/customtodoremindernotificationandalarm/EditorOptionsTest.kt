package com.solbetro.customtodoremindernotificationandalarm

import android.Manifest
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.reminder.ReminderItem
import app.reminder.ReminderItem.AlertSoundType
import app.reminder.ReminderItem.RepeatMode
import app.reminder.RingtoneAdapter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Issue 5: each option tile of NewReminderActivity, driven as a user drives it, checked in its
 * tile and in the "save" command the editor sends to ReminderService, run into the stored row.
 */
class EditorOptionsTest : AppTest() {

    private val recordings get() = File(context.filesDir, "userRecordings")

    @Before
    fun seedPreferences() {
        // As MainActivity seeds them on the first start (its date and 12-hour clock choices), the
        // grace dialog already seen and its start date today.
        context.getSharedPreferences("PreferenceFile", Context.MODE_PRIVATE).edit()
            .putString("dateFormat", "d/M/yyyy").putBoolean("timeFormat24", false)
            .putBoolean("showAds", true).putBoolean("adGraceStartShown", true)
            .putString("adGraceStartDate", SimpleDateFormat("M/d/yyyy").format(Date())).commit()
        ShadowMediaPlayer.setMediaInfoProvider { MediaInfo(1000, 0) }
    }

    private fun open(extras: Bundle = Bundle()): NewReminderActivity = Robolectric.buildActivity(
        NewReminderActivity::class.java, Intent(context, NewReminderActivity::class.java).putExtras(extras)).setup().get()

    private fun tile(activity: NewReminderActivity, id: Int) = activity.findViewById<TextView>(id)

    /** Taps the tile and returns the dialog it opens. */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Dialog> choose(activity: NewReminderActivity, id: Int): T {
        click(tile(activity, id))
        return ShadowDialog.getLatestDialog() as T
    }

    /** The row of a sounds list (device sounds or kept recordings) showing this title, once the list is laid out. */
    private fun row(list: RecyclerView, title: String): View {
        list.measure(1000, 1000); list.layout(0, 0, 1000, 1000)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.deviceSoundItemTextView).text == title }
    }

    private fun drawableRes(drawable: Drawable?) = shadowOf(drawable).createdFromResId

    /** Names the reminder, taps Save and runs the "save" command it sends; returns its extras and the stored row. */
    private fun save(activity: NewReminderActivity): Pair<Bundle, ReminderItem> {
        activity.findViewById<EditText>(R.id.edit_word).setText("Water the plants")
        shadowOf(activity).clickMenuItem(R.id.action_save)
        val intent = shadowOf(context).nextStartedService
        assertEquals("save", intent.getStringExtra("serviceCommand"))
        val before = reminders().size
        Robolectric.buildService(ReminderService::class.java, intent).create().startCommand(0, 1)
        waitUntil("the reminder is stored") { reminders().size > before }
        return intent.extras!! to reminders().last()
    }

    @Test
    fun typeShowsItsIconAndIsSaved() {
        val activity = open()
        val type = tile(activity, R.id.materialTextViewType)
        shadowOf(choose<AlertDialog>(activity, R.id.materialTextViewType)).clickOnItem(0)
        assertEquals("Type: Notification", type.text.toString())
        assertEquals(R.drawable.ic_notifications_black_24dp, drawableRes(type.compoundDrawables[2]))
        shadowOf(choose<AlertDialog>(activity, R.id.materialTextViewType)).clickOnItem(1)
        assertEquals("Type: Alarm", type.text.toString())
        assertEquals(R.drawable.ic_alarm_black_24dp, drawableRes(type.compoundDrawables[2]))
        val (extras, row) = save(activity)
        assertEquals("ALARM", extras.getString("reminderType"))
        assertEquals(AlertSoundType.ALARM, row.alarmType)
    }

    @Test
    fun textToSpeechReplacesAnEarlierSound() {
        File(recordings.apply { mkdirs() }, "Bell.3gp").writeText("take")
        val activity = open()
        click(choose<AlertDialog>(activity, R.id.materialTextViewSound).findViewById(R.id.userRecordings))
        click(row(ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view_ringtones), "Bell"))
        val sounds = choose<AlertDialog>(activity, R.id.materialTextViewSound)
        // The user looks through both lists, backs out of each and takes text to speech
        for (list in listOf(R.id.deviceSounds, R.id.userRecordings)) {
            click(sounds.findViewById(list))
            ShadowDialog.getLatestDialog().cancel()
            idle()
        }
        click(sounds.findViewById(R.id.textToSpeechSound))
        assertFalse(sounds.isShowing)
        assertEquals("Sound: Text to speech", tile(activity, R.id.materialTextViewSound).text.toString())
        val (extras, row) = save(activity)
        assertEquals("textToSpeech", extras.getString("uri"))
        assertEquals("textToSpeech" to "Text to speech", row.uri to row.soundTitle)
    }

    @Test
    fun deviceSoundIsPreviewedOnLongPressAndPickedOnTap() {
        // The device's notification sounds in the media store (whose fake keys no titles itself)
        val (chime, ding) = listOf("Chime", "Ding").map {
            context.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                put(MediaStore.Audio.Media.TITLE, it); put(MediaStore.Audio.Media.TITLE_KEY, it)
                put(MediaStore.Audio.Media.IS_NOTIFICATION, 1)
            })!!
        }
        val activity = open()
        val sounds = choose<AlertDialog>(activity, R.id.materialTextViewSound)
        click(sounds.findViewById(R.id.deviceSounds))
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recycler_view_ringtones)
        row(list, "Ding").performLongClick()
        val preview = shadowOf((list.adapter as RingtoneAdapter).mediaPlayer)
        assertEquals(ShadowMediaPlayer.State.STARTED, preview.state)
        assertEquals(DataSource.toDataSource(context, ding), preview.dataSource)
        click(row(list, "Chime"))
        assertFalse(sounds.isShowing)
        assertEquals("Sound: Chime", tile(activity, R.id.materialTextViewSound).text.toString())
        val (extras, row) = save(activity)
        assertEquals("$chime", extras.getString("uri"))
        assertEquals("$chime" to "Chime", row.uri to row.soundTitle)
    }

    /** Opens the recorder from the sound tile and records a take (MediaRecorder's shadow writes none, so the test leaves it). */
    private fun recordTake(activity: NewReminderActivity): AlertDialog {
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO)
        click(choose<AlertDialog>(activity, R.id.materialTextViewSound).findViewById(R.id.recordSound))
        val recorder = ShadowDialog.getLatestDialog() as AlertDialog
        click(recorder.findViewById(R.id.recordButton))
        assertFalse(recorder.findViewById<View>(R.id.acceptButton).isEnabled)
        File(activity.audioFilePath).writeText("take")
        click(recorder.findViewById(R.id.recordButton))
        assertTrue(recorder.findViewById<View>(R.id.acceptButton).isEnabled)
        return recorder
    }

    @Test
    fun recordingIsPlayedBackNamedAndKept() {
        val activity = open()
        val recorder = recordTake(activity)
        click(recorder.findViewById(R.id.playButton))
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.player).state)
        assertEquals(DataSource.toDataSource(activity.audioFilePath), shadowOf(activity.player).dataSource)
        click(recorder.findViewById(R.id.playButton))
        assertNull(activity.player)
        recorder.findViewById<EditText>(R.id.record_edit_name).setText("Doorbell")
        click(recorder.findViewById(R.id.acceptButton))
        val kept = File(recordings, "Doorbell.3gp")
        assertEquals("take", kept.readText())
        assertFalse(recorder.isShowing)
        assertEquals("Sound: Doorbell", tile(activity, R.id.materialTextViewSound).text.toString())
        val (extras, row) = save(activity)
        assertEquals(kept.absolutePath, extras.getString("uri"))
        assertEquals(kept.absolutePath to "Doorbell.3gp", row.uri to row.soundTitle)
    }

    @Test
    fun emptyOrTakenRecordingNamesAreRefused() {
        File(recordings.apply { mkdirs() }, "Taken.3gp").writeText("older")
        val activity = open()
        val recorder = recordTake(activity)
        click(recorder.findViewById(R.id.acceptButton))
        assertEquals(context.getString(R.string.name_required), ShadowToast.getTextOfLatestToast())
        recorder.findViewById<EditText>(R.id.record_edit_name).setText("Taken")
        click(recorder.findViewById(R.id.acceptButton))
        assertEquals("File already exists, please use a different name.",
            shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).message)
        assertEquals("older", File(recordings, "Taken.3gp").readText())
        assertEquals(listOf("Taken.3gp"), recordings.list()!!.toList())
        assertTrue(recorder.isShowing)
        assertEquals("textToSpeech", activity.soundUri)
    }

    @Test
    fun keptRecordingsAreListedEachDeletableAndPicked() {
        File(recordings.apply { mkdirs() }, "Bell.3gp").writeText("one")
        File(recordings, "Gong.3gp").writeText("two")
        val activity = open()
        val sounds = choose<AlertDialog>(activity, R.id.materialTextViewSound)
        click(sounds.findViewById(R.id.userRecordings))
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recycler_view_ringtones)
        for (title in listOf("Bell", "Gong")) {
            assertEquals(View.VISIBLE, row(list, title).findViewById<View>(R.id.deleteButton).visibility)
        }
        click(row(list, "Bell").findViewById(R.id.deleteButton))
        assertFalse(File(recordings, "Bell.3gp").exists())
        assertEquals(1, list.adapter!!.itemCount)
        click(row(list, "Gong"))
        assertFalse(sounds.isShowing)
        assertEquals("Sound: Gong", tile(activity, R.id.materialTextViewSound).text.toString())
        val (_, row) = save(activity)
        assertEquals(File(recordings, "Gong.3gp").absolutePath to "Gong.3gp", row.uri to row.soundTitle)
    }

    @Test
    fun eachRepeatModeIsStored() {
        val modes = listOf(RepeatMode.NEVER, RepeatMode.DAILY, RepeatMode.WEEKLY, RepeatMode.WEEKDAYS,
            RepeatMode.BIWEEKLY, RepeatMode.MONTHLY, RepeatMode.YEARLY)
        for ((item, mode) in modes.withIndex()) {
            val activity = open()
            val dialog = choose<AlertDialog>(activity, R.id.materialTextViewRepeating)
            val word = shadowOf(dialog).items[item]
            shadowOf(dialog).clickOnItem(item)
            assertEquals("Repeating: $word", tile(activity, R.id.materialTextViewRepeating).text.toString())
            val (extras, row) = save(activity)
            assertEquals(mode.name, extras.getString("repeating"))
            assertEquals(mode, row.repeatSchedule)
        }
    }

    @Test
    fun dateAndTimeShowTheUserFormatsAndAreStoredAsMdyyyyAndHmm() {
        val activity = open()
        val year = Calendar.getInstance().get(Calendar.YEAR) + 1
        val datePicker = choose<DatePickerDialog>(activity, R.id.materialTextViewDate)
        datePicker.updateDate(year, Calendar.MARCH, 14)
        click(datePicker.getButton(DialogInterface.BUTTON_POSITIVE))
        assertEquals("Date: 14/3/$year", tile(activity, R.id.materialTextViewDate).text.toString())
        val timePicker = choose<TimePickerDialog>(activity, R.id.materialTextViewTime)
        assertFalse(shadowOf(timePicker).is24HourView)
        timePicker.updateTime(14, 5)
        click(timePicker.getButton(DialogInterface.BUTTON_POSITIVE))
        assertEquals("Time: 2:05 PM", tile(activity, R.id.materialTextViewTime).text.toString())
        val (extras, row) = save(activity)
        assertEquals("3/14/$year" to "14:05", extras.getString("dateString") to extras.getString("timeString"))
        assertEquals("3/14/$year" to "14:05", row.dateString to row.timeString)
    }

    @Test
    fun eachColourSquareTintsTheLabelAndCancelClearsIt() {
        val squares = mapOf(R.id.yellowSquare to R.color.yellowLabel, R.id.greenSquare to R.color.greenLabel,
            R.id.blueSquare to R.color.blueLabel, R.id.darkBlueSquare to R.color.darkBlueLabel,
            R.id.purpleSquare to R.color.purpleLabel, R.id.redSquare to R.color.redLabel,
            R.id.orangeSquare to R.color.orangeLabel, R.id.darkGreenSquare to R.color.darkGreenLabel,
            R.id.blackSquare to R.color.blackLabel, R.id.pinkSquare to R.color.pinkLabel,
            R.id.brownSquare to R.color.brownLabel, R.id.graySquare to R.color.grayLabel,
            R.id.lightBlueSquare to R.color.lightBlueLabel, R.id.lightPurpleSquare to R.color.lightPurpleLabel)
        val activity = open()
        val label = tile(activity, R.id.materialTextViewColorLabel)
        for ((square, colour) in squares) {
            val picker = choose<AlertDialog>(activity, R.id.materialTextViewColorLabel)
            click(picker.findViewById(square))
            assertFalse(picker.isShowing)
            val icon = label.compoundDrawables[2]
            assertEquals(R.drawable.ic_label_black_24dp, drawableRes(icon))
            assertEquals(PorterDuffColorFilter(context.getColor(colour), PorterDuff.Mode.SRC_IN), icon.colorFilter)
        }
        click(choose<AlertDialog>(activity, R.id.materialTextViewColorLabel).findViewById(R.id.cancelSquare))
        assertEquals("Label: None", label.text.toString())
        assertNull(label.compoundDrawables[2])
        assertEquals("none", save(activity).second.colorLabel)
    }

    @Test
    fun labelTileOpensTheColourPickerAndTheLabelIsSaved() {
        val activity = open()
        click(choose<AlertDialog>(activity, R.id.materialTextViewLabel).findViewById(R.id.blueSquare))
        val icon = tile(activity, R.id.materialTextViewColorLabel).compoundDrawables[2]
        assertEquals(PorterDuffColorFilter(context.getColor(R.color.blueLabel), PorterDuff.Mode.SRC_IN), icon.colorFilter)
        val (extras, row) = save(activity)
        assertEquals("blueLabel", extras.getString("colorLabel"))
        assertEquals("blueLabel", row.colorLabel)
    }

    @Test
    fun descriptionIsSavedAndLoadedBack() {
        val activity = open()
        activity.findViewById<EditText>(R.id.editTextDescription).setText("Use the rain barrel")
        val (extras, row) = save(activity)
        assertEquals("Use the rain barrel", extras.getString("description"))
        assertEquals("Use the rain barrel", row.description)
        val editor = open(Bundle().apply { putBoolean("isEdit", true); putLong("reminderId", row.id) })
        val description = editor.findViewById<EditText>(R.id.editTextDescription)
        waitUntil("the reminder is loaded") { description.text.toString() == "Use the rain barrel" }
    }

    @Test
    fun aRepeatingRowWithoutATimeStillLoads() {
        val id = runBlocking { repository.insert(ReminderItem(0, "Gym", "", "1/2/2030", "1/2/2030", "1/9/2030",
            AlertSoundType.ALARM, "", "Chime", RepeatMode.WEEKLY, "none", "Bring shoes", null, null, emptyList())) }
        val description = open(Bundle().apply { putBoolean("isEdit", true); putLong("reminderId", id) }).findViewById<EditText>(R.id.editTextDescription)
        waitUntil("the reminder is loaded") { description.text.toString() == "Bring shoes" }
    }
}
