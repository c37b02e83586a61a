/*
 * Loads one saved reminder by its id and fills the editing screen from it. The outer class
 * launches a coroutine in the scope it is given, and that coroutine runs the inner class's suspend
 * run(). run() reads the reminder through the activity's view model repository and copies its
 * values onto activity fields such as soundUri, dateString and colorLabel. It also writes each
 * display row's text through activity.buildSpannedLabel. If no reminder is found, the activity is
 * finished, and on both paths the title view is made focusable only as the last step.
 */
package app.reminder

import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.SpannableStringBuilder
import android.util.Log
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.solbetro.customtodoremindernotificationandalarm.NewReminderActivity
import com.solbetro.customtodoremindernotificationandalarm.R
import com.solbetro.customtodoremindernotificationandalarm.ReminderRoomDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar

class LoadReminderForEditCoroutine(private val activity: NewReminderActivity, private val preferences: SharedPreferences) {

    /**
     * With the default start mode the job starts when launch is called, so the later start() call
     * has no further effect.
     */
    fun invoke(scope: CoroutineScope) {
        scope.launch {
            ReminderQueryCoroutine(activity, preferences).run()
        }.start()
    }

    class ReminderQueryCoroutine(private val activity: NewReminderActivity, private val preferences: SharedPreferences) {

        suspend fun run() {
            // The result is stored on the activity before the null check, so the activity's other
            // code sees the same reminder, or null, that this method used.
            activity.reminder = activity.reminderViewModel.repository.getReminderById(activity.reminderId)
            val r = activity.reminder
            if (r == null) {
                activity.finish()
                activity.reminderTitleView?.setFocusableInTouchMode(true)
                activity.reminderTitleView?.setFocusable(true)
                return
            }

            // The title view's content is first replaced with empty editable text, and the stored
            // title is then appended to it.
            activity.reminderTitleView?.setText("", TextView.BufferType.EDITABLE)
            activity.reminderTitleView?.append(r.title)

            activity.locationId = r.locationId
            // The geofence is looked up only when the reminder has a location id. The arriving
            // flag picks the wording: true uses the arriving prefix and false the leaving one. A
            // null flag leaves the location row's text as it was.
            if (activity.locationId != null) {
                val geofenceDao = GeofenceDao(ReminderRoomDatabase.getDatabase(activity.application, activity.scope).locationDao())
                activity.location = geofenceDao.getGeofenceById(activity.locationId!!)
                activity.isArriving = r.arriving
                if (activity.isArriving == true) {
                    activity.locationTextView?.text = activity.buildSpannedLabel(activity.getString(R.string.location_spaced), activity.getString(R.string.arriving_at) + activity.location?.name)
                } else if (activity.isArriving == false) {
                    activity.locationTextView?.text = activity.buildSpannedLabel(activity.getString(R.string.location_spaced), activity.getString(R.string.leaving_spaced) + activity.location?.name)
                }
            }

            var builder: SpannableStringBuilder? = null
            val typeLabel = activity.getString(R.string.type)
            var typeValue = ""

            // Every alert type other than NOTIFICATION is shown as an alarm, with the alarm icon
            // placed in the end slot.
            if (r.alarmType == ReminderItem.AlertSoundType.NOTIFICATION) {
                typeValue = activity.getString(R.string.notification)
                activity.typeTextView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_notifications_black_24dp, 0)
                builder = activity.buildSpannedLabel(typeLabel, typeValue)
                activity.typeTextView?.text = builder
            } else {
                typeValue = activity.getString(R.string.alarm)
                activity.typeTextView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_alarm_black_24dp, 0)
                builder = activity.buildSpannedLabel(typeLabel, typeValue)
                activity.typeTextView?.text = builder
            }

            val soundLabel = activity.getString(R.string.sound)
            activity.soundUri = r.uri
            // The sound URI "textToSpeech" shows the localized text-to-speech name instead of the
            // stored sound title.
            if (activity.soundUri == "textToSpeech") {
                builder = activity.buildSpannedLabel(soundLabel, activity.resources.getString(R.string.text_to_speech))
            } else {
                // Only a recording's ".3gp" file suffix is stripped for display.
                builder = activity.buildSpannedLabel(soundLabel, r.soundTitle.replace(Regex("(\\.3gp)$"), ""))
            }

            activity.soundTextView?.text = builder
            activity.soundTitle = r.soundTitle
            // defaultRepeating and repeating both start from the same enum name, for example
            // "WEEKLY".
            activity.defaultRepeating = r.repeatSchedule.toString()
            activity.dateString = r.dateString
            activity.timeString = r.timeString
            activity.reminderType = r.alarmType.toString()
            activity.repeating = r.repeatSchedule.toString()

            var repeatWord = ""
            // Any schedule not listed here falls to the empty else branch, which leaves repeatWord
            // blank, so the row shows only its label.
            when (r.repeatSchedule) {
                ReminderItem.RepeatMode.NEVER -> repeatWord = activity.resources.getString(R.string.never)
                ReminderItem.RepeatMode.DAILY -> repeatWord = activity.resources.getString(R.string.daily)
                ReminderItem.RepeatMode.WEEKLY -> repeatWord = activity.resources.getString(R.string.weekly)
                ReminderItem.RepeatMode.WEEKDAYS -> repeatWord = activity.resources.getString(R.string.weekdays)
                ReminderItem.RepeatMode.BIWEEKLY -> repeatWord = activity.resources.getString(R.string.biweekly)
                ReminderItem.RepeatMode.MONTHLY -> repeatWord = activity.resources.getString(R.string.monthly)
                ReminderItem.RepeatMode.YEARLY -> repeatWord = activity.resources.getString(R.string.yearly)
                else -> {}
            }

            val repeatText = activity.resources.getString(R.string.repeating)
            builder = activity.buildSpannedLabel(repeatText, repeatWord)
            activity.repeatingTextView?.text = builder

            Log.d("myTag", r.repeatSchedule.name)
            // The current time is the starting value, and it is kept if the stored date and time
            // cannot be parsed.
            var date = Calendar.getInstance().time

            val dateformatter = SimpleDateFormat("M/d/yyyy H:mm")

            // The stored date and time strings are joined with a space and parsed with the pattern
            // "M/d/yyyy H:mm".
            try {
                date = dateformatter.parse("" + activity.dateString + " " + activity.timeString)
            } catch (e: Exception) {
                val formatter = SimpleDateFormat("M/d/yyyy")
                val currentDate = formatter.format(date)
                val formatterTime = SimpleDateFormat("H:mm")
                val currentTime = formatterTime.format(date)
                date = dateformatter.parse("" + currentDate + " " + currentTime)
            }

            activity.reminderCalendar.setTime(date)
            val selectedTimeString: String
            // The preference "timeFormat24" defaults to true, which gives 24-hour text. When it is
            // false, 13:07 is shown as "1:07 PM".
            if (!preferences.getBoolean("timeFormat24", true)) {
                selectedTimeString = SimpleDateFormat("h:mm a").format(activity.reminderCalendar.time)
            } else {
                selectedTimeString = SimpleDateFormat("H:mm").format(activity.reminderCalendar.time)
            }
            // The date pattern comes from preferences and defaults to "M/d/yyyy". It is applied to
            // the same calendar as the time.
            val dateFormatPattern = preferences.getString("dateFormat", "M/d/yyyy")
            val selectedDateString = SimpleDateFormat(dateFormatPattern).format(activity.reminderCalendar.time)
            val timeLabel = activity.getString(R.string.time)
            builder = activity.buildSpannedLabel(timeLabel, selectedTimeString)
            activity.timeTextView?.text = builder

            val dateText = activity.getString(R.string.date)
            builder = activity.buildSpannedLabel(dateText, selectedDateString)
            activity.dateTextView?.text = builder

            // Repeating reminders are marked as having an alarm set, so the editor's delete asks
            // first and sends dismissRepeating. The calendar built here is local and
            // discarded; it takes the date parsed, or fallen back to, above.
            if (r.repeatSchedule != ReminderItem.RepeatMode.NEVER) {
                activity.hasAlarmSet = true
                val reminderCalendar = Calendar.getInstance()
                reminderCalendar.time = date
            }

            activity.editTextDescription?.setText(r.description)
            activity.colorLabel = r.colorLabel

            // The label value "none" shows the localized "none" text and removes all compound
            // drawables.
            if (activity.colorLabel == "none") {
                val labelText = activity.getString(R.string.label)
                val noneText = activity.resources.getString(R.string.none)
                builder = activity.buildSpannedLabel(labelText, noneText)
                activity.colorLabelTextView?.text = builder
                activity.colorLabelTextView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            } else {
                val labelText = activity.resources.getString(R.string.label)
                // Any other label shows a blank value, and the label icon is tinted instead.
                builder = activity.buildSpannedLabel(labelText, " ")
                activity.colorLabelTextView?.text = builder
                activity.colorLabelTextView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_label_black_24dp, 0)
                val drawables = activity.colorLabelTextView?.compoundDrawables
                // All four compound drawable slots are checked, but only the end slot was set
                // above, so it is the only one tinted. SRC_IN gives the icon the color from
                // getColorResId.
                for (drawable in drawables!!) {
                    if (drawable != null) {
                        drawable.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(activity.applicationContext, activity.getColorResId(activity.colorLabel)), PorterDuff.Mode.SRC_IN)
                    }
                }
            }

            // Focus on the title is turned back on only after every field has been filled.
            activity.reminderTitleView?.setFocusableInTouchMode(true)
            activity.reminderTitleView?.setFocusable(true)
            return
        }
    }
}
