package com.solbetro.customtodoremindernotificationandalarm

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import android.provider.Settings
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.android.material.navigation.NavigationView
import com.solbetro.customtodoremindernotificationandalarm.ui.home.HomeFragment
import com.solbetro.customtodoremindernotificationandalarm.ui.settings.SettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar

/** The drawer's Settings screen: each row shows the stored value and each chooser stores a new one. */
class SettingsTest : AppTest() {

    private lateinit var main: ActivityController<MainActivity>
    private val activity get() = main.get()
    private val prefs get() = context.getSharedPreferences("PreferenceFile", Context.MODE_PRIVATE)

    /** Starts the app and opens Settings from the drawer, as a user does; [atHome] sees the home screen first. */
    private fun openSettings(atHome: (HomeFragment) -> Unit = {}) {
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val navHost = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        atHome(navHost.childFragmentManager.primaryNavigationFragment as HomeFragment)
        activity.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_settings, 0)
        waitUntil("settings screen") { activity.findViewById<View>(R.id.themeTextView) != null }
        shadowOf(context).clearNextStartedActivities()
    }

    private fun row(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun clickRow(id: Int) = click(activity.findViewById(id))

    private fun latestDialog() = ShadowAlertDialog.getLatestAlertDialog()

    /** Opens a chooser row and picks the option card [optionId] in its dialog. */
    private fun choose(rowId: Int, optionId: Int) {
        clickRow(rowId)
        click(latestDialog().findViewById(optionId))
    }

    @Test
    fun themeChooserStoresAppliesAndShowsEachTheme() {
        openSettings()
        assertEquals("Theme: Match system", row(R.id.themeTextView))
        for ((card, stored, mode, shown) in listOf(
            listOf(R.id.darkCard, "dark", AppCompatDelegate.MODE_NIGHT_YES, "Dark"),
            listOf(R.id.lightCard, "light", AppCompatDelegate.MODE_NIGHT_NO, "Light"),
            listOf(R.id.matchSystemCard, "system", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, "Match system"))) {
            choose(R.id.themeCardView, card as Int)
            assertEquals(stored, prefs.getString("theme", null))
            assertEquals(mode, AppCompatDelegate.getDefaultNightMode())
            assertEquals("Theme: $shown", row(R.id.themeTextView))
        }
        // Home, recreated with the new theme, shows its list again
        activity.onBackPressed()
        idle()
        assertNotNull(activity.findViewById<RecyclerView>(R.id.recyclerview).adapter)
    }

    @Test
    fun dateFormatChooserStoresEachOfTheNinePatterns() {
        openSettings()
        assertEquals("Date format: DD/MM/YYYY", row(R.id.dateFormatTextView))
        val cards = listOf(R.id.ddmmyyyyDashCard, R.id.ddmmyyyyCard, R.id.ddmonyyyyCard, R.id.mmddyyyyDashCard,
            R.id.mmddyyyyCard, R.id.monddyyyyCard, R.id.yyyymmddDashCard, R.id.yyyymmddCard, R.id.yyyymonddCard)
        for ((card, pattern) in cards.zip(DISPLAYED.keys)) {
            choose(R.id.dateFormatCardView, card)
            assertEquals(pattern, prefs.getString("dateFormat", null))
            assertEquals("Date format: ${DISPLAYED[pattern]}", row(R.id.dateFormatTextView))
            assertFalse(latestDialog().isShowing)
        }
    }

    @Test
    fun timeFormatChooserStores24And12Hour() {
        openSettings()
        assertEquals("Time format: 12 hour", row(R.id.timeFormatTextView))
        choose(R.id.timeFormatCardView, R.id.twentyFourHourCard)
        assertTrue(prefs.getBoolean("timeFormat24", false))
        assertEquals("Time format: 24 hour", row(R.id.timeFormatTextView))
        choose(R.id.timeFormatCardView, R.id.twelveHourCard)
        assertFalse(prefs.getBoolean("timeFormat24", true))
        assertEquals("Time format: 12 hour", row(R.id.timeFormatTextView))
    }

    /** Picks [minutes] in the snooze length dialog and presses OK. */
    private fun pickSnoozeLength(minutes: Int) {
        clickRow(R.id.snoozeLengthCardView)
        val dialog = latestDialog()
        (shadowOf(dialog).view as NumberPicker).value = minutes
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE))
    }

    @Test
    fun snoozeLengthPickerStoresTheMinutes() {
        openSettings()
        assertEquals("Snooze length: 10 minutes", row(R.id.snoozeLengthTextView))
        pickSnoozeLength(25)
        assertEquals(25, prefs.getInt("snoozeLength", 0))
        assertEquals("Snooze length: 25 minutes", row(R.id.snoozeLengthTextView))
    }

    @Test
    fun oneMinuteIsShownSingularWhenPickedAndWhenReopened() {
        openSettings()
        pickSnoozeLength(1)
        assertEquals("Snooze length: 1 minute", row(R.id.snoozeLengthTextView))
        openSettings()
        assertEquals("Snooze length: 1 minute", row(R.id.snoozeLengthTextView))
    }

    @Test
    fun vibrateSwitchStoresAndShowsOnAndOff() {
        openSettings()
        assertEquals("Vibrate: Off", row(R.id.vibrateLengthTextView))
        clickRow(R.id.vibrateSwitch)
        assertTrue(prefs.getBoolean("vibrate", false))
        assertEquals("Vibrate: On", row(R.id.vibrateLengthTextView))
        clickRow(R.id.vibrateSwitch)
        assertFalse(prefs.getBoolean("vibrate", true))
        assertEquals("Vibrate: Off", row(R.id.vibrateLengthTextView))
    }

    @Test
    fun batteryRowRequestsTheExemptionOrSaysAlreadyAccepted() {
        openSettings()
        clickRow(R.id.batteryCardView)
        val request = shadowOf(context).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.action)
        assertEquals("package:${context.packageName}", request.dataString)

        val power = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        shadowOf(power).setIgnoringBatteryOptimizations(context.packageName, true)
        clickRow(R.id.batteryCardView)
        assertNull(shadowOf(context).nextStartedActivity)
        assertEquals(context.getString(R.string.battery_permission_accepted), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun batteryInfoButtonExplainsTheOptimisation() {
        openSettings()
        clickRow(R.id.batteryInfoButton)
        assertEquals(context.getString(R.string.battery_info_title), shadowOf(latestDialog()).title)
        assertEquals(context.getString(R.string.battery_info_body), shadowOf(latestDialog()).message)
    }

    @Test
    fun storageRowSaysDeniedOrAlreadyAllowed() {
        openSettings()
        clickRow(R.id.storageCardView)
        assertEquals(context.getString(R.string.external_storage_permission_body_fail), shadowOf(latestDialog()).message)

        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        clickRow(R.id.storageCardView)
        assertEquals(context.getString(R.string.external_storage_permission_accepted), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun storageInfoButtonExplainsThePermission() {
        openSettings()
        clickRow(R.id.storageInfoButton)
        assertEquals(context.getString(R.string.external_storage_permission_title), shadowOf(latestDialog()).title)
        assertEquals(context.getString(R.string.external_storage_permission_body), shadowOf(latestDialog()).message)
    }

    @Test
    fun visitUsOpensTheSite() {
        openSettings()
        clickRow(R.id.visitUsCardView)
        val intent = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://www.app-site.example/", intent.dataString)
    }

    @Test
    fun euConsentCardShowsOnlyInTheEeaWhileAdsAreOn() {
        openSettings()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.euConsentCard).visibility)
        ConsentInformation.getInstance(context).setInEeaForTest(true)
        openSettings()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.euConsentCard).visibility)
        prefs.edit().putBoolean("showAds", false).commit()
        openSettings()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.euConsentCard).visibility)
    }

    /** In the EEA, taps the consent card and confirms; returns the `eu_consent` dialog that asks again. */
    private fun reaskConsent(): AlertDialog {
        clickRow(R.id.euConsentCard)
        assertEquals(context.getString(R.string.change_consent_alert_title), shadowOf(latestDialog()).title)
        click(latestDialog().getButton(AlertDialog.BUTTON_POSITIVE))
        val dialog = latestDialog()
        assertTrue(dialog.isShowing)
        return dialog
    }

    private fun consent() = ConsentInformation.getInstance(context).consentStatus

    @Test
    fun euConsentDialogButtonsStoreTheChoice() {
        ConsentInformation.getInstance(context).setInEeaForTest(true)
        openSettings()
        var dialog = reaskConsent()
        click(dialog.findViewById(R.id.btn_eu_consent_yes))
        assertEquals(ConsentStatus.PERSONALIZED, consent())
        assertFalse(dialog.isShowing)
        assertEquals(context.getString(R.string.thank_you), ShadowToast.getTextOfLatestToast())

        dialog = reaskConsent()
        click(dialog.findViewById(R.id.btn_eu_consent_no))
        assertEquals(ConsentStatus.NON_PERSONALIZED, consent())
        assertFalse(dialog.isShowing)
    }

    @Test
    fun euConsentDialogOpensThePrivacyLinks() {
        ConsentInformation.getInstance(context).setInEeaForTest(true)
        openSettings()
        click(reaskConsent().findViewById(R.id.tv_eu_learn_more))
        val policies = latestDialog()
        assertEquals(context.getString(R.string.privacy_policy), shadowOf(policies).title)
        val links = textViews(shadowOf(policies).view).flatMap { view ->
            ((view.text as? Spanned)?.getSpans(0, view.text.length, URLSpan::class.java) ?: emptyArray()).map { view to it }
        }
        assertEquals(listOf("https://app-vendor.example/privacy-policy/", "https://policies.google.com/technologies/partner-sites"),
            links.map { it.second.url })
        for ((view, link) in links) {
            link.onClick(view)
            assertEquals(link.url, shadowOf(context).nextStartedActivity.dataString)
        }
    }

    @Test
    fun euConsentDialogStartsTheRemoveAdsPurchase() {
        ConsentInformation.getInstance(context).setInEeaForTest(true)
        // The store stand-in ends every purchase flow cancelled; a client of our own hears that it ran.
        val results = mutableListOf<Int>()
        openSettings { home ->
            val field = HomeFragment::class.java.getDeclaredField("billingClient").apply { isAccessible = true }
            field.set(home, BillingClient.newBuilder(context).setListener { result, _ -> results += result.responseCode }.build())
        }
        val dialog = reaskConsent()
        click(dialog.findViewById(R.id.btn_eu_consent_remove_ads))
        assertFalse(dialog.isShowing)
        assertEquals(listOf(BillingClient.BillingResponseCode.USER_CANCELED), results)
    }

    @Test
    fun toDisplayDateFormatNamesEachPatternAndDefaultsUnknownOnes() {
        val fragment = SettingsFragment()
        for ((pattern, shown) in DISPLAYED) assertEquals(shown, fragment.toDisplayDateFormat(pattern))
        assertEquals("DD/MM/YYYY", fragment.toDisplayDateFormat("null"))
        assertEquals("DD/MM/YYYY", fragment.toDisplayDateFormat("dd.MM.yy"))
    }

    @Test
    fun dateFormatChosenInSettingsIsTheOneNewReminderShows() {
        openSettings()
        choose(R.id.dateFormatCardView, R.id.yyyymmddDashCard)
        val before = Calendar.getInstance()
        val editor = Robolectric.buildActivity(NewReminderActivity::class.java).setup().get()
        waitUntil("editor") { true }
        // A new reminder starts at the next half hour, so its date is today's or, near midnight, tomorrow's.
        val shown = editor.findViewById<TextView>(R.id.materialTextViewDate).text.toString().substringAfter(' ')
        val format = SimpleDateFormat("yyyy-M-d")
        val soon = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, 1) }
        assertTrue(shown, shown == format.format(before.time) || shown == format.format(soon.time))
    }

    companion object {
        /** The nine stored patterns, in the date dialog's order, and what the row shows for each. */
        val DISPLAYED = linkedMapOf(
            "d-M-yyyy" to "DD-MM-YYYY", "d/M/yyyy" to "DD/MM/YYYY", "d/MMM/yyyy" to "DD/Mon/YYYY",
            "M-d-yyyy" to "MM-DD-YYYY", "M/d/yyyy" to "MM/DD/YYYY", "MMM/d/yyyy" to "Mon/DD/YYYY",
            "yyyy-M-d" to "YYYY-MM-DD", "yyyy/M/d" to "YYYY/MM/DD", "yyyy/MMM/d" to "YYYY/Mon/DD")
    }
}
