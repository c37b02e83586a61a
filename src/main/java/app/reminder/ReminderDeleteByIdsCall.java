/*
 * Deletes every reminder whose id is in the given array, using one statement run inside a
 * transaction on the DAO's database, and returns Unit once it is done.
 */
package app.reminder;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public class ReminderDeleteByIdsCall implements Callable {
    public final ReminderDatabase dao;
    public final long[] ids;

    public ReminderDeleteByIdsCall(ReminderDatabase dao, long[] ids) {
        this.dao = dao;
        this.ids = ids;
    }

    @Override
    public Object call() {
        // For ids {4, 9, 12} the SQL becomes "DELETE FROM reminder_table where id in (?,?,?)", and
        // 4, 9 and 12 bind at positions 1, 2 and 3.
        StringBuilder _stringBuilder = new StringBuilder("DELETE FROM reminder_table where id in (");
        final int _inputSize = ids.length;
        // one "?" placeholder per id, comma separated
        for (int i = 0; i < _inputSize; i++) {
            _stringBuilder.append("?");
            if (i < _inputSize - 1) {
                _stringBuilder.append(",");
            }
        }
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The statement is compiled and bound before the transaction begins; only its execution
        // runs inside the transaction.
        final SupportSQLiteStatement _stmt = dao.database.compileStatement(_sql);
        int _argIndex = 1;
        for (long _item : ids) {
            _stmt.bindLong(_argIndex, _item);
            _argIndex ++;
        }
        // The transaction commits only when setTransactionSuccessful runs after the statement
        // succeeds; endTransaction in finally ends it either way.
        dao.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            dao.database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            dao.database.endTransaction();
        }
    }
    
}
