/*
 * Asks for confirmation in an AlertDialog before a location row is deleted, so nothing changes
 * until OK is pressed. On OK it tells ReminderService to delete the location, removes the entry
 * from the adapter's locations map and notifies the adapter of the removed row. It then resets the
 * location fields of NewReminderActivity, but only when that activity is the adapter's context and
 * this location is currently selected there.
 */
package app.reminder

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.solbetro.customtodoremindernotificationandalarm.NewReminderActivity
import com.solbetro.customtodoremindernotificationandalarm.R
import com.solbetro.customtodoremindernotificationandalarm.ReminderService

// Shows an AlertDialog whose OK button deletes the location (via the
// service), removes it from the list and, if it is the location selected in
// NewReminderActivity, clears that selection.
class DeleteLocationClickListener(private val adapter: LocationAdapter, private val locationId: Long, private val position: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val context = adapter.context
        val deleteListDialog = AlertDialog.Builder(context).create()

        val title = context.resources.getString(R.string.delete_location_title)
        val message = context.resources.getString(R.string.delete_location_body)
        val ok = context.resources.getString(R.string.ok)

        deleteListDialog.setTitle(title)
        deleteListDialog.setMessage(message)
        // The lambda runs only when OK is pressed. startService only sends the request, so the row
        // is removed from the list without waiting for the service to finish deleting.
        deleteListDialog.setButton(AlertDialog.BUTTON_POSITIVE, ok) { _, _ ->
            val extras = Bundle().apply {
                putString("serviceCommand", "deleteLocation")
                putLong("locationId", locationId)
            }

            val intent = Intent(adapter.context, ReminderService::class.java)
            intent.putExtras(extras)
            adapter.context.startService(intent)

            // The index is read from the map's key order before the removal, because once the key
            // is gone indexOf returns -1 and the wrong row would be notified.
            val currentPosition = ArrayList(adapter.locations.keys).indexOf(locationId)
            adapter.locations.remove(locationId)
            adapter.notifyItemRemoved(currentPosition)

            // if the deleted location is the one selected in
            // NewReminderActivity, clear it there
            (adapter.context as? NewReminderActivity)?.let { newReminderActivity ->
                if (newReminderActivity.locationId != null && newReminderActivity.locationId == locationId) {
                    // The id, search query and arrival flag are cleared together, so the activity
                    // keeps no half-set location. The label is rebuilt so the text view shows the
                    // none string.
                    newReminderActivity.locationId = null
                    newReminderActivity.searchQuery = ""
                    newReminderActivity.isArriving = null
                    val location = newReminderActivity.resources.getString(R.string.location_spaced)
                    val none = newReminderActivity.resources.getString(R.string.none)
                    val label = newReminderActivity.buildSpannedLabel(location, none)
                    newReminderActivity.locationTextView.text = label
                }
            }
        }

        // no-op cancel listener
        deleteListDialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.resources.getString(R.string.cancel)) { _, _ ->
            // do nothing
        }
        deleteListDialog.show()
    }
}
