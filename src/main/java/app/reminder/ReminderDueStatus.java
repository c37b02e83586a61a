/*
 * Six due-date categories for a reminder, ordered from none and overdue through upcoming.
 */
package app.reminder;

public enum ReminderDueStatus {
    NONE(0),
    OVERDUE(1),
    TODAY(2),
    TOMORROW(3),
    THIS_WEEK(4),
    UPCOMING(5);

    private ReminderDueStatus(int value) {
    }
}
