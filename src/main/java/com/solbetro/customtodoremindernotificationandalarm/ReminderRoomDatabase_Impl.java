package com.solbetro.customtodoremindernotificationandalarm;

import app.reminder.LocationDao;
import app.reminder.LocationDao_Impl;
import app.reminder.ReminderDao;
import app.reminder.ReminderDatabase;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Room database with two tables and lazily created, double-checked DAO singletons.
 */
public final class ReminderRoomDatabase_Impl extends ReminderRoomDatabase {
    public volatile LocationDao locationDao;
    public volatile ReminderDao reminderDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Schema version 4; the two hashes are checked against the stored identity hash when the
        // database opens.
        RoomOpenHelper open = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(4) {
            @Override
            public void createAllTables(SupportSQLiteDatabase database) {
                // Columns declared NOT NULL must be kept in step with the entity fields, otherwise
                // the identity hash no longer matches.
                database.execSQL("CREATE TABLE IF NOT EXISTS `reminder_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `time_string` TEXT NOT NULL, `date_string` TEXT NOT NULL, `repeating_current_date` TEXT NOT NULL, `repeating_next_date_string` TEXT NOT NULL, `alarm_type` INTEGER NOT NULL, `uri` TEXT NOT NULL, `sound_title` TEXT NOT NULL, `repeating_schedule_code` INTEGER NOT NULL, `color_label` TEXT NOT NULL, `description` TEXT NOT NULL, `locationId` INTEGER, `arriving` INTEGER, `repeating_schedule_custom_days` TEXT NOT NULL)");
                database.execSQL("CREATE TABLE IF NOT EXISTS `location_table` (`locationId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `location_name` TEXT NOT NULL, `latitude` TEXT NOT NULL, `longitude` TEXT NOT NULL)");
                database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 holds the identity hash that Room compares on open; it must equal the
                // first hash argument below.
                database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"d5528b8aff4ef46c137732d71b9b23de\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase database) {
                database.execSQL("DROP TABLE IF EXISTS `reminder_table`");
                database.execSQL("DROP TABLE IF EXISTS `location_table`");
                if (mCallbacks != null) {
                    for (Callback callback : mCallbacks) {
                        callback.onDestructiveMigration(database);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase database) {
                if (mCallbacks != null) {
                    for (Callback callback : mCallbacks) {
                        callback.onCreate(database);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase database) {
                // The open database is kept and the tracker's triggers installed, so LiveData
                // queries refresh when a table changes.
                mDatabase = database;
                internalInitInvalidationTracker(database);
                if (mCallbacks != null) {
                    for (Callback callback : mCallbacks) {
                        callback.onOpen(database);
                    }
                }
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase database) {
                // After a migration each table must hold these columns; defaults are not compared.
                HashMap<String, TableInfo.Column> reminderColumns = new HashMap<>(15);
                column(reminderColumns, "id", "INTEGER", true, 1);
                column(reminderColumns, "title", "TEXT", true, 0);
                column(reminderColumns, "time_string", "TEXT", true, 0);
                column(reminderColumns, "date_string", "TEXT", true, 0);
                column(reminderColumns, "repeating_current_date", "TEXT", true, 0);
                column(reminderColumns, "repeating_next_date_string", "TEXT", true, 0);
                column(reminderColumns, "alarm_type", "INTEGER", true, 0);
                column(reminderColumns, "uri", "TEXT", true, 0);
                column(reminderColumns, "sound_title", "TEXT", true, 0);
                column(reminderColumns, "repeating_schedule_code", "INTEGER", true, 0);
                column(reminderColumns, "color_label", "TEXT", true, 0);
                column(reminderColumns, "description", "TEXT", true, 0);
                column(reminderColumns, "locationId", "INTEGER", false, 0);
                column(reminderColumns, "arriving", "INTEGER", false, 0);
                column(reminderColumns, "repeating_schedule_custom_days", "TEXT", true, 0);
                HashMap<String, TableInfo.Column> locationColumns = new HashMap<>(4);
                column(locationColumns, "locationId", "INTEGER", true, 1);
                column(locationColumns, "location_name", "TEXT", true, 0);
                column(locationColumns, "latitude", "TEXT", true, 0);
                column(locationColumns, "longitude", "TEXT", true, 0);
                for (TableInfo expected : new TableInfo[]{
                        new TableInfo("reminder_table", reminderColumns, new HashSet<>(0), new HashSet<>(0)),
                        new TableInfo("location_table", locationColumns, new HashSet<>(0), new HashSet<>(0))}) {
                    TableInfo existing = TableInfo.read(database, expected.name);
                    if (!expected.equals(existing)) {
                        return new RoomOpenHelper.ValidationResult(false, expected.name + "\n Expected:\n" + expected + "\n Found:\n" + existing);
                    }
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "d5528b8aff4ef46c137732d71b9b23de", "249f1df6f6499073ea286fb7e7fee93c");
        Context context = config.context;
        String name = config.name;
        // A null context cannot open a SQLite file, so configuration fails early.
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        Objects.requireNonNull(config.sqliteOpenHelperFactory);
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(open).build());
    }

    private static void column(HashMap<String, TableInfo.Column> columns, String name, String type, boolean notNull, int primaryKeyPosition) {
        columns.put(name, new TableInfo.Column(name, type, notNull, primaryKeyPosition, null, TableInfo.CREATED_FROM_ENTITY));
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> shadowTables = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        // Names the tables the invalidation tracker watches; observers such as the one in
        // GeofenceBroadcastReceiver depend on "reminder_table" being listed.
        return new InvalidationTracker(this, shadowTables, viewTables, "reminder_table", "location_table");
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase database = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            database.execSQL("DELETE FROM `reminder_table`");
            database.execSQL("DELETE FROM `location_table`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            database.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!database.inTransaction()) {
                database.execSQL("VACUUM");
            }
        }
    }

    @Override
    public LocationDao locationDao() {
        // The fields are volatile so the unsynchronized first read sees a fully built DAO; the
        // lock makes sure only one instance is created.
        if (this.locationDao != null) {
            return this.locationDao;
        } else {
            synchronized (this) {
                if (this.locationDao == null) {
                    this.locationDao = new LocationDao_Impl(this);
                }

                return this.locationDao;
            }
        }
    }

    @Override
    public ReminderDao reminderDao() {
        if (this.reminderDao != null) {
            return this.reminderDao;
        } else {
            synchronized (this) {
                if (this.reminderDao == null) {
                    this.reminderDao = new ReminderDatabase(this);
                }

                return this.reminderDao;
            }
        }
    }
}
