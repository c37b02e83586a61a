package com.solbetro.customtodoremindernotificationandalarm

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.provider.Settings
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.reminder.ReminderItem
import app.reminder.ReminderItem.AlertSoundType
import app.reminder.ReminderItem.RepeatMode
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.android.material.navigation.NavigationView
import com.google.ads.consent.ConsentInformation
import com.google.android.gms.ads.InterstitialAd
import com.solbetro.customtodoremindernotificationandalarm.ui.home.HomeFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Issue 8: MainActivity's first start and drawer, the reboot and notification entries, rate-us,
 * share, the privacy policy, ads and the remove-ads purchase; then the rate-us and purchase rules.
 */
class MainActivityTest : AppTest() {

    private val prefs get() = context.getSharedPreferences("PreferenceFile", Context.MODE_PRIVATE)

    private fun daysAgo(days: Int): String =
        SimpleDateFormat("M/d/yyyy").format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -days) }.time)

    /** A user past the 15-day ad grace who has seen the share prompt: the banner's turn. */
    private fun graceOver() = prefs.edit().putString("adGraceStartDate", daysAgo(20)).putBoolean("adShareShown", true).commit()

    private fun start(intent: Intent? = null): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { idle() }

    private fun home(main: MainActivity) = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment as HomeFragment

    private fun adView(main: MainActivity) = main.findViewById<View>(R.id.adView)

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun reminder(title: String) = runBlocking {
        repository.insert(ReminderItem(0, title, "9:00", "1/2/2030", "1/2/2030", "1/2/2030", AlertSoundType.NOTIFICATION,
            "textToSpeech", "Speech", RepeatMode.NEVER, "none", "", null, null, emptyList()))
    }

    @Test
    fun firstStartSeedsDefaultsCreatesChannelsAndExplainsBeforeAsking() {
        val main = start().get()
        val today = daysAgo(0)
        assertEquals(mapOf("snoozeLength" to 10, "vibrate" to false, "dateFormat" to "d/M/yyyy", "timeFormat24" to false,
            "showAds" to true, "purchaseToken" to "", "showReview" to true, "showReviewValue" to 10, "theme" to "system",
            "adGraceStartShown" to false, "adGraceStartDate" to today, "lastKnownAppVersion" to main.getVersionCode(),
            "adShareShown" to false, "userLatitude" to "0", "userLongitude" to "0", "rebootOccurred" to false,
            "savesAndUpdates" to 0, "version_code" to 20), prefs.all)

        val channels = context.getSystemService(NotificationManager::class.java)
        assertEquals(listOf("Notifications", "Alarms"), listOf("1", "2").map { channels.getNotificationChannel(it).name })
        assertEquals(listOf(NotificationManager.IMPORTANCE_HIGH, NotificationManager.IMPORTANCE_HIGH),
            listOf("1", "2").map { channels.getNotificationChannel(it).importance })
        assertTrue(channels.getNotificationChannel("2").canBypassDnd())

        val explained = ShadowDialog.getShownDialogs().map { it as AlertDialog }
        assertEquals(listOf(R.string.battery_info_title, R.string.external_storage_permission_title, R.string.gps_permission_title)
            .map { context.getString(it) }, explained.map { shadowOf(it).title.toString() })
        assertEquals(View.GONE, adView(main).visibility)
        // Each OK closes its explanation, and only then does the app ask.
        fun asksBattery() = generateSequence { shadowOf(context).nextStartedActivity }
            .any { it.action == Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS && it.dataString == "package:${context.packageName}" }
        click(explained[2].getButton(BUTTON_POSITIVE))
        assertEquals(2 to listOf(Manifest.permission.ACCESS_FINE_LOCATION),
            shadowOf(main).lastRequestedPermission.let { it.requestCode to it.requestedPermissions.toList() })
        click(explained[1].getButton(BUTTON_POSITIVE))
        assertEquals(1 to listOf(Manifest.permission.READ_EXTERNAL_STORAGE),
            shadowOf(main).lastRequestedPermission.let { it.requestCode to it.requestedPermissions.toList() })
        assertFalse(asksBattery())
        click(explained[0].getButton(BUTTON_POSITIVE))
        assertTrue(asksBattery())
    }

    @Test
    fun drawerOpensSettingsAndHomeWithSearchOnlyOnHome() {
        val main = start().get()
        val navController = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        val drawer = main.findViewById<NavigationView>(R.id.nav_view).menu
        fun searchShown() = main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search).isVisible
        assertTrue(searchShown())
        for ((destination, search) in listOf(R.id.nav_settings to false, R.id.nav_home to true)) {
            drawer.performIdentifierAction(destination, 0)
            idle()
            assertEquals(destination, navController.currentDestination!!.id)
            assertEquals(search, searchShown())
        }
        waitUntil("home list") { main.findViewById<RecyclerView>(R.id.recyclerview)?.adapter != null }
    }

    @Test
    fun rebootFlagStartsTheLocationReinstateOnceOnTheNextOpen() {
        prefs.edit().putBoolean("rebootOccurred", true).commit()
        val main = start()
        fun reinstates() = generateSequence { shadowOf(context).nextStartedService }
            .count { it.component?.className == ReinstateLocationRemindersService::class.java.name }
        assertEquals(1, reinstates())
        assertFalse(prefs.getBoolean("rebootOccurred", true))
        main.pause().resume()
        assertEquals(0, reinstates())
    }

    @Test
    fun notificationTappedWhileTheAppIsOpenOpensItsReminderOnce() {
        val id = reminder("Feed the cat")
        val main = start()
        // ReminderBroadcast's tap intent reaches the open MainActivity through onNewIntent (SINGLE_TOP).
        main.pause().newIntent(Intent(context, MainActivity::class.java).putExtra("fireNewReminderActivity", true)
            .putExtra("isEdit", true).putExtra("reminderId", id)).resume()
        val opened = shadowOf(main.get()).nextStartedActivityForResult
        assertEquals(NewReminderActivity::class.java.name to 2, opened.intent.component!!.className to opened.requestCode)
        val editor = Robolectric.buildActivity(NewReminderActivity::class.java, opened.intent).setup().get()
        waitUntil("reminder loaded") { editor.findViewById<EditText>(R.id.edit_word).text.toString() == "Feed the cat" }
        main.pause().resume()
        assertFalse(generateSequence { shadowOf(main.get()).nextStartedActivityForResult }
            .any { it.intent.component?.className == NewReminderActivity::class.java.name })
    }

    @Test
    fun rateUsAfterAnUpdateLaterMovesTheThresholdNoAndOkStopItAndOkOpensTheStore() {
        reminder("Water plants")
        val main = start().get()
        prefs.edit().putInt("savesAndUpdates", 11).commit()
        val list = main.findViewById<RecyclerView>(R.id.recyclerview)
        waitUntil("the row") { list.adapter?.itemCount == 1 }
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        click(list.findViewHolderForAdapterPosition(0)!!.itemView)
        val opened = shadowOf(main).nextStartedActivityForResult
        val editor = Robolectric.buildActivity(NewReminderActivity::class.java, opened.intent).setup().get()
        waitUntil("reminder loaded") { editor.findViewById<EditText>(R.id.edit_word).text.toString() == "Water plants" }
        shadowOf(editor).clickMenuItem(R.id.action_save)
        assertTrue(editor.isFinishing)
        assertEquals(12, prefs.getInt("savesAndUpdates", 0))

        fun update(): AlertDialog? {
            val shown = ShadowDialog.getShownDialogs().size
            shadowOf(main).receiveResult(opened.intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
            idle()
            return if (ShadowDialog.getShownDialogs().size > shown) latestDialog() else null
        }
        click(update()!!.findViewById(R.id.laterButton))
        assertEquals(27, prefs.getInt("showReviewValue", 0))
        assertFalse(latestDialog().isShowing)

        prefs.edit().putInt("savesAndUpdates", 33).commit()
        click(update()!!.findViewById(R.id.noButton))
        assertFalse(prefs.getBoolean("showReview", true))
        assertEquals(null, update())

        prefs.edit().putBoolean("showReview", true).commit()
        shadowOf(context).clearNextStartedActivities()
        click(update()!!.findViewById(R.id.okButton))
        assertEquals("market://details?id=com.solbetro.customtodoremindernotificationandalarm", shadowOf(context).nextStartedActivity.dataString)
        assertFalse(prefs.getBoolean("showReview", true))
        assertEquals(null, update())
    }

    @Test
    fun drawerShareButtonSharesTheApp() {
        val main = start().get()
        shadowOf(context).clearNextStartedActivities()
        click(main.findViewById(R.id.shareButton))
        val chooser = shadowOf(context).nextStartedActivity
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(listOf(Intent.ACTION_CHOOSER, Intent.ACTION_SEND, context.getString(R.string.share_text)),
            listOf(chooser.action, share.action, share.getStringExtra(Intent.EXTRA_TEXT)))
        assertTrue(prefs.getBoolean("adShareShown", false))
    }

    @Test
    fun sharePromptComesOnceTheFifteenDayGraceIsOver() {
        prefs.edit().putString("adGraceStartDate", daysAgo(14)).commit()
        val shown = ShadowDialog.getShownDialogs().size
        start()
        assertEquals(shown + 3, ShadowDialog.getShownDialogs().size)

        prefs.edit().putString("adGraceStartDate", daysAgo(15)).commit()
        val main = start().get()
        val prompt = latestDialog()
        assertEquals(context.getString(R.string.share_pop_up_title), shadowOf(prompt).title.toString())
        shadowOf(context).clearNextStartedActivities()
        click(prompt.getButton(BUTTON_POSITIVE))
        val share = shadowOf(context).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(context.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT))
        assertTrue(prefs.getBoolean("adShareShown", false))
        assertFalse(prompt.isShowing)
        assertEquals(View.GONE, adView(main).visibility)
    }

    @Test
    fun drawerPrivacyPolicyListsTheAppAndEachAdProvider() {
        val main = start().get()
        click(main.findViewById(R.id.privacyPolicyButton))
        val policy = latestDialog()
        assertEquals(context.getString(R.string.privacy_policy), shadowOf(policy).title.toString())
        val links = textViews(shadowOf(policy).view).flatMap { view ->
            ((view.text as? Spanned)?.getSpans(0, view.text.length, URLSpan::class.java) ?: emptyArray()).map { view.text.toString() to it.url }
        }
        val providers = ConsentInformation.getInstance(context).adProviders.map { it.name to it.privacyPolicyUrlString }
        assertEquals(listOf(context.getString(R.string.app_name) to "https://app-vendor.example/privacy-policy/") + providers, links)
    }

    @Test
    fun bannerLoadsAfterTheConsentUpdateOnceTheGraceIsOver() {
        graceOver()
        val main = Robolectric.buildActivity(MainActivity::class.java).create().start()
        assertEquals(View.GONE, adView(main.get()).visibility)
        main.resume().visible()
        idle()
        assertEquals(View.VISIBLE, adView(main.get()).visibility)
    }

    @Test
    fun editorsInterstitialRuleRequestsAnAdOnEveryFifthSaveAfterTheGrace() {
        graceOver()
        val main = start().get()
        prefs.edit().putInt("savesAndUpdates", 15).commit()
        shadowOf(context).clearNextStartedActivities()
        click(main.findViewById(R.id.fab))
        val editor = Robolectric.buildActivity(NewReminderActivity::class.java, shadowOf(context).nextStartedActivity).setup().get()
        val ad = NewReminderActivity::class.java.getDeclaredField("mInterstitialAd").apply { isAccessible = true }.get(editor) as InterstitialAd
        assertEquals("ca-app-pub-3940256099942544/1033173712", ad.adUnitId)
        editor.findViewById<EditText>(R.id.edit_word).setText("Pay rent")
        shadowOf(editor).clickMenuItem(R.id.action_save)
        assertTrue(editor.isFinishing)
        assertEquals(16, prefs.getInt("savesAndUpdates", 0))
    }

    @Test
    fun removeAdsButtonStartsTheRemoveadsPurchaseAndOnlyAPaidOneHidesTheAds() {
        graceOver()
        val main = start().get()
        val home = home(main)
        val removeAds = main.findViewById<View>(R.id.removeAdsButton)
        waitUntil("remove-ads product details") { removeAds.isEnabled }
        assertEquals(View.VISIBLE, removeAds.visibility)
        // A client of our own in the fragment's place hears how the flow ended, then hands it on.
        val ended = mutableListOf<Int>()
        HomeFragment::class.java.getDeclaredField("billingClient").apply { isAccessible = true }
            .set(home, BillingClient.newBuilder(context).setListener { result, purchases ->
                ended += result.responseCode
                home.onPurchasesUpdated(result, purchases)
            }.build())
        click(removeAds)
        assertEquals(listOf(BillingClient.BillingResponseCode.USER_CANCELED), ended)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, true, ""),
            listOf(adView(main).visibility, removeAds.visibility, prefs.getBoolean("showAds", false), prefs.getString("purchaseToken", null)))

        val paid = Purchase("removeads", "token-1", Purchase.PurchaseState.PURCHASED, false)
        BillingClient.purchaseForTest(context, paid)
        idle()
        assertEquals(listOf(View.GONE, View.GONE, false, "token-1", true),
            listOf(adView(main).visibility, removeAds.visibility, prefs.getBoolean("showAds", true), prefs.getString("purchaseToken", null), paid.isAcknowledged))
    }

    @Test
    fun rateUsShowsOnlyForAnUpdateAboveTheThresholdDivisibleByThreeNotFive() {
        val main = start().get()
        // savesAndUpdates, showReviewValue, showReview, result code -> the rate_us dialog shows
        val cases = listOf(
            listOf(12, 10, true, Activity.RESULT_OK) to true,
            listOf(9, 8, true, Activity.RESULT_OK) to true,
            listOf(10, 10, true, Activity.RESULT_OK) to false,
            listOf(12, 12, true, Activity.RESULT_OK) to false,
            listOf(9, 10, true, Activity.RESULT_OK) to false,
            listOf(13, 10, true, Activity.RESULT_OK) to false,
            listOf(15, 10, true, Activity.RESULT_OK) to false,
            listOf(30, 27, true, Activity.RESULT_OK) to false,
            listOf(33, 27, true, Activity.RESULT_OK) to true,
            listOf(12, 10, false, Activity.RESULT_OK) to false,
            listOf(12, 10, true, Activity.RESULT_CANCELED) to false)
        for ((case, shows) in cases) {
            prefs.edit().putInt("savesAndUpdates", case[0] as Int).putInt("showReviewValue", case[1] as Int)
                .putBoolean("showReview", case[2] as Boolean).commit()
            val before = ShadowDialog.getShownDialogs().size
            shadowOf(main).callOnActivityResult(2, case[3] as Int, Intent())
            idle()
            val shown = ShadowDialog.getShownDialogs().drop(before)
            assertEquals("$case", shows, shown.any { it.findViewById<View>(R.id.laterButton) != null })
            shown.forEach { it.dismiss() }
        }
    }

    @Test
    fun onlyAPurchasedStateRemovesAdsAndAPendingOneLeavesThem() {
        graceOver()
        BillingClient.purchaseForTest(context, Purchase("removeads", "token-p", Purchase.PurchaseState.PENDING, false))
        var main = start().get()
        assertEquals(listOf(View.VISIBLE, true, ""),
            listOf(adView(main).visibility, prefs.getBoolean("showAds", false), prefs.getString("purchaseToken", null)))

        // Paid while the app was closed (a client of our own is the store's newest, so no screen hears
        // of it): the next start finds it.
        BillingClient.newBuilder(context).build()
        BillingClient.purchaseForTest(context, Purchase("removeads", "token-2", Purchase.PurchaseState.PURCHASED, true))
        main = start().get()
        assertEquals(listOf(false, View.GONE, false, "token-2"),
            listOf(adView(main).isEnabled, main.findViewById<View>(R.id.removeAdsButton).visibility,
                prefs.getBoolean("showAds", true), prefs.getString("purchaseToken", null)))
    }
}
