package todo.reminder.app

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.reminder.ReminderItem
import app.reminder.ReminderViewModel
import com.solbetro.customtodoremindernotificationandalarm.NewReminderActivity
import com.solbetro.customtodoremindernotificationandalarm.ui.home.HomeFragment
import java.text.SimpleDateFormat

/**
 * The home list: one row per reminder, ordered by date and time. Tapping a row opens it in
 * NewReminderActivity for editing; request code 2 makes MainActivity treat the result as an update.
 */
class ReminderListAdapter(@JvmField val context: Context, private val fragment: HomeFragment) :
    RecyclerView.Adapter<ReminderListAdapter.ViewHolder>() {

    @JvmField var reminders: MutableList<ReminderItem> = ArrayList()
    var reminderViewModel: ReminderViewModel? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(android.R.id.text1)
        val dateView: TextView = view.findViewById(android.R.id.text2)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val reminder = reminders[position]
        holder.titleView.text = reminder.title
        // Stored as M/d/yyyy H:mm; shown in the user's date format and 12/24-hour setting
        val preferences = context.getSharedPreferences("PreferenceFile", Context.MODE_PRIVATE)
        val time = if (preferences.getBoolean("timeFormat24", true)) "H:mm" else "h:mm a"
        val dateTime = SimpleDateFormat("M/d/yyyy H:mm").parse(reminder.dateString + " " + reminder.timeString)
        holder.dateView.text = SimpleDateFormat(preferences.getString("dateFormat", "M/d/yyyy") + " " + time).format(dateTime)
        holder.itemView.setOnClickListener {
            val intent = Intent(context, NewReminderActivity::class.java)
            intent.putExtra("isEdit", true)
            intent.putExtra("reminderId", reminder.id)
            fragment.activity!!.startActivityForResult(intent, 2)
        }
    }

    override fun getItemCount() = reminders.size

    fun setReminders(reminders: List<ReminderItem>) {
        this.reminders = reminders.sortedWith { a, b -> a.compareTo(b) }.toMutableList()
        notifyDataSetChanged()
    }

    /** The rows keep no selection, so there is nothing to clear. */
    fun clearSelection() {
    }
}
