/*
 * Inserts one reminder through the DAO's insertion adapter inside a transaction and returns the
 * new row id as a Long. Because the statement uses OR IGNORE, a skipped row gives -1 instead of an
 * error.
 */
package app.reminder;

import java.util.concurrent.Callable;

public class ReminderInsertCall   implements Callable {
    public final ReminderDatabase dao;
    public final ReminderItem reminder;

    public ReminderInsertCall(ReminderDatabase dao, ReminderItem reminder) {
        this.dao = dao;
        this.reminder = reminder;
    }

    @Override
    public Object call() {
        dao.database.beginTransaction();
        Long _result;
        try {
            final long _tmp;
            _tmp = dao.insertionAdapter.insertAndReturnId(reminder);
            _result = _tmp;
            dao.database.setTransactionSuccessful();
            return _result;
        } finally {
            dao.database.endTransaction();
        }
    }

    
}
