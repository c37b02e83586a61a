package app.reminder;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds the SQL adapters and the converters for reminder_table rows.
 */
public final class ReminderDatabase implements ReminderDao {

    public final i.r.j_2 database;
    public final i.r.e insertionAdapter;
    public final i.r.d deletionAdapter;
    public final i.r.d updateAdapter;
    public final SoundTypeLookup alarmTypeConverter;
    public final RepeatScheduleConverter repeatScheduleConverter;
    public final DayListConverter dayListConverter;

    public ReminderDatabase(i.r.j_2 __db) {
        alarmTypeConverter = new SoundTypeLookup();
        repeatScheduleConverter = new RepeatScheduleConverter();
        dayListConverter = new DayListConverter();
        this.database = __db;
        this.insertionAdapter = new i.r.e(__db) {
            @Override
            public String b() {
                // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a new id; OR IGNORE
                // skips a row that clashes with a constraint instead of failing.
                return "INSERT OR IGNORE INTO `reminder_table`(`id`,`title`,`time_string`,`date_string`,`repeating_current_date`,`repeating_next_date_string`,`alarm_type`,`uri`,`sound_title`,`repeating_schedule_code`,`color_label`,`description`,`locationId`,`arriving`,`repeating_schedule_custom_days`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void d(final i.t.a.f.e stmt, final Object item) {
                // Placeholder numbers follow the column list above: 1 is id and 15 is
                // repeating_schedule_custom_days.
                final ReminderItem value = (ReminderItem) item;
                stmt.e.bindLong(1, value.id);
                // The constructor rejects null, but the fields are public and mutable, so null is
                // still bound as SQL NULL.
                if (value.title == null) {
                    stmt.e.bindNull(2);
                } else {
                    stmt.e.bindString(2, value.title);
                }
                if (value.timeString == null) {
                    stmt.e.bindNull(3);
                } else {
                    stmt.e.bindString(3, value.timeString);
                }
                if (value.dateString == null) {
                    stmt.e.bindNull(4);
                } else {
                    stmt.e.bindString(4, value.dateString);
                }
                if (value.repeatingCurrentDate == null) {
                    stmt.e.bindNull(5);
                } else {
                    stmt.e.bindString(5, value.repeatingCurrentDate);
                }
                if (value.repeatingNextDate == null) {
                    stmt.e.bindNull(6);
                } else {
                    stmt.e.bindString(6, value.repeatingNextDate);
                }
                Objects.requireNonNull(alarmTypeConverter);
                j.p.c.g_2.f(value.alarmType, "value");
                // The enum's own code is stored, not its ordinal, so reordering constants keeps
                // saved rows valid.
                final long _tmp = value.alarmType.value;
                stmt.e.bindLong(7, _tmp);
                if (value.uri == null) {
                    stmt.e.bindNull(8);
                } else {
                    stmt.e.bindString(8, value.uri);
                }
                if (value.soundTitle == null) {
                    stmt.e.bindNull(9);
                } else {
                    stmt.e.bindString(9, value.soundTitle);
                }
                Objects.requireNonNull(repeatScheduleConverter);
                j.p.c.g_2.f(value.repeatSchedule, "value");
                final long _tmp_1 = value.repeatSchedule.value;
                stmt.e.bindLong(10, _tmp_1);
                if (value.colorLabel == null) {
                    stmt.e.bindNull(11);
                } else {
                    stmt.e.bindString(11, value.colorLabel);
                }
                if (value.description == null) {
                    stmt.e.bindNull(12);
                } else {
                    stmt.e.bindString(12, value.description);
                }
                if (value.locationId == null) {
                    stmt.e.bindNull(13);
                } else {
                    stmt.e.bindLong(13, value.locationId);
                }
                Integer _tmp_2;
                if (value.arriving == null) {
                    _tmp_2 = null;
                } else {
                    // Stored as 1 for true and 0 for false, matching how the reads turn non-zero
                    // into true.
                    _tmp_2 = (value.arriving ? 1 : 0);
                }
                if (_tmp_2 == null) {
                    stmt.e.bindNull(14);
                } else {
                    stmt.e.bindLong(14, _tmp_2);
                }
                String _tmp_3;
                _tmp_3 = dayListConverter.daysToString(value.customDays);
                if (_tmp_3 == null) {
                    stmt.e.bindNull(15);
                } else {
                    stmt.e.bindString(15, _tmp_3);
                }
            }
        };
        this.deletionAdapter = new i.r.d(__db) {
            @Override
            public String b() {
                // Only the id matters; the other fields of the item are ignored.
                return "DELETE FROM `reminder_table` WHERE `id` = ?";
            }

            @Override
            public void d(final i.t.a.f.e stmt, final Object item) {
                final ReminderItem value = (ReminderItem) item;
                stmt.e.bindLong(1, value.id);
            }
        };
        this.updateAdapter = new i.r.d(__db) {
            @Override
            public String b() {
                // OR ABORT fails the statement on a constraint clash; the WHERE uses the id bound
                // last, at 16.
                return "UPDATE OR ABORT `reminder_table` SET `id` = ?,`title` = ?,`time_string` = ?,`date_string` = ?,`repeating_current_date` = ?,`repeating_next_date_string` = ?,`alarm_type` = ?,`uri` = ?,`sound_title` = ?,`repeating_schedule_code` = ?,`color_label` = ?,`description` = ?,`locationId` = ?,`arriving` = ?,`repeating_schedule_custom_days` = ? WHERE `id` = ?";
            }

            @Override
            public void d(final i.t.a.f.e stmt, final Object item) {
                final ReminderItem value = (ReminderItem) item;
                // id is bound both as the new value at 1 and as the match at 16, so the row's id
                // stays the same.
                stmt.e.bindLong(1, value.id);
                if (value.title == null) {
                    stmt.e.bindNull(2);
                } else {
                    stmt.e.bindString(2, value.title);
                }
                if (value.timeString == null) {
                    stmt.e.bindNull(3);
                } else {
                    stmt.e.bindString(3, value.timeString);
                }
                if (value.dateString == null) {
                    stmt.e.bindNull(4);
                } else {
                    stmt.e.bindString(4, value.dateString);
                }
                if (value.repeatingCurrentDate == null) {
                    stmt.e.bindNull(5);
                } else {
                    stmt.e.bindString(5, value.repeatingCurrentDate);
                }
                if (value.repeatingNextDate == null) {
                    stmt.e.bindNull(6);
                } else {
                    stmt.e.bindString(6, value.repeatingNextDate);
                }
                Objects.requireNonNull(alarmTypeConverter);
                j.p.c.g_2.f(value.alarmType, "value");
                final long _tmp = value.alarmType.value;
                stmt.e.bindLong(7, _tmp);
                if (value.uri == null) {
                    stmt.e.bindNull(8);
                } else {
                    stmt.e.bindString(8, value.uri);
                }
                if (value.soundTitle == null) {
                    stmt.e.bindNull(9);
                } else {
                    stmt.e.bindString(9, value.soundTitle);
                }
                Objects.requireNonNull(repeatScheduleConverter);
                j.p.c.g_2.f(value.repeatSchedule, "value");
                final long _tmp_1 = value.repeatSchedule.value;
                stmt.e.bindLong(10, _tmp_1);
                if (value.colorLabel == null) {
                    stmt.e.bindNull(11);
                } else {
                    stmt.e.bindString(11, value.colorLabel);
                }
                if (value.description == null) {
                    stmt.e.bindNull(12);
                } else {
                    stmt.e.bindString(12, value.description);
                }
                if (value.locationId == null) {
                    stmt.e.bindNull(13);
                } else {
                    stmt.e.bindLong(13, value.locationId);
                }
                Integer _tmp_2;
                if (value.arriving == null) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = (value.arriving ? 1 : 0);
                }
                if (_tmp_2 == null) {
                    stmt.e.bindNull(14);
                } else {
                    stmt.e.bindLong(14, _tmp_2);
                }
                String _tmp_3;
                _tmp_3 = dayListConverter.daysToString(value.customDays);
                if (_tmp_3 == null) {
                    stmt.e.bindNull(15);
                } else {
                    stmt.e.bindString(15, _tmp_3);
                }
                // Must match the id bound at 1, otherwise the update would move the row to a new
                // id.
                stmt.e.bindLong(16, value.id);
            }
        };
        final AtomicBoolean _tmp = new AtomicBoolean(false);
    }
}
