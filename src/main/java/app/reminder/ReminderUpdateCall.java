/*
 * Rewrites the stored row that matches a reminder's id through the DAO's update adapter inside a
 * transaction, which rolls back if the update throws, and returns Unit.
 */
package app.reminder;

import java.util.concurrent.Callable;

import kotlin.Unit;

public class ReminderUpdateCall implements Callable {
    public final ReminderDatabase dao;
    public final ReminderItem reminder;

    public ReminderUpdateCall(ReminderDatabase dao, ReminderItem reminder) {
        this.dao = dao;
        this.reminder = reminder;
    }

    @Override
    public Object call() {
        dao.database.beginTransaction();
        try {
            dao.updateAdapter.handle(reminder);
            dao.database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            dao.database.endTransaction();
        }
    }
}
