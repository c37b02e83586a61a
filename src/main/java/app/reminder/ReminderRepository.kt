package app.reminder

import androidx.lifecycle.LiveData
import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery

/**
 * Wraps the dao and keeps a live list of all reminders ordered by id. The other calls suspend and
 * run on Room's executors.
 */
class ReminderRepository(val reminderDao: ReminderDao) {
    val reminders: LiveData<List<ReminderItem>>

    init {
        // The cast assumes the dao is a ReminderDatabase; any other implementation throws
        // ClassCastException here.
        val reminderDaoImpl = reminderDao as ReminderDatabase
        val query = RoomSQLiteQuery.acquire("SELECT * from reminder_table ORDER BY id ASC", 0)
        // The LiveData watches reminder_table only; writes to other tables do not reload it.
        @Suppress("UNCHECKED_CAST")
        reminders = reminderDaoImpl.database.invalidationTracker.createLiveData(arrayOf("reminder_table"), false, ReminderListLoader(reminderDaoImpl, query)) as LiveData<List<ReminderItem>>
    }

    suspend fun saveReminder(reminderEntity: ReminderItem) {

        val reminderDaoImpl = reminderDao as ReminderDatabase

        // Runs ReminderUpdateCall inside a transaction (true) as a suspending call.
        CoroutinesRoom.execute(reminderDaoImpl.database, true, ReminderUpdateCall(reminderDaoImpl, reminderEntity))
    }

    suspend fun updateReminder(reminderEntity: ReminderItem) = saveReminder(reminderEntity)

    @Suppress("UNCHECKED_CAST")
    suspend fun getAllReminders(): List<ReminderItem> {

        val reminderDaoImpl = reminderDao as ReminderDatabase

        // This read runs without a transaction (false) and returns a single snapshot, unlike the
        // LiveData field.
        return CoroutinesRoom.execute(reminderDaoImpl.database, false, ReminderListQuery(reminderDaoImpl, RoomSQLiteQuery.acquire("SELECT * from reminder_table ORDER BY id ASC", 0))) as List<ReminderItem>
    }

    suspend fun getReminderById(id: Long): ReminderItem {

        val reminderDaoImpl = reminderDao as ReminderDatabase

        val query = RoomSQLiteQuery.acquire("SELECT * from reminder_table WHERE id=?", 1)

        // Binds the id to the first placeholder; bind indexes start at 1.
        query.bindLong(1, id)

        return CoroutinesRoom.execute(reminderDaoImpl.database, false, ReminderQuery(reminderDaoImpl, query)) as ReminderItem
    }

    suspend fun deleteReminder(reminderEntity: ReminderItem) {

        val reminderDaoImpl = reminderDao as ReminderDatabase

        // Runs ReminderDeleteCall inside a transaction as a suspending call.
        CoroutinesRoom.execute(reminderDaoImpl.database, true, ReminderDeleteCall(reminderDaoImpl, reminderEntity))
    }

    /** Returns the new row id. */
    suspend fun insert(reminderEntity: ReminderItem): Long {
        val reminderDaoImpl = reminderDao as ReminderDatabase
        return CoroutinesRoom.execute(reminderDaoImpl.database, true, ReminderInsertCall(reminderDaoImpl, reminderEntity)) as Long
    }

    suspend fun deleteRemindersById(ids: LongArray) {
        val reminderDaoImpl = reminderDao as ReminderDatabase
        CoroutinesRoom.execute(reminderDaoImpl.database, true, ReminderDeleteByIdsCall(reminderDaoImpl, ids))
    }
}
