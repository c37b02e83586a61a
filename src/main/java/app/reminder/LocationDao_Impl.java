package app.reminder;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Holds the SQL adapters for location_table rows; each call runs through CoroutinesRoom.execute.
 */
public final class LocationDao_Impl implements LocationDao {

    public final RoomDatabase database;
    public final EntityInsertionAdapter<GeofenceData> insertionAdapter;
    public final EntityDeletionOrUpdateAdapter<GeofenceData> deletionAdapter;

    public LocationDao_Impl(RoomDatabase __db) {
        this.database = __db;
        this.insertionAdapter = new EntityInsertionAdapter<GeofenceData>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a new id.
                return "INSERT OR ABORT INTO `location_table` (`locationId`,`location_name`,`latitude`,`longitude`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final GeofenceData value) {
                stmt.bindLong(1, value.getId());
                stmt.bindString(2, value.getName());
                stmt.bindString(3, value.getLatitude());
                stmt.bindString(4, value.getLongitude());
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<GeofenceData>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `location_table` WHERE `locationId` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final GeofenceData value) {
                stmt.bindLong(1, value.getId());
            }
        };
    }

    @Override
    public Object getLocationById(final long locationId, final Continuation<? super GeofenceData> continuation) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM location_table WHERE locationId = ?", 1);
        query.bindLong(1, locationId);
        return CoroutinesRoom.execute(database, false, () -> {
            final Cursor cursor = DBUtil.query(database, query, false, null);
            try {
                // null when no row has this id
                return cursor.moveToFirst() ? read(cursor) : null;
            } finally {
                cursor.close();
                query.release();
            }
        }, continuation);
    }

    @Override
    public Object getAllLocations(final Continuation<? super List<GeofenceData>> continuation) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM location_table ORDER BY locationId ASC", 0);
        return CoroutinesRoom.execute(database, false, () -> {
            final Cursor cursor = DBUtil.query(database, query, false, null);
            try {
                final List<GeofenceData> result = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    result.add(read(cursor));
                }
                return result;
            } finally {
                cursor.close();
                query.release();
            }
        }, continuation);
    }

    @Override
    public Object insert(final GeofenceData location, final Continuation<? super Long> continuation) {
        return CoroutinesRoom.execute(database, true, () -> {
            database.beginTransaction();
            try {
                final long id = insertionAdapter.insertAndReturnId(location);
                database.setTransactionSuccessful();
                return id;
            } finally {
                database.endTransaction();
            }
        }, continuation);
    }

    @Override
    public Object delete(final GeofenceData location, final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, () -> {
            database.beginTransaction();
            try {
                deletionAdapter.handle(location);
                database.setTransactionSuccessful();
                return Unit.INSTANCE;
            } finally {
                database.endTransaction();
            }
        }, continuation);
    }

    private static GeofenceData read(final Cursor cursor) {
        return new GeofenceData(cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "locationId")),
                cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "location_name")),
                cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "latitude")),
                cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "longitude")));
    }
}
