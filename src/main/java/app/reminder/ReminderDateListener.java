/*
 * Handles a date picked in a DatePickerDialog for NewReminderActivity. It writes the year, month
 * and day into the activity's reminderCalendar and shows the date in dateTextView, formatted to
 * the user's preference. It then stores a copy in the activity's dateString, always in one fixed
 * format. The shown label and the stored string can therefore differ, because only the label
 * follows the preference.
 */
package app.reminder;

import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.widget.DatePicker;
import android.widget.TextView;

import com.solbetro.customtodoremindernotificationandalarm.NewReminderActivity;
import com.solbetro.customtodoremindernotificationandalarm.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import kotlin.jvm.internal.Intrinsics;

public final class ReminderDateListener implements DatePickerDialog.OnDateSetListener {
    public final NewReminderActivity activity;
    public final SharedPreferences preferences;

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        // The month from the picker is zero-based, as Calendar expects.
        this.activity.reminderCalendar.set(Calendar.YEAR, year);
        this.activity.reminderCalendar.set(Calendar.MONTH, month);
        this.activity.reminderCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // The label pattern comes from the "dateFormat" preference and falls back to M/d/yyyy when
        // it is unset; the time fields of reminderCalendar keep their earlier values.
        String dateFormat = this.preferences.getString("dateFormat", "M/d/yyyy");
        String formatted = new SimpleDateFormat(dateFormat).format(this.activity.reminderCalendar.getTime());
        Intrinsics.checkNotNullExpressionValue(formatted, "formatted");
        String format = String.format(formatted, Arrays.copyOf(new Object[]{this.activity.reminderCalendar.getTime()}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(this, *args)");
        TextView textView = this.activity.dateTextView;
        if (textView != null) {
            String string = this.activity.getResources().getString(R.string.date);
            Intrinsics.checkNotNullExpressionValue(string, "resources.getString(R.string.date)");
            textView.setText(this.activity.buildSpannedLabel(string, format));
            // The saved string always uses M/d/yyyy, whatever the display preference, because
            // ReminderItem.compareTo parses dateString with the pattern M/d/yyyy H:mm.
            String formattedSave = new SimpleDateFormat("M/d/yyyy").format(this.activity.reminderCalendar.getTime());
            NewReminderActivity newReminderActivity = this.activity;
            Intrinsics.checkNotNullExpressionValue(formattedSave, "formattedSave");
            newReminderActivity.dateString = formattedSave;
            return;
        }
        // This line is reached only when dateTextView is null. By then reminderCalendar has
        // changed, but dateString has not.
        Intrinsics.throwUninitializedPropertyAccessException("dateTextView");
        throw null;
    }
    public ReminderDateListener(final NewReminderActivity activity, final SharedPreferences sharedPreferences) {
        this.activity = activity;
        this.preferences = sharedPreferences;
    }
}
