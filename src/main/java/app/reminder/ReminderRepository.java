package app.reminder;

import androidx.lifecycle.LiveData;

import java.util.List;
import java.util.Objects;

/**
 * Wraps the dao and keeps a live list of all reminders ordered by id.
 */
public final class ReminderRepository {
    public final ReminderDao reminderDao;
    public final LiveData<List<ReminderEntity>> reminders;

    public ReminderRepository(ReminderDao reminderDao2) {
        j.p.c.g_2.f(reminderDao2, "reminderDao");
        this.reminderDao = reminderDao2;
        // The cast assumes the dao is a ReminderDaoImpl; any other implementation throws
        // ClassCastException here.
        ReminderDaoImpl reminderDaoImpl = (ReminderDaoImpl) reminderDao2;
        Objects.requireNonNull(reminderDaoImpl);
        i.r.l query = i.r.l.c("SELECT * from reminder_table ORDER BY id ASC", 0);
        // The LiveData watches reminder_table only; writes to other tables do not reload it.
        this.reminders = reminderDaoImpl.database.e.b(new String[]{"reminder_table"}, false, new ReminderListLoader(reminderDaoImpl, query));
    }

    public final Object saveReminder(ReminderEntity reminderEntity, j.m.d<? super j.k> continuation) {

        ReminderDaoImpl reminderDaoImpl = (ReminderDaoImpl) this.reminderDao;

        // Runs ReminderDeleteCall inside a transaction (true) as a suspending call; the result is
        // returned to the continuation.
        Object call = i.r.b.a(reminderDaoImpl.database, true, new ReminderDeleteCall(reminderDaoImpl, reminderEntity), continuation);

        return call;
    }

    public final Object getAllReminders(j.m.d<? super List<ReminderEntity>> continuation) {

        ReminderDaoImpl reminderDaoImpl = (ReminderDaoImpl) this.reminderDao;

        reminderDaoImpl.getClass();

        // This read runs without a transaction (false) and returns a single snapshot, unlike the
        // LiveData field.
        Object call = i.r.b.a(reminderDaoImpl.database, false, new ReminderListQuery(reminderDaoImpl, i.r.l.c("SELECT * from reminder_table ORDER BY id ASC", 0)), continuation);

        return call;
    }

    public final Object getReminderById(long id, j.m.d<? super ReminderEntity> continuation) {

        ReminderDaoImpl reminderDaoImpl = (ReminderDaoImpl) this.reminderDao;

        reminderDaoImpl.getClass();

        i.r.l query = i.r.l.c("SELECT * from reminder_table WHERE id=?", 1);

        // Binds the id to the first placeholder; bind indexes start at 1.
        query.d(1, id);

        Object call = i.r.b.a(reminderDaoImpl.database, false, new ReminderQuery(reminderDaoImpl, query), continuation);

        return call;
    }

    public final Object deleteReminder(ReminderEntity reminderEntity, j.m.d<? super j.k> continuation) {

        ReminderDaoImpl reminderDaoImpl = (ReminderDaoImpl) this.reminderDao;

        // Runs ReminderUpdateCall inside a transaction as a suspending call.
        Object call = i.r.b.a(reminderDaoImpl.database, true, new ReminderUpdateCall(reminderDaoImpl, reminderEntity), continuation);

        return call;
    }
}
