/*
 * A Runnable that deletes one reminder, but only if the shared flag is true when it runs, so the
 * caller can still change the flag after building the task. It cancels the reminder's pending
 * alarm broadcast and its notification, both keyed by the reminder id as an Int, then deletes the
 * row through the activity-scoped ReminderViewModel.
 */
package app.ui.home

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import app.reminder.ReminderItem
import app.reminder.ReminderViewModel
import com.solbetro.customtodoremindernotificationandalarm.ReminderBroadcast
import com.solbetro.customtodoremindernotificationandalarm.ui.home.HomeFragment
import kotlin.jvm.internal.Ref

class DeleteReminderTask(private val homeFragment: HomeFragment, private val deleteConfirmed: Ref.BooleanRef, private val reminderItem: ReminderItem) : Runnable
{
    override fun run()
    {
        if (deleteConfirmed.element)
        {
            val recyclerViewAdapter = homeFragment.adapter
            val alarmManager = recyclerViewAdapter.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val notificationManager = NotificationManagerCompat.from(recyclerViewAdapter.context)

            val intent = Intent(recyclerViewAdapter.context, ReminderBroadcast::class.java)
            // A bare intent with the reminder id as request code matches the scheduled alarm,
            // because extras are ignored when PendingIntents are matched.
            val pendingIntent = PendingIntent.getBroadcast(recyclerViewAdapter.context, reminderItem.id.toInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
            pendingIntent.cancel()
            alarmManager.cancel(pendingIntent)
            notificationManager.cancel(reminderItem.id.toInt())

            // The adapter's context must be a FragmentActivity, or this cast throws; the view
            // model is stored on the adapter before it is used.
            recyclerViewAdapter.reminderViewModel = ViewModelProviders.of(recyclerViewAdapter.context as FragmentActivity).get(ReminderViewModel::class.java)
            recyclerViewAdapter.reminderViewModel!!.deleteReminder(reminderItem)
        }
    }
}
