/*
 * Deletes one reminder by its id through the DAO's deletion adapter inside a transaction, which
 * rolls back if the delete throws, and returns Unit.
 */
package app.reminder;

import java.util.concurrent.Callable;

import kotlin.Unit;

public class ReminderDeleteCall implements Callable {
    public final ReminderDatabase dao;
    public final ReminderItem reminder;

    public ReminderDeleteCall(ReminderDatabase dao, ReminderItem reminder) {
        this.dao = dao;
        this.reminder = reminder;
    }

    @Override
    public Object call() {
        dao.database.beginTransaction();
        try {
            dao.deletionAdapter.handle(reminder);
            dao.database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            dao.database.endTransaction();
        }
    }
}
