/*
 * Runs a Room query and turns each result row into a ReminderItem, returning them as a list in
 * cursor order. Column positions are looked up by name once before the loop, so a missing column
 * throws before any row is read. Coded and list columns go through converters held on the database
 * object, and nullable columns become null rather than zero. The query object is released only
 * when this loader is finalized.
 */
package app.reminder;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ReminderListLoader implements Callable {

    /**
     * Query run by call; this loader releases it in finalize.
     */
    public final RoomSQLiteQuery query;

    /**
     * Supplies the Room database and the three converters used while reading rows.
     */
    public final ReminderDatabase dao;

    public ReminderListLoader(ReminderDatabase dao, RoomSQLiteQuery query) {

        this.dao = dao;

        this.query = query;

    }

    /**
     * call never releases the query, so the same loader can run it more than once until it is
     * collected.
     */
    public void finalize() {

        this.query.release();

    }


    @Override

    public Object call() {

        Boolean arriving;

        Integer arrivingValue;

        // The cursor is not copied (false) and has no cancellation signal (null); it is always
        // closed in the finally block, even if a row fails to convert.
        Cursor cursor = DBUtil.query(this.dao.database, this.query, false, null);

        try {

            int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");

            int titleColumn = CursorUtil.getColumnIndexOrThrow(cursor, "title");

            int timeStringColumn = CursorUtil.getColumnIndexOrThrow(cursor, "time_string");

            int dateStringColumn = CursorUtil.getColumnIndexOrThrow(cursor, "date_string");

            int currentDateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "repeating_current_date");

            int nextDateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "repeating_next_date_string");

            int alarmTypeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "alarm_type");

            int uriColumn = CursorUtil.getColumnIndexOrThrow(cursor, "uri");

            int soundTitleColumn = CursorUtil.getColumnIndexOrThrow(cursor, "sound_title");

            int scheduleCodeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "repeating_schedule_code");

            int colorLabelColumn = CursorUtil.getColumnIndexOrThrow(cursor, "color_label");

            int descriptionColumn = CursorUtil.getColumnIndexOrThrow(cursor, "description");

            int locationIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "locationId");

            int arrivingColumn = CursorUtil.getColumnIndexOrThrow(cursor, "arriving");

            int customDaysColumn = CursorUtil.getColumnIndexOrThrow(cursor, "repeating_schedule_custom_days");

            // The list is sized to the row count up front, so adding rows never makes it grow.
            ArrayList arrayList = new ArrayList(cursor.getCount());

            while (cursor.moveToNext()) {

                long id = cursor.getLong(idColumn);

                String title = cursor.getString(titleColumn);

                String timeString = cursor.getString(timeStringColumn);

                String dateString = cursor.getString(dateStringColumn);

                String currentDate = cursor.getString(currentDateColumn);

                String nextDateString = cursor.getString(nextDateColumn);

                // Alarm type and repeat schedule are stored as integer codes and mapped back to
                // their enum values by the converters.
                ReminderItem.AlertSoundType alarmType = this.dao.alarmTypeConverter.findByCode(cursor.getInt(alarmTypeColumn));

                String uri = cursor.getString(uriColumn);

                String soundTitle = cursor.getString(soundTitleColumn);

                ReminderItem.RepeatMode repeatSchedule = this.dao.repeatScheduleConverter.fromCode(cursor.getInt(scheduleCodeColumn));

                String colorLabel = cursor.getString(colorLabelColumn);

                String description = cursor.getString(descriptionColumn);

                // isNull is checked first because getLong may return 0 for a NULL column, which
                // would make no location look like location id 0.
                Long locationId = cursor.isNull(locationIdColumn) ? null : Long.valueOf(cursor.getLong(locationIdColumn));

                if (cursor.isNull(arrivingColumn)) {

                    arrivingValue = null;

                } else {

                    arrivingValue = Integer.valueOf(cursor.getInt(arrivingColumn));

                }

                // "arriving" is stored as a nullable integer flag
                if (arrivingValue == null) {

                    arriving = null;

                } else {

                    // Any nonzero value counts as true: 1 or 2 give true, 0 gives false, and NULL
                    // stays null.
                    arriving = arrivingValue.intValue() != 0;

                }

                // Custom days are stored as one string, and the converter expands it into a list
                // of days.
                List<ReminderItem.DayOfWeek> customDays = this.dao.dayListConverter.stringToDays(cursor.getString(customDaysColumn));

                ReminderItem reminderEntity = new ReminderItem(id, title, timeString, dateString, currentDate, nextDateString, alarmType, uri, soundTitle, repeatSchedule, colorLabel, description, locationId, arriving, customDays);

                arrayList.add(reminderEntity);

            }

            return arrayList;

        } finally {

            cursor.close();

        }

    }

}
