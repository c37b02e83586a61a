package app.reminder

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.solbetro.customtodoremindernotificationandalarm.R
import java.util.ArrayList

/**
 * Lists the saved locations (id to name, in the map's order) in the location picker dialog. A tap
 * on a row picks that location; its delete button asks before removing it.
 */
class LocationAdapter(
    val context: Context,
    val locationTextView: MaterialTextView,
    val dialog: AlertDialog,
    var selectedName: String,
    var selectedId: Long?
) : RecyclerView.Adapter<LocationAdapter.ViewHolder>() {

    /** Location names by id; positions are indexes into this map's iteration order. */
    val locations = LinkedHashMap<Long, String>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.device_locations_recycler_view_item, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val id = ArrayList(locations.keys)[position]
        holder.nameText.text = ArrayList(locations.values)[position]
        holder.cardView.setOnClickListener(ReminderLocationClickListener(this, holder))
        holder.deleteButton.setOnClickListener(DeleteLocationClickListener(this, id, position))
    }

    override fun getItemCount(): Int = locations.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cardView: MaterialCardView = itemView.findViewById(R.id.locationItem)
        val nameText: MaterialTextView = itemView.findViewById(R.id.locationItemTextView)
        val deleteButton: MaterialButton = itemView.findViewById(R.id.deleteLocationButton)
    }
}
