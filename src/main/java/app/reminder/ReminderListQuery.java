/*
 * Runs a Room query on the DAO's database and turns every result row into a ReminderItem,
 * returning them as a List in cursor order. Column positions are looked up by name once, then each
 * row is read field by field. Text columns pass straight through, the two enum codes go through
 * the DAO's converters, nullable columns are checked with isNull, and the day list is rebuilt from
 * its stored string. The cursor is closed and the query released whether the call returns or
 * throws, so each call needs its own RoomSQLiteQuery.
 */
package app.reminder;

import android.database.Cursor;

import app.reminder.ReminderItem.AlertSoundType;
import app.reminder.ReminderItem.DayOfWeek;
import app.reminder.ReminderItem.RepeatMode;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ReminderListQuery implements Callable {
    public final ReminderDatabase dao;
    public final RoomSQLiteQuery query;

    public ReminderListQuery(final ReminderDatabase dao, final RoomSQLiteQuery query) {
        this.dao = dao;this.query = query;
    }

    @Override
    public Object call() {
                // The cursor is not copied (false) and no cancellation signal is passed (null).
                final Cursor _cursor = DBUtil.query(dao.database, query, false, null);
                try {
                    // Each lookup throws if the result has no column with that name, so the SQL
                    // must select all fifteen columns read below.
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
                    // The list is sized to the row count; an empty result gives an empty list,
                    // never null.
                    final List<ReminderItem> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final ReminderItem _item;
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final String _tmpTitle;
                        // Text columns are passed on as read. If title, time, date, either repeat
                        // date, uri, sound title, color label or description is NULL, the
                        // ReminderItem constructor throws NullPointerException and the whole call
                        // fails.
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
                        // The integer was written from AlertSoundType.value (0 for ALARM, 1 for
                        // NOTIFICATION), and alarmTypeConverter.findByCode turns it back into the
                        // enum.
                        _tmpType = dao.alarmTypeConverter.findByCode(_tmp);
                        final String _tmpUri;
                        _tmpUri = _cursor.getString(_cursorIndexOfUri);
                        final String _tmpSoundTitle;
                        _tmpSoundTitle = _cursor.getString(_cursorIndexOfSoundTitle);
                        final RepeatMode _tmpRepeatingScheduleCode;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfRepeatingScheduleCode);
                        // fromCode scans RepeatMode for a matching value, so a stored 5 becomes
                        // MONTHLY. A code outside 0 to 7 throws NoSuchElementException, which
                        // fails the whole list.
                        _tmpRepeatingScheduleCode = dao.repeatScheduleConverter.fromCode(_tmp_1);
                        final String _tmpColorLabel;
                        _tmpColorLabel = _cursor.getString(_cursorIndexOfColorLabel);
                        final String _tmpDescription;
                        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        final Long _tmpLocationId;
                        // getLong cannot report NULL, so isNull is checked first to keep a missing
                        // location as null.
                        if (_cursor.isNull(_cursorIndexOfLocationId)) {
                            _tmpLocationId = null;
                        } else {
                            _tmpLocationId = _cursor.getLong(_cursorIndexOfLocationId);
                        }
                        final Boolean _tmpArriving;
                        final Integer _tmp_2;
                        // arriving stays null for a NULL column; otherwise any non-zero integer
                        // reads as true, so the stored 1 and 0 come back as true and false.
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
                        // The stored text goes through dayListConverter.stringToDays, the reverse
                        // of the daysToString call used when binding, and the result is cast to
                        // the list type the ReminderItem constructor takes.
                        _tmpRepeatingScheduleCustomDays = (List<? extends DayOfWeek>)dao.dayListConverter.stringToDays(_tmp_3);
                        // The arguments follow the ReminderItem constructor order, which matches
                        // the column order of the insert statement.
                        _item = new ReminderItem(_tmpId,_tmpTitle,_tmpTimeString,_tmpDateString,_tmpRepeatingCurrentDate,_tmpRepeatingNextDateString,_tmpType,_tmpUri,_tmpSoundTitle,_tmpRepeatingScheduleCode,_tmpColorLabel,_tmpDescription,_tmpLocationId,_tmpArriving,_tmpRepeatingScheduleCustomDays);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    query.release();
                }
    }
}
