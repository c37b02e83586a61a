package com.solbetro.customtodoremindernotificationandalarm

import android.app.AlertDialog
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.reminder.RecordAudioClickListener
import app.reminder.RingtoneAdapter
import app.reminder.RingtonePickerClickListener
import app.reminder.TextToSpeechOptionListener
import com.google.android.material.textview.MaterialTextView
import java.io.File

/**
 * Opens the chooser of one reminder tile: 0 type, 1 sound, 2 repeating, 3 and 4 the colour label.
 */
class OptionClickListener(private val which: Int, private val activity: NewReminderActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        when (which) {
            0 -> AlertDialog.Builder(activity)
                .setItems(arrayOf(activity.getString(R.string.notification), activity.getString(R.string.alarm))) { _, item ->
                    // The stored value is upper-cased into the AlertSoundType name when sent.
                    activity.reminderType = if (item == 0) "Notification" else "Alarm"
                    val icon = if (item == 0) R.drawable.ic_notifications_black_24dp else R.drawable.ic_alarm_black_24dp
                    val typeWord = activity.getString(if (item == 0) R.string.notification else R.string.alarm)
                    activity.typeTextView.text = activity.buildSpannedLabel(activity.getString(R.string.type), typeWord)
                    activity.typeTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0)
                }.show()
            1 -> {
                val alertDialog = AlertDialog.Builder(activity)
                    .setView(activity.layoutInflater.inflate(R.layout.sound_alert, null)).show()
                alertDialog.findViewById<MaterialTextView>(R.id.textToSpeechSound)
                    .setOnClickListener(TextToSpeechOptionListener(activity, activity.soundTextView, alertDialog))
                alertDialog.findViewById<MaterialTextView>(R.id.deviceSounds)
                    .setOnClickListener(RingtonePickerClickListener(activity, activity.soundTextView, alertDialog))
                alertDialog.findViewById<MaterialTextView>(R.id.userRecordings)
                    .setOnClickListener { showRecordings(alertDialog) }
                alertDialog.findViewById<MaterialTextView>(R.id.recordSound)
                    .setOnClickListener(RecordAudioClickListener(activity, activity.soundTextView, alertDialog))
            }
            2 -> {
                // The values are the RepeatMode names once upper-cased.
                val values = arrayOf("Never", "Daily", "Weekly", "Weekdays", "Biweekly", "Monthly", "Yearly")
                val words = arrayOf(R.string.never, R.string.daily, R.string.weekly, R.string.weekdays,
                    R.string.biweekly, R.string.monthly, R.string.yearly).map { activity.getString(it) }
                AlertDialog.Builder(activity).setItems(words.toTypedArray()) { dialog, item ->
                    activity.repeating = values[item]
                    activity.setRepeatingText(dialog as AlertDialog, words[item])
                }.show()
            }
            3, 4 -> activity.showColorLabelPicker(view as MaterialTextView)
        }
    }

    /** Lists the kept recordings (deletable) in a second dialog, as the device sounds are listed. */
    private fun showRecordings(alertDialog: AlertDialog) {
        val recordingsDialog = AlertDialog.Builder(activity)
            .setView(activity.layoutInflater.inflate(R.layout.device_ringtones_alert, null)).show()
        val recyclerView = recordingsDialog.findViewById<RecyclerView>(R.id.recycler_view_ringtones)
        // Title (the file name) to uri (its path), as RecordAudioClickListener stores a recording.
        val recordings = LinkedHashMap<String, String>()
        File(activity.filesDir.path + "/userRecordings/").listFiles()?.forEach { recordings[it.name] = it.absolutePath }
        val adapter = RingtoneAdapter(activity, activity.soundTextView, recordingsDialog, alertDialog,
            activity.soundUri, activity.soundTitle, true)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(activity)
        adapter.setRingtones(recordings)
        // As with the device sounds, the choice reaches the activity when the list closes.
        recordingsDialog.setOnDismissListener {
            activity.soundUri = adapter.selectedUri
            activity.soundTitle = adapter.selectedTitle
        }
    }
}
