package com.solbetro.customtodoremindernotificationandalarm

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.test.core.app.ApplicationProvider
import app.reminder.ReminderItem
import app.reminder.ReminderRepository
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/**
 * Base of the Robolectric tests. The app's work hops between Room's background threads and the
 * main looper, so [waitUntil] idles the looper until a condition holds. The database singleton
 * outlives a test's files, so it is closed and dropped after each test, and opened for this test's
 * application first (Lifecycle's static view model factory keeps the first test's application).
 * AppCompat's static night mode and its list of live activities would reach into the next test,
 * where a theme change would recreate earlier tests' activities, so both are reset too.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val context: Application get() = ApplicationProvider.getApplicationContext()

    val repository get() = ReminderRepository(ReminderRoomDatabase.getDatabase(context, GlobalScope).reminderDao())

    fun reminders(): List<ReminderItem> = runBlocking { repository.getAllReminders() }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun click(view: View) {
        view.performClick()
        idle()
    }

    /** Every text view in a view tree, in layout order. */
    fun textViews(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /** A new reminder's default time is the coming half hour, which Save refuses once it has passed, so no test starts just before one. */
    @Before
    fun clearOfTheHalfHour() {
        val now = Calendar.getInstance()
        val toMark = 1_800_000 - (now[Calendar.MINUTE] % 30 * 60_000 + now[Calendar.SECOND] * 1000 + now[Calendar.MILLISECOND])
        if (toMark < 20_000) Thread.sleep(toMark + 1000L)
    }

    @Before
    fun openDatabase() {
        ReminderRoomDatabase.getDatabase(context, GlobalScope)
    }

    @After
    fun dropDatabase() {
        val field = ReminderRoomDatabase::class.java.getDeclaredField("INSTANCE")
        field.isAccessible = true
        (field.get(null) as ReminderRoomDatabase?)?.close()
        field.set(null, null)
        val delegates = AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates")
        delegates.isAccessible = true
        (delegates.get(null) as MutableCollection<*>).clear()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }
}
