package app.reminder;

import app.reminder.ReminderItem.DayOfWeek;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the days of a CUSTOM repeat schedule as their names joined by commas, e.g.
 * "MONDAY,FRIDAY"; no days is the empty string. Neither direction returns null.
 */
public final class DayListConverter {

    public final String daysToString(List<? extends DayOfWeek> days) {
        StringBuilder text = new StringBuilder();
        for (DayOfWeek day : days) {
            if (text.length() > 0) {
                text.append(',');
            }
            text.append(day.name());
        }
        return text.toString();
    }

    public final List<DayOfWeek> stringToDays(String text) {
        List<DayOfWeek> days = new ArrayList<>();
        for (String name : text.split(",")) {
            if (!name.isEmpty()) {
                days.add(DayOfWeek.valueOf(name));
            }
        }
        return days;
    }
}
