package com.solbetro.customtodoremindernotificationandalarm

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.reminder.GeofenceData
import app.reminder.LocationDao
import app.reminder.ReminderDao
import app.reminder.ReminderItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

//room database abstract class
@Database(
    entities = [ReminderItem::class, GeofenceData::class],
    version = 4,
    exportSchema = false
)
abstract class ReminderRoomDatabase : RoomDatabase() {

    abstract fun reminderDao(): ReminderDao   //return reminder dao

    abstract fun locationDao(): LocationDao     //return location dao

    companion object {
        //make a singleton out of the room database
        @Volatile
        private var INSTANCE: ReminderRoomDatabase? = null

        // open callback that launches a coroutine in the given scope
        private class ScopedOpenCallback(private val scope: CoroutineScope) : Callback() {
            override fun onOpen(db: SupportSQLiteDatabase) {
                super.onOpen(db)
                // INSTANCE is null on the first open if it happens before build returns and the
                // field is assigned, so the launch is skipped then.
                INSTANCE?.let { database ->
                    scope.launch { val reminderDao = database.reminderDao() }
                }
            }
        }
        /**
         * Double-checked singleton: the volatile read avoids locking once built, and synchronized
         * keeps two threads from building two databases.
         */
        fun getDatabase(context: Context, scope: CoroutineScope): ReminderRoomDatabase {
            // if the INSTANCE is not null then
            return INSTANCE ?: synchronized(this) {
                // a thread that waited on the lock takes the instance the first one built
                INSTANCE?.let { return it }
                //changes to build database
                val migration_1_2 = Migration1To2(1, 2)
                val migration_2_3 = Migration2To3(2, 3)
                val migration_3_4 = Migration3To4(3, 4)

                // The application context keeps the singleton from holding an Activity.
                val instance = Room.databaseBuilder(context.applicationContext, ReminderRoomDatabase::class.java, "reminder_database")
                    .addCallback(ScopedOpenCallback(scope))
                    .addMigrations(migration_1_2)
                    .addMigrations(migration_2_3)     //migration to version 3, adds description column
                    .addMigrations(migration_3_4)     //migration to version 4, location tables
                    .fallbackToDestructiveMigration()
                    .build()

                //return the instance
                INSTANCE = instance
                instance
            }
        }

        //migration to version 2, adds color label column
        class Migration1To2(startVersion: Int, endVersion: Int) : Migration(startVersion, endVersion) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // NOT NULL with a default lets existing rows get 'none' when the column is added.
                database.execSQL("ALTER TABLE reminder_table ADD COLUMN color_label TEXT DEFAULT 'none' NOT NULL")  }}

        //migration to version 3, adds description column
        class Migration2To3(startVersion: Int, endVersion: Int) : Migration(startVersion, endVersion) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE reminder_table ADD COLUMN description TEXT DEFAULT '' NOT NULL")  }}

        //migration to version 4, location tables
        class Migration3To4(startVersion: Int, endVersion: Int) : Migration(startVersion, endVersion) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // These columns are nullable, so existing reminders have no location until one is
                // set.
                database.execSQL("ALTER TABLE reminder_table ADD COLUMN locationId INTEGER DEFAULT NULL")
                database.execSQL("ALTER TABLE reminder_table ADD COLUMN arriving INTEGER DEFAULT NULL")

                // Column names, types and defaults must match what Room expects for GeofenceData
                // or validation fails on open.
                database.execSQL("CREATE TABLE location_table " +
                        "(locationId INTEGER DEFAULT 0 NOT NULL, " +
                        "location_name TEXT DEFAULT '' NOT NULL, " +
                        "latitude TEXT DEFAULT '' NOT NULL, " +
                        "longitude TEXT DEFAULT '' NOT NULL, " +
                        "PRIMARY KEY(locationId))")  }}
    }
}
