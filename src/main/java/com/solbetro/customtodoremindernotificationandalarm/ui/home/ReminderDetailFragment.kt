package com.solbetro.customtodoremindernotificationandalarm.ui.home

/**
 * Names the argument the add button hands the navigation destination reminderDetailFragment,
 * which opens NewReminderActivity.
 */
object ReminderDetailFragment {
    const val ARG_REMINDER_TITLE = "reminderTitle"
}
