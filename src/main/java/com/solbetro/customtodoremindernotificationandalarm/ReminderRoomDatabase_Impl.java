package com.solbetro.customtodoremindernotificationandalarm;

import app.reminder.LocationDao;
import app.reminder.LocationDao_Impl;
import app.reminder.ReminderDao;
import app.reminder.ReminderDaoImpl;

import android.content.Context;

import i.r.i_2;
import i.r.k;

import java.util.HashMap;
import java.util.Objects;
import java.util.Set;

/**
 * Room database with two tables and lazily created, double-checked DAO singletons.
 */
public final class ReminderRoomDatabase_Impl extends ReminderRoomDatabase {
    public volatile LocationDao locationDao;
    public volatile ReminderDao reminderDao;

    @Override
    public i.t.a.c f(i.r.c config) {
        // Schema version 4; the two hashes are checked against the stored identity hash when the
        // database opens.
        k open = new k(config, new k.a_2(4) {
            @Override
            public void a(i.t.a.b _db) {
                i.t.a.f.a_2 database = (i.t.a.f.a_2) _db;
                // Columns declared NOT NULL must be kept in step with the entity fields, otherwise
                // the identity hash no longer matches.
                database.e.execSQL("CREATE TABLE IF NOT EXISTS `reminder_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `time_string` TEXT NOT NULL, `date_string` TEXT NOT NULL, `repeating_current_date` TEXT NOT NULL, `repeating_next_date_string` TEXT NOT NULL, `alarm_type` INTEGER NOT NULL, `uri` TEXT NOT NULL, `sound_title` TEXT NOT NULL, `repeating_schedule_code` INTEGER NOT NULL, `color_label` TEXT NOT NULL, `description` TEXT NOT NULL, `locationId` INTEGER, `arriving` INTEGER, `repeating_schedule_custom_days` TEXT NOT NULL)");
                database.e.execSQL("CREATE TABLE IF NOT EXISTS `location_table` (`locationId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `location_name` TEXT NOT NULL, `latitude` TEXT NOT NULL, `longitude` TEXT NOT NULL)");
                database.e.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 holds the identity hash that Room compares on open; it must equal the
                // first hash argument below.
                database.e.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"d5528b8aff4ef46c137732d71b9b23de\")");
            }
        }, "d5528b8aff4ef46c137732d71b9b23de", "249f1df6f6499073ea286fb7e7fee93c");
        Context context = config.b;
        String name = config.c;
        // A null context cannot open a SQLite file, so configuration fails early.
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        Objects.requireNonNull((i.t.a.f.c) config.a);
        return new i.t.a.f.b(context, name, open);
    }

    @Override
    public i_2 e() {
        HashMap<String, String> shadowTables = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        // Names the tables the invalidation tracker watches; observers such as the one in
        // GeofenceBroadcastReceiver depend on "reminder_table" being listed.
        return new i_2(this, shadowTables, viewTables, "reminder_table", "location_table");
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
                    this.reminderDao = new ReminderDaoImpl(this);
                }

                return this.reminderDao;
            }
        }
    }
}
