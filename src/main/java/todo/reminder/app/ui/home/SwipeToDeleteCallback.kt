package todo.reminder.app.ui.home

import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.ui.home.DeleteReminderTask
import app.ui.home.ReminderAddClickListener
import com.google.android.material.snackbar.Snackbar
import com.solbetro.customtodoremindernotificationandalarm.R
import com.solbetro.customtodoremindernotificationandalarm.ui.home.HomeFragment
import kotlin.jvm.internal.Ref

/**
 * A swipe takes the row off the list at once and offers an undo. When the offer ends without it,
 * DeleteReminderTask deletes the row, its alarm and its notification.
 */
class SwipeToDeleteCallback(
    private val fragment: HomeFragment,
    private val icon: Drawable?,
    private val background: ColorDrawable,
    dragDirs: Int,
    swipeDirs: Int
) : ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val position = viewHolder.adapterPosition
        val adapter = fragment.adapter
        val reminder = adapter.reminders.removeAt(position)
        adapter.notifyItemRemoved(position)
        // Shared with the undo listener, which sets it to false.
        val deleteConfirmed = Ref.BooleanRef()
        deleteConfirmed.element = true
        val deleteTask = DeleteReminderTask(fragment, deleteConfirmed, reminder)
        Snackbar.make(fragment.root!!, R.string.reminder_deleted, Snackbar.LENGTH_LONG)
            .setAction(R.string.undo, ReminderAddClickListener(fragment, deleteConfirmed, position, reminder))
            .addCallback(object : Snackbar.Callback() {
                override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                    deleteTask.run()
                }
            }).show()
    }

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                             dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        val itemView = viewHolder.itemView
        val icon = icon!!
        val margin = (itemView.height - icon.intrinsicHeight) / 2
        val iconTop = itemView.top + margin
        if (dX > 0) {
            background.setBounds(itemView.left, itemView.top, itemView.left + dX.toInt(), itemView.bottom)
            icon.setBounds(itemView.left + margin, iconTop, itemView.left + margin + icon.intrinsicWidth, iconTop + icon.intrinsicHeight)
        } else if (dX < 0) {
            background.setBounds(itemView.right + dX.toInt(), itemView.top, itemView.right, itemView.bottom)
            icon.setBounds(itemView.right - margin - icon.intrinsicWidth, iconTop, itemView.right - margin, iconTop + icon.intrinsicHeight)
        } else {
            background.setBounds(0, 0, 0, 0)
            icon.setBounds(0, 0, 0, 0)
        }
        background.draw(c)
        icon.draw(c)
    }
}
