package app.reminder;

import android.database.Cursor;

import i.r.r.a_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Builds the full reminder list from one query; the repository hands it to a LiveData source so it
 * reruns when reminder_table changes.
 */
public class ReminderListLoader implements Callable {

    public final i.r.l query;

    public final ReminderDaoImpl dao;

    public ReminderListLoader(ReminderDaoImpl dao, i.r.l query) {

        this.dao = dao;

        this.query = query;

    }

    /**
     * Releases the query object only when this loader is garbage-collected, so the same query can
     * be reused on every rerun.
     */
    public void finalize() {

        this.query.e();

    }


    @Override

    public Object call() {

        Boolean arriving;

        Integer arrivingValue;

        // The false argument is passed straight to a_2.a; the cursor is always closed in the
        // finally block, even if a row fails to convert.
        Cursor cursor = a_2.a(this.dao.database, this.query, false);

        try {

            // Column indexes are looked up once by name, so the loop does not depend on the column
            // order of SELECT *.
            int idColumn = i.h.b.c.x(cursor, "id");

            int titleColumn = i.h.b.c.x(cursor, "title");

            int timeStringColumn = i.h.b.c.x(cursor, "time_string");

            int dateStringColumn = i.h.b.c.x(cursor, "date_string");

            int currentDateColumn = i.h.b.c.x(cursor, "repeating_current_date");

            int nextDateColumn = i.h.b.c.x(cursor, "repeating_next_date_string");

            int alarmTypeColumn = i.h.b.c.x(cursor, "alarm_type");

            int uriColumn = i.h.b.c.x(cursor, "uri");

            int soundTitleColumn = i.h.b.c.x(cursor, "sound_title");

            int scheduleCodeColumn = i.h.b.c.x(cursor, "repeating_schedule_code");

            int colorLabelColumn = i.h.b.c.x(cursor, "color_label");

            int descriptionColumn = i.h.b.c.x(cursor, "description");

            int locationIdColumn = i.h.b.c.x(cursor, "locationId");

            int arrivingColumn = i.h.b.c.x(cursor, "arriving");

            int customDaysColumn = i.h.b.c.x(cursor, "repeating_schedule_custom_days");

            // Sized to the row count, so an empty table gives an empty list rather than null.
            ArrayList arrayList = new ArrayList(cursor.getCount());

            while (cursor.moveToNext()) {

                long id = cursor.getLong(idColumn);

                String title = cursor.getString(titleColumn);

                String timeString = cursor.getString(timeStringColumn);

                String dateString = cursor.getString(dateStringColumn);

                String currentDate = cursor.getString(currentDateColumn);

                String nextDateString = cursor.getString(nextDateColumn);

                // The integer codes are turned into enums by the dao's converters; stored codes
                // must stay in step with them.
                ReminderEntity.AlarmType alarmType = this.dao.alarmTypeConverter.toAlarmType(cursor.getInt(alarmTypeColumn));

                String uri = cursor.getString(uriColumn);

                String soundTitle = cursor.getString(soundTitleColumn);

                ReminderEntity.RepeatSchedule repeatSchedule = this.dao.repeatScheduleConverter.toRepeatSchedule(cursor.getInt(scheduleCodeColumn));

                String colorLabel = cursor.getString(colorLabelColumn);

                String description = cursor.getString(descriptionColumn);

                // A SQL NULL must be checked with isNull, because getLong would return 0 and look
                // like a real id.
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

                    // Any non-zero value counts as true, so 1 and 2 both read as arriving; NULL
                    // stays null, not false.
                    arriving = arrivingValue.intValue() != 0;

                }

                // The custom-days text column is parsed into a day list by the dao's converter.
                List<ReminderEntity.DayOfWeek> customDays = this.dao.dayListConverter.toDayList(cursor.getString(customDaysColumn));

                ReminderEntity reminderEntity = new ReminderEntity(id, title, timeString, dateString, currentDate, nextDateString, alarmType, uri, soundTitle, repeatSchedule, colorLabel, description, locationId, arriving, customDays);

                arrayList.add(reminderEntity);

            }

            return arrayList;

        } finally {

            cursor.close();

        }

    }

}
