package app.reminder;

import java.util.concurrent.Callable;

/**
 * Deletes every reminder whose id is in ids inside one transaction.
 */
public class ReminderDeleteByIdsCall implements Callable {
    public final ReminderDatabase dao;
    public final long[] ids;

    public ReminderDeleteByIdsCall(ReminderDatabase dao, long[] ids) {
        this.dao = dao;
        this.ids = ids;
    }

    @Override
    public Object call() {
        // An empty ids array builds "in ()", which SQLite accepts as matching no rows.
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
        final i.t.a.f.e _stmt = dao.database.d(_sql);
        // SQL parameters are 1-based, so binding starts at 1.
        int _argIndex = 1;
        for (long _item : ids) {
            _stmt.e.bindLong(_argIndex, _item);
            _argIndex ++;
        }
        // The transaction commits only when j runs after the statement succeeds; g in finally ends
        // it either way.
        dao.database.c();
        try {
            _stmt.a();
            dao.database.j();
            return j.k.a;
        } finally {
            dao.database.g();
        }
    }
    
}
