package app.reminder;

import android.annotation.SuppressLint;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import lombok.Setter;

/**
 * Reminders order by the moment given by dateString plus timeString, so sorting needs both fields
 * to parse in the M/d/yyyy H:mm pattern.
 */
public final class ReminderItem implements java.lang.Comparable {

    /**
     * The unique id of the db table entry
     */
    public long id;

    /**
     * Title/short description containing what the reminder is for
     */
    @NotNull
    public String title;

    /**
     * Time of reminder alarm/notification as a string in format H:mm
     */
    @NotNull
    public String timeString;

    /**
     * The date of reminder alarm/notification in format M/d/yyyy
     */
    @NotNull
    @Setter
    public String dateString;

    /**
     * The current date reminder repeats/occurs
     */
    @NotNull
    @Setter
    public String repeatingCurrentDate;

    /**
     * The next date reminder repeats/occurs
     */
    @NotNull
    @Setter
    public String repeatingNextDate;

    /**
     * The type of alert for reminder with an ALARM or a NOTIFICATION
     */
    @NotNull
    public AlertSoundType alarmType;

    /**
     * The alarm sound uri if it is an alarm reminder
     */
    @NotNull
    public String uri;

    /**
     * The ringtone title of the alarm sound uri if it is an alarm reminder
     */
    @NotNull
    public String soundTitle;

    /**
     * The Repeating schedule of reminder or if it is not a repeating reminder id NEVER
     */
    @NotNull
    public RepeatMode repeatSchedule;

    /**
     * Label for color of reminder item
     */
    @NotNull
    public String colorLabel;

    /**
     * A description for your reminder
     */
    @NotNull
    public String description;

    /**
     * Null when the reminder has no location.
     */
    @Nullable
    public Long locationId;

    /**
     * Null when there is no location; otherwise true for arriving and false for leaving, stored as
     * 1 or 0.
     */
    @Nullable
    public Boolean arriving;

    /**
     * Days used by a CUSTOM repeat schedule; may be empty but never null.
     */
    @NotNull
    public List<? extends DayOfWeek> customDays;

    @Override
    @SuppressLint("SimpleDateFormat")
    public int compareTo(Object o) {
        // A string that does not match M/d/yyyy H:mm throws ParseException, which is rethrown
        // unchecked, so one bad row makes a whole sort fail.
        try {
            var other = (ReminderItem) o;
            var reminderCalendar = Calendar.getInstance();
            // Parsing uses the default time zone of the Calendar and format, so both sides are
            // read the same way and their order holds.
            var format = new SimpleDateFormat("M/d/yyyy H:mm");
            reminderCalendar.setTime(format.parse(dateString + " " + timeString));

            var otherCalendar = Calendar.getInstance();
            otherCalendar.setTime(format.parse(other.dateString + " " + other.timeString));

            return reminderCalendar.compareTo(otherCalendar);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions such as ParseException without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original exception passes through unchanged
        // without being wrapped.
        throw (T) thrown;
    }


    /**
     * AlertSoundType Enum, NOTIFICATION, ALARM
     */
    public enum AlertSoundType {
        /**
         * These codes are what is stored in the alarm_type column; changing them breaks rows
         * already saved.
         */
        ALARM(0),
        NOTIFICATION(1);

        public final int value;

        AlertSoundType(int i) {
            value = i;
        }
    }

    /**
     * RepeatMode Enum, NEVER, DAILY, WEEKLY, WEEKDAYS, CUSTOM, BIWEEKLY, MONTHLY, YEARLY.
     */
    public enum RepeatMode {
        /**
         * These codes are stored in repeating_schedule_code and looked up by
         * RepeatScheduleConverter; keep them unique and never renumber them.
         */
        NEVER(0),
        DAILY(1),
        WEEKLY(2),
        WEEKDAYS(3),
        BIWEEKLY(4),
        MONTHLY(5),
        YEARLY(6),
        CUSTOM(7);

        public final int value;

        RepeatMode(int i) {
            value = i;
        }
    }

    /**
     * Day of week enum for CUSTOM repeating schedule, SUNDAY, MONDAY, TUESDAY, WEDNESDAY,
     * THURSDAY, FRIDAY, SATURDAY
     */
    public enum DayOfWeek {
        /**
         * The numbers follow Calendar.DAY_OF_WEEK (SUNDAY is 1), but the constructor drops them
         * and they are not kept.
         */
        SUNDAY(1), MONDAY(2), TUESDAY(3),
        WEDNESDAY(4), THURSDAY(5), FRIDAY(6),
        SATURDAY(7);

        DayOfWeek(int i) {
        }
    }

    public ReminderItem(long id, @NotNull String title, @NotNull String timeString,
                        @NotNull String dateString,
                        @NotNull String repeatingCurrentDate,
                        @NotNull String repeatingNextDateString,
                        @NotNull AlertSoundType type,
                        @NotNull String uri,
                        @NotNull String soundTitle,
                        @NotNull RepeatMode repeatingScheduleCode,
                        @NotNull String colorLabel,
                        @NotNull String description,
                        @Nullable Long locationId,
                        @Nullable Boolean arriving,
                        @NotNull List<? extends DayOfWeek> repeatingScheduleCustomDays) {
        // Each required argument is checked in turn and the first null is named in the exception;
        // nothing is assigned unless all pass.
        if (title == null) {
            throw new NullPointerException("title");
        } else if (timeString == null) {
            throw new NullPointerException("timeString");
        } else if (dateString == null) {
            throw new NullPointerException("dateString");
        } else if (repeatingCurrentDate == null) {
            throw new NullPointerException("repeatingCurrentDate");
        } else if (repeatingNextDateString == null) {
            throw new NullPointerException("repeatingNextDateString");
        } else if (type == null) {
            throw new NullPointerException("type");
        } else if (uri == null) {
            throw new NullPointerException("uri");
        } else if (soundTitle == null) {
            throw new NullPointerException("soundTitle");
        } else if (repeatingScheduleCode == null) {
            throw new NullPointerException("repeatingScheduleCode");
        } else if (colorLabel == null) {
            throw new NullPointerException("colorLabel");
        } else if (description == null) {
            throw new NullPointerException("description");
        } else if (repeatingScheduleCustomDays == null) {
            throw new NullPointerException("repeatingScheduleCustomDays");
        } else {
            this.id = id;
            this.title = title;
            this.timeString = timeString;
            this.dateString = dateString;
            this.repeatingCurrentDate = repeatingCurrentDate;
            this.repeatingNextDate = repeatingNextDateString;
            this.alarmType = type;
            this.uri = uri;
            this.soundTitle = soundTitle;
            this.repeatSchedule = repeatingScheduleCode;
            this.colorLabel = colorLabel;
            this.description = description;
            this.locationId = locationId;
            this.arriving = arriving;
            this.customDays = repeatingScheduleCustomDays;
        }
    }

}
