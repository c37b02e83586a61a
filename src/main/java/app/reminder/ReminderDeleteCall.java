package app.reminder;

import java.util.concurrent.Callable;

/**
 * Deletes the row whose id matches the reminder, inside a transaction.
 */
public class ReminderDeleteCall implements Callable {
    public final ReminderDatabase dao;
    public final ReminderItem reminder;

    public ReminderDeleteCall(ReminderDatabase dao, ReminderItem reminder) {
        this.dao = dao;
        this.reminder = reminder;
    }

    @Override
    public Object call() {
        dao.database.c();
        try {
            // A reminder whose id is not in the table deletes nothing and raises no error.
            dao.deletionAdapter.e(reminder);
            dao.database.j();
            return j.k.a;
        } finally {
            dao.database.g();
        }
    }
}
