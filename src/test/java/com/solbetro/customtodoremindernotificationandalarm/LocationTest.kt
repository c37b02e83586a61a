package com.solbetro.customtodoremindernotificationandalarm

import android.Manifest
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.reminder.GeofenceData
import app.reminder.LocationAdapter
import app.reminder.ReminderItem
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingEvent
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textview.MaterialTextView
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm
import org.robolectric.shadows.ShadowAlertDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/** Issue 6: saved places, adding one, geofences, and keeping the user's position fresh. */
class LocationTest : AppTest() {

    private val prefs get() = context.getSharedPreferences("PreferenceFile", Context.MODE_PRIVATE)
    private val alarms get() = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms

    /** NewReminderActivity with location permission and the preferences MainActivity seeds on a first start. */
    private fun editor(): NewReminderActivity {
        prefs.edit().putString("adGraceStartDate", SimpleDateFormat("M/d/yyyy").format(Date()))
            .putString("userLatitude", "$LAT").putString("userLongitude", "$LNG").commit()
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        return Robolectric.buildActivity(NewReminderActivity::class.java).setup().get()
    }

    private fun place(name: String): Long = runBlocking {
        ReminderRoomDatabase.getDatabase(context, GlobalScope).locationDao().insert(GeofenceData(0, name, "$LAT", "$LNG"))
    }

    private fun reminder(title: String) = ReminderItem(0, title, "9:00", "1/2/2030", "1/2/2030", "1/2/2030",
        ReminderItem.AlertSoundType.NOTIFICATION, "", "", ReminderItem.RepeatMode.NEVER, "none", "", null, null, emptyList())

    private fun places() = runBlocking { ReminderRoomDatabase.getDatabase(context, GlobalScope).locationDao().getAllLocations() }

    /** Taps the location tile and waits for the picker to list [rows] places. */
    private fun openPicker(activity: NewReminderActivity, rows: Int): AlertDialog {
        activity.findViewById<MaterialTextView>(R.id.materialTextViewLocation).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        val list = dialog.findViewById<RecyclerView>(R.id.recycler_view_locations)
        waitUntil("$rows places listed") { list.adapter?.itemCount == rows && list.childCount == rows }
        return dialog
    }

    private fun row(dialog: AlertDialog, position: Int) =
        dialog.findViewById<RecyclerView>(R.id.recycler_view_locations).findViewHolderForAdapterPosition(position) as LocationAdapter.ViewHolder

    /** The next service the app started of this type, run as Android would until it stops itself. */
    private fun <T : Service> runStarted(type: Class<T>): Intent {
        var intent: Intent
        idle()
        do {
            intent = shadowOf(context).nextStartedService ?: throw AssertionError("${type.simpleName} not started")
        } while (intent.component?.className != type.name)
        run(type, intent)
        return intent
    }

    private fun <T : Service> run(type: Class<T>, intent: Intent) {
        val service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get()
        waitUntil("${type.simpleName} done") { shadowOf(service).isStoppedBySelf }
    }

    private fun saveWithPlace(title: String, locationId: Long, arriving: Boolean, repeating: String = "NEVER"): Long {
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 1) }.time
        run(ReminderService::class.java, Intent(context, ReminderService::class.java)
            .putExtra("serviceCommand", "save").putExtra("title", title).putExtra("reminderType", "NOTIFICATION")
            .putExtra("repeating", repeating).putExtra("timeString", "9:00")
            .putExtra("dateString", SimpleDateFormat("M/d/yyyy").format(tomorrow)).putExtra("uri", "textToSpeech")
            .putExtra("soundTitle", "").putExtra("locationId", locationId).putExtra("arriving", arriving))
        return reminders().single { it.title == title }.id
    }

    /**
     * Reports the device [metres] north of the place; returns the geofence broadcasts that sends,
     * which Robolectric also hands to the manifest's GeofenceBroadcastReceiver.
     */
    private fun moveTo(metres: Double): List<Intent> {
        shadowOf(context).clearBroadcastIntents()
        GeofencingClient.reportPositionForTest(context, LAT + metres / 111_250, LNG)
        idle()
        return shadowOf(context).broadcastIntents.filter { it.component?.className == GeofenceBroadcastReceiver::class.java.name }
    }

    /** From 2 km away onto the place: the reminder ids whose fences fire. */
    private fun arrive(): List<Long> {
        moveTo(2000.0)
        return moveTo(0.0).flatMap { ids(it) }
    }

    private fun ids(event: Intent) = GeofencingEvent.fromIntent(event).triggeringGeofences.map { it.requestId.toLong() }

    /** The reminder ids that GeofenceBroadcastReceiver (reached through the manifest) sent ReminderService. */
    private fun geofenceCommand(): List<Long> {
        val intent = runStarted(ReminderService::class.java)
        assertEquals("geofence", intent.getStringExtra("serviceCommand"))
        return intent.getLongArrayExtra("idListGeofence")!!.toList()
    }

    private fun alarmFor(receiver: Class<*>, reminderId: Long? = null): ScheduledAlarm? = alarms.lastOrNull {
        val intent = shadowOf(it.operation).savedIntent
        intent.component?.className == receiver.name && (reminderId == null || intent.getLongExtra("reminderId", 0) == reminderId)
    }

    @Test
    fun pickerListsSavedPlacesAndTapPicksOneLeaving() {
        place("Home")
        val work = place("Work")
        val activity = editor()
        val dialog = openPicker(activity, 2)
        assertEquals("Work", row(dialog, 1).nameText.text.toString())

        dialog.findViewById<Chip>(R.id.leavingChipRecyclerView).performClick()
        assertFalse(dialog.findViewById<Chip>(R.id.arrivingChipRecyclerView).isChecked)
        row(dialog, 1).cardView.performClick()

        assertEquals("Location: Leaving Work", activity.locationTextView.text.toString())
        assertEquals(work, activity.locationId)
        assertEquals(false, activity.isArriving)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun afterAFirstSaveTheTileAsksForBackgroundLocationAndOpensThePicker() {
        place("Home")
        prefs.edit().putInt("savesAndUpdates", 3).commit()
        val activity = editor()
        shadowOf(context).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        openPicker(activity, 1)
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION) to 3, asked.requestedPermissions.toList() to asked.requestCode)
    }

    @Test
    fun deletingAPlaceAfterConfirmationUnlinksItsRemindersAndRemovesTheirFences() {
        val home = place("Home")
        val id = saveWithPlace("Water plants", home, true)
        val activity = editor()
        row(openPicker(activity, 1), 0).cardView.performClick()
        row(openPicker(activity, 1), 0).deleteButton.performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        runStarted(ReminderService::class.java)

        assertTrue(places().isEmpty())
        val reminder = reminders().single { it.id == id }
        assertNull(reminder.locationId)
        assertNull(reminder.arriving)
        assertTrue(arrive().isEmpty())
        assertEquals("Location: None", activity.locationTextView.text.toString())
    }

    @Test
    fun addButtonSearchesPicksAPredictionAndSavesThePlace() {
        val places = Places.createClient(context)
        for (i in 1..6) places.addPlaceForTest("id$i", "Cafe $i", LatLng(48.0 + i, 2.0))
        val activity = editor()
        val picker = openPicker(activity, 0)
        picker.findViewById<FloatingActionButton>(R.id.location_fab).performClick()
        val add = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        waitUntil("map ready") { activity.map.getMarkersForTest().isNotEmpty() }
        assertEquals(listOf(LAT, LNG), activity.map.getMarkersForTest().last().position.let { listOf(it.latitude, it.longitude) })

        add.findViewById<EditText>(R.id.locationSearchEditText).setText("cafe")
        val slots = listOf(R.id.firstPrediction, R.id.secondPrediction, R.id.thirdPrediction, R.id.fourthPrediction, R.id.fifthPrediction)
            .map { add.findViewById<MaterialTextView>(it) }
        waitUntil("predictions") { slots.last().text.isNotEmpty() }
        assertEquals((1..5).map { "Cafe $it" }, slots.map { it.text.toString() })

        slots[1].performClick()
        waitUntil("place fetched") { add.findViewById<EditText>(R.id.latitudeEditText).text.toString() == "50.0" }
        assertEquals("2.0", add.findViewById<EditText>(R.id.longitudeEditText).text.toString())
        assertEquals(listOf(50.0, 2.0), activity.map.getMarkersForTest().last().position.let { listOf(it.latitude, it.longitude) })

        add.findViewById<MaterialButton>(R.id.saveLocationButton).performClick()
        waitUntil("row saved") { places().size == 1 }
        assertEquals(listOf("Cafe 2", "50.0", "2.0"), places().single().let { listOf(it.name, it.latitude, it.longitude) })
        waitUntil("picker reopened") { ShadowAlertDialog.getLatestAlertDialog().let { it !== add && it !== picker } }
        val reopened = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        val list = reopened.findViewById<RecyclerView>(R.id.recycler_view_locations)
        waitUntil("list shows it") { list.childCount == 1 }
        assertEquals("Cafe 2", row(reopened, 0).nameText.text.toString())
    }

    @Test
    fun savingAReminderWithAPlaceRegistersItsFenceWhichFiresTheAlarmAtOnce() {
        place("Office")
        val activity = editor()
        activity.reminderTitleView.setText("Call Bob")
        row(openPicker(activity, 1), 0).cardView.performClick()
        assertEquals("Location: Arriving at Office", activity.locationTextView.text.toString())
        shadowOf(activity).clickMenuItem(R.id.action_save)
        runStarted(ReminderService::class.java)
        val id = reminders().single().id

        moveTo(2000.0)
        val crossed = System.currentTimeMillis()
        val events = moveTo(0.0)
        assertEquals(listOf(id), events.flatMap { ids(it) })
        assertEquals(listOf(id), geofenceCommand())
        val alarm = alarmFor(ReminderBroadcast::class.java, id)!!
        assertTrue(alarm.triggerAtTime in crossed - 1..System.currentTimeMillis())
        assertEquals("Call Bob", shadowOf(alarm.operation).savedIntent.getStringExtra("title"))
    }

    @Test
    fun repeatingLocationReminderGetsItsFenceBackOnItsNextDay() {
        val id = saveWithPlace("Gym", place("Gym"), true, "DAILY")
        ReminderBroadcast().onReceive(context, shadowOf(alarmFor(ReminderBroadcast::class.java, id)!!.operation).savedIntent)
        assertEquals("repeat", runStarted(ReminderService::class.java).getStringExtra("serviceCommand"))
        waitUntil("delayed fence alarm") { alarmFor(GeofenceDelayedBroadcast::class.java) != null }
        assertTrue(arrive().isEmpty())

        val delayed = alarmFor(GeofenceDelayedBroadcast::class.java)!!
        val inTwoDays = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 2) }.time
        val nextDay = SimpleDateFormat("M/d/yyyy").run { parse(format(inTwoDays)) }
        assertEquals(nextDay, Date(delayed.triggerAtTime))
        GeofenceDelayedBroadcast().onReceive(context, shadowOf(delayed.operation).savedIntent)
        assertEquals("singleGeofence", runStarted(ReminderService::class.java).getStringExtra("serviceCommand"))
        assertEquals(listOf(id), arrive())
    }

    @Test
    fun afterARebootEveryLocationReminderGetsItsFenceAgain() {
        val gym = place("Gym")
        val ids = listOf("Swim", "Stretch").map { title ->
            runBlocking { repository.insert(reminder(title).apply { locationId = gym; arriving = true }) }
        }
        runBlocking { repository.insert(reminder("No place")) }
        BootReceiver().onReceive(context, Intent(Intent.ACTION_BOOT_COMPLETED))
        Robolectric.buildActivity(MainActivity::class.java).setup()
        runStarted(ReinstateLocationRemindersService::class.java)
        assertEquals(ids, arrive().sorted())
    }

    @Test
    fun enterAndExitFireOnlyTheirOwnFencesAt350Metres() {
        val shop = place("Shop")
        val arriving = saveWithPlace("Buy bread", shop, true)
        val leaving = saveWithPlace("Lock car", shop, false)
        moveTo(367.0)
        assertEquals(listOf(arriving), moveTo(334.0).flatMap { ids(it) })
        assertEquals(listOf(leaving), moveTo(367.0).flatMap { ids(it) })
    }

    @Test
    fun deletingAPlaceWithoutRemindersKeepsTheOtherPlacesFences() {
        val home = place("Home")
        val id = saveWithPlace("Feed cat", home, true)
        val empty = place("Empty")
        run(ReminderService::class.java, Intent(context, ReminderService::class.java)
            .putExtra("serviceCommand", "deleteLocation").putExtra("locationId", empty))
        assertEquals(listOf(home), places().map { it.id })
        assertEquals(home, reminders().single().locationId)
        assertEquals(listOf(id), arrive())
    }

    @Test
    fun pingKeepsOnePositionAndSetsTheHourlyAlarm() {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        GpsUpdateReceiver().onReceive(context, Intent(Intent.ACTION_SCREEN_ON))
        runStarted(PingLocationService::class.java)
        val locations = shadowOf(context.getSystemService(LocationManager::class.java))
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 48.85; longitude = 2.35 })
        waitUntil("position kept") { prefs.getString("userLatitude", "0") == "48.85" }
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.7; longitude = 2.35 })
        idle()
        assertEquals("48.85", prefs.getString("userLatitude", "0"))
        assertEquals("2.35", prefs.getString("userLongitude", "0"))

        val alarm = alarmFor(HourlyGpsRequestBroadcast::class.java)!!
        assertEquals(0, Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }[Calendar.MINUTE])
        assertTrue(alarm.triggerAtTime - System.currentTimeMillis() in 1..3_600_000)
    }

    @Test
    fun withLocationSwitchedOffThePingStillSetsTheHourlyAlarm() {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = shadowOf(context.getSystemService(LocationManager::class.java))
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.FUSED_PROVIDER, LocationManager.PASSIVE_PROVIDER))
            locations.setProviderEnabled(provider, false)
        run(PingLocationService::class.java, Intent(context, PingLocationService::class.java))
        assertTrue(alarmFor(HourlyGpsRequestBroadcast::class.java) != null)
    }

    @Test
    fun hourlyAlarmStartsThePingAgain() {
        run(PingLocationService::class.java, Intent(context, PingLocationService::class.java))
        HourlyGpsRequestBroadcast().onReceive(context, shadowOf(alarmFor(HourlyGpsRequestBroadcast::class.java)!!.operation).savedIntent)
        runStarted(PingLocationService::class.java)
        assertEquals(1, alarms.count { shadowOf(it.operation).savedIntent.component?.className == HourlyGpsRequestBroadcast::class.java.name })
    }

    companion object {
        const val LAT = 51.5
        const val LNG = -0.12
    }
}
