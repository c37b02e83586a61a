/*
 * Sends ReminderService a "dismissRepeating" command that carries the reminder's current fields
 * from NewReminderActivity. It then closes the activity with RESULT_OK. The service is started
 * before finish() is called.
 */
package app.reminder

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import com.solbetro.customtodoremindernotificationandalarm.NewReminderActivity
import com.solbetro.customtodoremindernotificationandalarm.ReminderService

class DismissRepeatingListener(val activity: NewReminderActivity) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        val serviceIntent = Intent(activity.applicationContext, ReminderService::class.java)

        // The "serviceCommand" extra names the action the service should take, and the extras
        // added below describe the reminder it applies to.
        val bundle = Bundle().apply { putString("serviceCommand", "dismissRepeating") }

        bundle.apply {
            putLong("reminderId", activity.reminderId)
            putString("title", activity.reminderTitleView.text.toString())
            // Type and repeating values are uppercased with the default locale before they are
            // sent, so "daily" becomes "DAILY".
            putString(
                "reminderType",
                activity.reminderType.toUpperCase()
            )
            putString(
                "repeating",
                activity.defaultRepeating.toUpperCase()
            )
            putString("timeString", activity.timeString)
            putString("dateString", activity.dateString)
            putString("uri", activity.soundUri)
            putString("soundTitle", activity.soundTitle)
        }
        serviceIntent.putExtras(bundle)

        activity.startService(serviceIntent)

        // The result intent carries no extras, so only the RESULT_OK code is reported back to the
        // caller.
        val intent = Intent()
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }
}
