/*
 * Exposes the stored reminders to the UI as LiveData and deletes them on a coroutine, both through
 * one ReminderRepository built from the Room database's DAO.
 */
package app.reminder

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.solbetro.customtodoremindernotificationandalarm.ReminderRoomDatabase
import kotlinx.coroutines.launch

class ReminderViewModel(application: Application) : AndroidViewModel(application) {

    internal val repository : ReminderRepository
    val reminders : LiveData<List<ReminderItem>>

    init {
        // The same viewModelScope that is passed here runs the delete coroutines, and it is
        // cancelled when the ViewModel is cleared.
        val reminderDao = ReminderRoomDatabase.getDatabase(application, viewModelScope).reminderDao()
        repository = ReminderRepository(reminderDao)
        reminders = repository.reminders
    }

    /**
     * Launching a new coroutine to delete the data in a non-blocking way
     */
    fun deleteReminder(reminder: ReminderItem) = viewModelScope.launch {
        repository.deleteReminder(reminder)
    }

}
