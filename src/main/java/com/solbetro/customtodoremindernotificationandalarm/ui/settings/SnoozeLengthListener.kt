package com.solbetro.customtodoremindernotificationandalarm.ui.settings

import android.app.AlertDialog
import android.content.SharedPreferences
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.NumberPicker
import com.google.android.material.textview.MaterialTextView
import com.solbetro.customtodoremindernotificationandalarm.R
import java.util.concurrent.atomic.AtomicReference

/** Asks for the snooze length in minutes, stores it as "snoozeLength" and shows it on the row. */
class SnoozeLengthListener(
    private val fragment: SettingsFragment,
    private val snoozeLengthRef: AtomicReference<Int?>,
    private val prefsRef: AtomicReference<SharedPreferences?>,
    private val snoozeLengthTextRef: AtomicReference<SpannableStringBuilder?>,
    private val snoozeLengthTextViewRef: AtomicReference<MaterialTextView?>,
) : View.OnClickListener {

    override fun onClick(view: View) {
        val picker = NumberPicker(fragment.root!!.context)
        picker.minValue = 1
        picker.maxValue = 60
        picker.value = snoozeLengthRef.get()!!
        AlertDialog.Builder(fragment.root!!.context)
            .setTitle(fragment.resources.getString(R.string.snooze_length))
            .setView(picker)
            .setPositiveButton(fragment.resources.getString(R.string.ok)) { _, _ ->
                val editor = prefsRef.get()!!.edit()
                editor.putInt("snoozeLength", picker.value)
                editor.commit()
                snoozeLengthRef.set(prefsRef.get()!!.getInt("snoozeLength", 10))
                // Only exactly 1 uses the singular unit.
                val minutesText = fragment.resources.getString(if (snoozeLengthRef.get() == 1) R.string.minute else R.string.minutes)
                snoozeLengthTextRef.set(fragment.formatSetting(fragment.resources.getString(R.string.snooze_length), snoozeLengthRef.get().toString() + minutesText))
                snoozeLengthTextViewRef.get()!!.text = snoozeLengthTextRef.get()
            }
            .setNegativeButton(fragment.resources.getString(R.string.cancel), null)
            .show()
    }
}
