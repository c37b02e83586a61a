/*
 * Runs a Room query on the DAO's database and builds one ReminderItem from the first result row,
 * or returns null when the query yields no rows. Rows after the first are never read, so the SQL
 * needs to narrow the result itself, for instance by id. Each field is decoded the same way as in
 * ReminderListQuery, and a finally block closes the cursor and releases the query whether the call
 * returns or throws.
 */
package app.reminder;

import android.database.Cursor;

import app.reminder.ReminderItem.AlertSoundType;
import app.reminder.ReminderItem.DayOfWeek;
import app.reminder.ReminderItem.RepeatMode;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.List;
import java.util.concurrent.Callable;

public class ReminderQuery implements Callable {
    public final ReminderDatabase dao;
    public final RoomSQLiteQuery query;

    public ReminderQuery(final ReminderDatabase dao, final RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }   @Override
    public Object call() {
                // The cursor is used without copying, and no cancellation signal is passed.
                final Cursor _cursor = DBUtil.query(dao.database, query, false, null);
                try {
                    // Each lookup throws if the result lacks that column name, so the query must
                    // return all fifteen columns read below, even though only one row is used.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfTimeString = CursorUtil.getColumnIndexOrThrow(_cursor, "time_string");
                    final int _cursorIndexOfDateString = CursorUtil.getColumnIndexOrThrow(_cursor, "date_string");
                    final int _cursorIndexOfRepeatingCurrentDate = CursorUtil.getColumnIndexOrThrow(_cursor, "repeating_current_date");
                    final int _cursorIndexOfRepeatingNextDateString = CursorUtil.getColumnIndexOrThrow(_cursor, "repeating_next_date_string");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_type");
                    final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
                    final int _cursorIndexOfSoundTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "sound_title");
                    final int _cursorIndexOfRepeatingScheduleCode = CursorUtil.getColumnIndexOrThrow(_cursor, "repeating_schedule_code");
                    final int _cursorIndexOfColorLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "color_label");
                    final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "locationId");
                    final int _cursorIndexOfArriving = CursorUtil.getColumnIndexOrThrow(_cursor, "arriving");
                    final int _cursorIndexOfRepeatingScheduleCustomDays = CursorUtil.getColumnIndexOrThrow(_cursor, "repeating_schedule_custom_days");
                    final ReminderItem _result;
                    // moveToFirst returns false on an empty result, and that is the only path that
                    // returns null.
                    if (_cursor.moveToFirst()) {
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final String _tmpTitle;
                        // Text columns are taken as read, and a NULL in any of the non-null fields
                        // makes the ReminderItem constructor throw NullPointerException instead of
                        // returning a reminder.
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpTimeString;
                        _tmpTimeString = _cursor.getString(_cursorIndexOfTimeString);
                        final String _tmpDateString;
                        _tmpDateString = _cursor.getString(_cursorIndexOfDateString);
                        final String _tmpRepeatingCurrentDate;
                        _tmpRepeatingCurrentDate = _cursor.getString(_cursorIndexOfRepeatingCurrentDate);
                        final String _tmpRepeatingNextDateString;
                        _tmpRepeatingNextDateString = _cursor.getString(_cursorIndexOfRepeatingNextDateString);
                        final AlertSoundType _tmpType;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfType);
                        // The stored alert code is the AlertSoundType value field (0 for ALARM, 1
                        // for NOTIFICATION), and alarmTypeConverter.findByCode turns it back into
                        // the enum.
                        _tmpType = dao.alarmTypeConverter.findByCode(_tmp);
                        final String _tmpUri;
                        _tmpUri = _cursor.getString(_cursorIndexOfUri);
                        final String _tmpSoundTitle;
                        _tmpSoundTitle = _cursor.getString(_cursorIndexOfSoundTitle);
                        final RepeatMode _tmpRepeatingScheduleCode;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfRepeatingScheduleCode);
                        // The repeat code goes back through fromCode, so a stored 2 gives WEEKLY,
                        // and a code with no matching mode throws NoSuchElementException.
                        _tmpRepeatingScheduleCode = dao.repeatScheduleConverter.fromCode(_tmp_1);
                        final String _tmpColorLabel;
                        _tmpColorLabel = _cursor.getString(_cursorIndexOfColorLabel);
                        final String _tmpDescription;
                        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        final Long _tmpLocationId;
                        // isNull is checked before getLong so that a row with no location yields a
                        // null locationId.
                        if (_cursor.isNull(_cursorIndexOfLocationId)) {
                            _tmpLocationId = null;
                        } else {
                            _tmpLocationId = _cursor.getLong(_cursorIndexOfLocationId);
                        }
                        final Boolean _tmpArriving;
                        final Integer _tmp_2;
                        // A NULL arriving column stays null; otherwise 0 reads as false and any
                        // other integer as true.
                        if (_cursor.isNull(_cursorIndexOfArriving)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getInt(_cursorIndexOfArriving);
                        }
                        if (_tmp_2 == null) {
                            _tmpArriving = null;
                        } else {
                            _tmpArriving = _tmp_2 != 0;
                        }
                        final List<? extends DayOfWeek> _tmpRepeatingScheduleCustomDays;
                        final String _tmp_3;
                        _tmp_3 = _cursor.getString(_cursorIndexOfRepeatingScheduleCustomDays);
                        // The day string is turned back into a list by
                        // dayListConverter.stringToDays and cast to the element type the
                        // constructor takes.
                        _tmpRepeatingScheduleCustomDays = (List<? extends DayOfWeek>)dao.dayListConverter.stringToDays(_tmp_3);
                        // The arguments follow the ReminderItem constructor order, which is also
                        // the column order of the insert statement.
                        _result = new ReminderItem(_tmpId,_tmpTitle,_tmpTimeString,_tmpDateString,_tmpRepeatingCurrentDate,_tmpRepeatingNextDateString,_tmpType,_tmpUri,_tmpSoundTitle,_tmpRepeatingScheduleCode,_tmpColorLabel,_tmpDescription,_tmpLocationId,_tmpArriving,_tmpRepeatingScheduleCustomDays);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    query.release();
                }
    }
    
}
