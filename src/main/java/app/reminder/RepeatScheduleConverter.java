/*
 * Turns a stored repeat code back into its RepeatMode by scanning the values in order, so 4 gives
 * BIWEEKLY, and throws NoSuchElementException for a code with no match, such as 8.
 */
package app.reminder;

import app.reminder.ReminderItem.RepeatMode;

import java.util.NoSuchElementException;

public final class RepeatScheduleConverter {
    public final RepeatMode fromCode(int i) {
        for (RepeatMode repeatMode : RepeatMode.values()) {
            if (repeatMode.value == i) {
                return repeatMode;
            }
        }
        throw new NoSuchElementException("Array contains no element matching the predicate.");
    }
}
