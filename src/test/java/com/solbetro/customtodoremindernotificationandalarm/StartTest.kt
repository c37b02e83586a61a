package com.solbetro.customtodoremindernotificationandalarm

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

/** The README's start command runs this: the app's first screen, printed as a user would see it. */
class StartTest : AppTest() {
    @Test
    fun startsOnTheHomeScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview)
        waitUntil("the home list") { list.adapter != null }
        val title = activity.findViewById<Toolbar>(R.id.toolbar).title.toString()
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        val drawer = (0 until menu.size()).map { menu.getItem(it).title.toString() }
        val rows = (0 until list.adapter!!.itemCount).map { row ->
            textViews(list.findViewHolderForAdapterPosition(row)!!.itemView).joinToString(" ") { it.text }
        }
        println("Toolbar: $title")
        println("Drawer: " + drawer.joinToString(", "))
        println("Reminders: " + if (rows.isEmpty()) "none yet" else rows.joinToString("; "))
        assertEquals("Home", title)
        assertEquals(listOf("Home", "Settings"), drawer)
    }
}
