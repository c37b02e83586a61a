package com.solbetro.customtodoremindernotificationandalarm

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.SharedPreferences
import android.view.View
import app.reminder.ReminderDateListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.atomic.AtomicReference

/**
 * Opens the date (0) or time (1) picker on the reminder's calendar. The tile shows the user's
 * format; dateString and timeString keep "M/d/yyyy" and "H:mm".
 */
class DateTimePickerClickListener(
    private val which: Int,
    private val activity: NewReminderActivity,
    private val prefsRef: AtomicReference<SharedPreferences?>
) : View.OnClickListener {

    override fun onClick(view: View) {
        val calendar = activity.reminderCalendar
        if (which == 0) {
            DatePickerDialog(activity, ReminderDateListener(activity, prefsRef.get()), calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
        } else {
            val use24 = prefsRef.get()!!.getBoolean("timeFormat24", true)
            TimePickerDialog(activity, { _, hour, minute ->
                calendar.set(Calendar.HOUR_OF_DAY, hour)
                calendar.set(Calendar.MINUTE, minute)
                activity.timeString = SimpleDateFormat("H:mm").format(calendar.time)
                val shown = SimpleDateFormat(if (use24) "H:mm" else "h:mm a").format(calendar.time)
                activity.timeTextView.text = activity.buildSpannedLabel(activity.getString(R.string.time), shown)
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), use24).show()
        }
    }
}
