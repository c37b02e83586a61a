/*
 * Binds ReminderItem objects to SQL statements on reminder_table for Room, with one adapter that
 * inserts, one that deletes by id and one that rewrites every column of a row chosen by id. The
 * Callable classes in this package begin a transaction on the shared database field, hand a
 * reminder to one of these adapters, and end the transaction. The query classes read rows back and
 * use the converter fields held here to turn stored codes and strings into enums and day lists.
 * The column order in each SQL string must stay in step with the bind positions, and each stored
 * code must map back through its matching converter.
 */
package app.reminder;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ReminderDatabase implements ReminderDao {

    /**
     * Every adapter compiles its statements against this database, and the Callable classes run
     * their transactions on it; nothing in this class begins or ends a transaction.
     */
    public final RoomDatabase database;
    public final EntityInsertionAdapter insertionAdapter;
    public final EntityDeletionOrUpdateAdapter deletionAdapter;
    public final EntityDeletionOrUpdateAdapter updateAdapter;
    /**
     * The query classes read these converters to rebuild enums and day lists from stored values.
     * On the write side the two enum converters are only null-checked, and the enum's value field
     * is bound directly.
     */
    public final SoundTypeLookup alarmTypeConverter;
    public final RepeatScheduleConverter repeatScheduleConverter;
    public final DayListConverter dayListConverter;

    public ReminderDatabase(RoomDatabase __db) {
        alarmTypeConverter = new SoundTypeLookup();
        repeatScheduleConverter = new RepeatScheduleConverter();
        dayListConverter = new DayListConverter();
        this.database = __db;
        this.insertionAdapter = new EntityInsertionAdapter(__db) {
            @Override
            public String createQuery() {
                // INSERT OR IGNORE skips a row that would break a table constraint instead of
                // raising an error. nullif(?, 0) turns an id of 0 into NULL, so a reminder built
                // with id 0 is never stored under key 0.
                return "INSERT OR IGNORE INTO `reminder_table`(`id`,`title`,`time_string`,`date_string`,`repeating_current_date`,`repeating_next_date_string`,`alarm_type`,`uri`,`sound_title`,`repeating_schedule_code`,`color_label`,`description`,`locationId`,`arriving`,`repeating_schedule_custom_days`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final Object item) {
                // Positions 1 to 15 follow the column list in createQuery; reordering one side
                // without the other writes values into the wrong columns.
                final ReminderItem value = (ReminderItem) item;
                stmt.bindLong(1, value.id);
                // Each nullable string field is written as SQL NULL when it is null, so the row
                // itself can hold NULL in these columns.
                if (value.title == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.title);
                }
                if (value.timeString == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.timeString);
                }
                if (value.dateString == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.dateString);
                }
                if (value.repeatingCurrentDate == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.repeatingCurrentDate);
                }
                if (value.repeatingNextDate == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.repeatingNextDate);
                }
                Objects.requireNonNull(alarmTypeConverter);
                Intrinsics.checkNotNullParameter(value.alarmType, "value");
                // The alert type is stored as its enum value field, so ALARM binds 0 and
                // NOTIFICATION binds 1; the query classes turn the integer back into an enum
                // through alarmTypeConverter.findByCode.
                final long _tmp = value.alarmType.value;
                stmt.bindLong(7, _tmp);
                if (value.uri == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.uri);
                }
                if (value.soundTitle == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.soundTitle);
                }
                Objects.requireNonNull(repeatScheduleConverter);
                Intrinsics.checkNotNullParameter(value.repeatSchedule, "value");
                // The repeat mode is stored as its value field, so WEEKDAYS binds 3, for example;
                // RepeatScheduleConverter.fromCode reverses this on read and throws for a code
                // with no matching mode.
                final long _tmp_1 = value.repeatSchedule.value;
                stmt.bindLong(10, _tmp_1);
                if (value.colorLabel == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.colorLabel);
                }
                if (value.description == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.description);
                }
                // A null locationId is bound as NULL, which keeps a missing location distinct from
                // any numeric id.
                if (value.locationId == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindLong(13, value.locationId);
                }
                Integer _tmp_2;
                // arriving is stored as 1 for true, 0 for false and NULL when unset; the readers
                // treat any non-zero value as true.
                if (value.arriving == null) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = (value.arriving ? 1 : 0);
                }
                if (_tmp_2 == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindLong(14, _tmp_2);
                }
                String _tmp_3;
                // The custom days are turned into one string by dayListConverter, and the readers
                // reverse it with stringToDays; a null result is stored as NULL.
                _tmp_3 = dayListConverter.daysToString(value.customDays);
                if (_tmp_3 == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, _tmp_3);
                }
            }
        };
        // Deletion binds only the id, so every other field of the passed reminder is ignored, and
        // an id with no matching row deletes nothing.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `reminder_table` WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final Object item) {
                final ReminderItem value = (ReminderItem) item;
                stmt.bindLong(1, value.id);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter(__db) {
            @Override
            public String createQuery() {
                // UPDATE OR ABORT stops the statement with an error if the new values break a
                // constraint. Parameter 16 fills the WHERE clause that picks the row.
                return "UPDATE OR ABORT `reminder_table` SET `id` = ?,`title` = ?,`time_string` = ?,`date_string` = ?,`repeating_current_date` = ?,`repeating_next_date_string` = ?,`alarm_type` = ?,`uri` = ?,`sound_title` = ?,`repeating_schedule_code` = ?,`color_label` = ?,`description` = ?,`locationId` = ?,`arriving` = ?,`repeating_schedule_custom_days` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final Object item) {
                final ReminderItem value = (ReminderItem) item;
                // Positions 1 to 15 bind exactly as in the insertion adapter; when a column is
                // added, both bind methods and both column lists must change together.
                stmt.bindLong(1, value.id);
                if (value.title == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.title);
                }
                if (value.timeString == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.timeString);
                }
                if (value.dateString == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.dateString);
                }
                if (value.repeatingCurrentDate == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.repeatingCurrentDate);
                }
                if (value.repeatingNextDate == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.repeatingNextDate);
                }
                Objects.requireNonNull(alarmTypeConverter);
                Intrinsics.checkNotNullParameter(value.alarmType, "value");
                final long _tmp = value.alarmType.value;
                stmt.bindLong(7, _tmp);
                if (value.uri == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.uri);
                }
                if (value.soundTitle == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.soundTitle);
                }
                Objects.requireNonNull(repeatScheduleConverter);
                Intrinsics.checkNotNullParameter(value.repeatSchedule, "value");
                final long _tmp_1 = value.repeatSchedule.value;
                stmt.bindLong(10, _tmp_1);
                if (value.colorLabel == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.colorLabel);
                }
                if (value.description == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.description);
                }
                if (value.locationId == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindLong(13, value.locationId);
                }
                Integer _tmp_2;
                if (value.arriving == null) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = (value.arriving ? 1 : 0);
                }
                if (_tmp_2 == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindLong(14, _tmp_2);
                }
                String _tmp_3;
                _tmp_3 = dayListConverter.daysToString(value.customDays);
                if (_tmp_3 == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, _tmp_3);
                }
                // The same id fills both SET id and the WHERE placeholder, so an update never
                // moves a row to another key, and an id that is not in the table updates no rows.
                stmt.bindLong(16, value.id);
            }
        };
        final AtomicBoolean _tmp = new AtomicBoolean(false);
    }
}
