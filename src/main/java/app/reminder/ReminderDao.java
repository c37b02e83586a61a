/*
 * Empty interface that ReminderDatabase implements; it declares no methods.
 */
package app.reminder;

public interface ReminderDao {}
