package app.reminder;

import java.util.concurrent.Callable;

/**
 * Writes every field of the reminder to the row with the same id, inside a transaction.
 */
public class ReminderUpdateCall implements Callable {
    public final ReminderDatabase dao;
    public final ReminderItem reminder;

    public ReminderUpdateCall(ReminderDatabase dao, ReminderItem reminder) {
        this.dao = dao;
        this.reminder = reminder;
    }

    @Override
    public Object call() {
        dao.database.c();
        try {
            // An id with no matching row changes nothing and raises no error.
            dao.updateAdapter.e(reminder);
            dao.database.j();
            return j.k.a;
        } finally {
            dao.database.g();
        }
    }
}
