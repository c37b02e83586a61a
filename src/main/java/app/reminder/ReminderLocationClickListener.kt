/*
 * Handles a tap on a location row: the row position picks an entry from adapter.locations, which
 * becomes the adapter's selection. When the adapter's context is NewReminderActivity, the id, the
 * name and the arriving flag are copied there and the location label is rebuilt. The dialog is
 * dismissed afterwards.
 */
package app.reminder

import android.text.Spannable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.solbetro.customtodoremindernotificationandalarm.NewReminderActivity
import com.solbetro.customtodoremindernotificationandalarm.R
import java.util.ArrayList

class ReminderLocationClickListener(
    private val adapter: LocationAdapter,
    private val holder: LocationAdapter.ViewHolder
) : View.OnClickListener {

    override fun onClick(view: View) {
        // adapterPosition can be NO_POSITION (-1) during a layout change; that tap is ignored.
        val pos = holder.adapterPosition
        if (pos == RecyclerView.NO_POSITION) return

        // pos indexes the keys and values lists in the map's iteration order, so id and name come
        // from the same entry; a pos at or past the map size throws IndexOutOfBoundsException.
        val keys = ArrayList(adapter.locations.keys)
        val values = ArrayList(adapter.locations.values)
        val id = keys[pos]
        val location = values[pos]
        adapter.selectedName = location
        adapter.selectedId = id

        val context = adapter.context
        if (context is NewReminderActivity) {
            val activity = context

            // Update selected to searchQuery in NewReminderActivity
            val selected = adapter.selectedName

            activity.locationId = id
            activity.searchQuery = selected
            activity.isArriving = activity.arrivingChecked
            val directionText: String
            val locationLabel: String
            val spannedText: Spannable
            // isArriving is compared to true and to false, so when it is null neither branch runs
            // and the label keeps its old text.
            if (activity.isArriving == true) {
                directionText = activity.getString(R.string.arriving_at)
                locationLabel = activity.getString(R.string.location_spaced)
                spannedText =
                    activity.buildSpannedLabel(
                        locationLabel,
                        directionText + activity.searchQuery)
                activity.locationTextView.text = spannedText
            } else if (activity.isArriving == false) {
                directionText = activity.getString(R.string.leaving_spaced)
                locationLabel = activity.getString(R.string.location_spaced)
                spannedText =
                    activity.buildSpannedLabel(
                        locationLabel, directionText + activity.searchQuery)
                activity.locationTextView.text = spannedText
            }
        }
        // The dialog is dismissed whatever the context is, but not after a NO_POSITION tap, which
        // returned above.
        adapter.dialog.dismiss()
    }

}
