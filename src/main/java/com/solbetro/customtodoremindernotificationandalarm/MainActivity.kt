package com.solbetro.customtodoremindernotificationandalarm

import android.Manifest
import android.app.AlertDialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.Navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import app.reminder.BatteryDialogDismissListener
import app.reminder.NoOpClickListener
import com.google.android.material.button.MaterialButton
import com.google.android.material.navigation.NavigationView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.atomic.AtomicReference

class MainActivity : AppCompatActivity() {

    lateinit var appBarConfiguration: AppBarConfiguration
    val scope = CoroutineScope(Dispatchers.Main)

    companion object {
        const val DEFAULT_REQUEST_CODE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Each default below is written only when its key is absent, so values the user has
        // changed survive later launches. commit() writes synchronously, so later reads in this
        // method see the seeded values.
        val sharedPreferences = getSharedPreferences("PreferenceFile", Context.MODE_PRIVATE)
        if (!sharedPreferences.contains("snoozeLength")) {
            val editor = sharedPreferences.edit()
            editor.putInt("snoozeLength", 10)
            editor.commit()
        }
        if (!sharedPreferences.contains("vibrate")) {
            val editor = sharedPreferences.edit()
            editor.putBoolean("vibrate", false)
            editor.commit()
        }
        if (!sharedPreferences.contains("dateFormat")) {
            val editor = sharedPreferences.edit()
            editor.putString("dateFormat", "d/M/yyyy")
            editor.commit()
        }
        if (!sharedPreferences.contains("timeFormat24")) {
            val editor = sharedPreferences.edit()
            editor.putBoolean("timeFormat24", false)
            editor.commit()
        }
        // adverts
        if (!sharedPreferences.contains("showAds")) {
            val editor = sharedPreferences.edit()
            editor.putBoolean("showAds", true)
            editor.commit()
        }
        // in app purchase
        if (!sharedPreferences.contains("purchaseToken")) {
            val editor = sharedPreferences.edit()
            editor.putString("purchaseToken", "")
            editor.commit()
        }
        // rate us
        if (!sharedPreferences.contains("showReview")) {
            val editor = sharedPreferences.edit()
            editor.putBoolean("showReview", true)
            editor.commit()
        }
        if (!sharedPreferences.contains("showReviewValue")) {
            val editor = sharedPreferences.edit()
            editor.putInt("showReviewValue", 10)
            editor.commit()
        }
        if (!sharedPreferences.contains("theme")) {
            val editor = sharedPreferences.edit()
            editor.putString("theme", "system")
            editor.commit()
        }
        // set up ad grace for new installs
        if (!sharedPreferences.contains("adGraceStartShown")) {
            val editor = sharedPreferences.edit()
            editor.putBoolean("adGraceStartShown", false)
            editor.commit()
        }
        if (!sharedPreferences.contains("adGraceStartDate")) {
            val editor = sharedPreferences.edit()
            val c = Calendar.getInstance()
            // This is stored month-first (M/d/yyyy) whatever the user's "dateFormat" preference
            // is, so anything reading "adGraceStartDate" must parse it with this same pattern.
            val sdf = SimpleDateFormat("M/d/yyyy")
            var formatted = sdf.format(c.time)
            editor.putString("adGraceStartDate", formatted)
            editor.commit()
        }
        // record the installed version code on first start
        if (!sharedPreferences.contains("lastKnownAppVersion")) {
            val editor = sharedPreferences.edit()
            editor.putInt("lastKnownAppVersion", getVersionCode())
            editor.commit()
        }
        // see if we've shown the ad share banner yet
        if (!sharedPreferences.contains("adShareShown")) {
            val editor = sharedPreferences.edit()
            editor.putBoolean("adShareShown", false)
            editor.commit()
        }
        // initialise the latitude and longitude for use later and so no errors occur
        if (!sharedPreferences.contains("userLatitude")) {
            val editor = sharedPreferences.edit()
            editor.putString("userLatitude", "0")
            editor.commit()
        }
        if (!sharedPreferences.contains("userLongitude")) {
            val editor = sharedPreferences.edit()
            editor.putString("userLongitude", "0")
            editor.commit()
        }
        // initialise for reboot
        if (!sharedPreferences.contains("rebootOccurred")) {
            val editor = sharedPreferences.edit()
            editor.putBoolean("rebootOccurred", false)
            editor.commit()
        }

        val theme = sharedPreferences.getString("theme", "system")
        if (theme == "system") {
            // android 10 and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) else AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY)
        } else if (theme == "dark") AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES) else AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        // on first start after install or update, save the current version code in shared preferences
        val prefs = getSharedPreferences("PreferenceFile", Context.MODE_PRIVATE)
        // A value of -1 means "version_code" was never written, i.e. a fresh install rather than
        // an update.
        val savedVersionCode = prefs.getInt("version_code", -1)
        // The literal 20 is compared with the stored value. The counter reset below happens only
        // on a fresh install, and "version_code" is then set to 20 so this block is skipped on
        // later launches.
        if (20 != savedVersionCode) {
            // fresh install, so start the saves and updates count at 0
            if (savedVersionCode == -1) {
                val preferenceEditor = getSharedPreferences("PreferenceFile", Context.MODE_PRIVATE).edit()
                preferenceEditor.putInt("savesAndUpdates", 0)
                preferenceEditor.commit()
            }
            prefs.edit().putInt("version_code", 20).apply()
        }

        // ask for exception to battery optimisation
        val pm = getSystemService(POWER_SERVICE) as PowerManager
        // isIgnoringBatteryOptimizations exists only from API 23 (M), hence the guard.
        if (!(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)) {    //  platform version is android 6.0 or higher
            if (!pm.isIgnoringBatteryOptimizations(this.packageName)) {
                val dialog = AlertDialog.Builder(this).create()
                dialog.setTitle(this.resources.getString(R.string.battery_info_title))
                dialog.setMessage(this.resources.getString(R.string.battery_info_body))
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, this.resources.getString(R.string.ok), NoOpClickListener())
                dialog.show()
                // The dismiss listener is attached after show(). It runs when the user closes the
                // dialog, not when it appears.
                dialog.setOnDismissListener(BatteryDialogDismissListener(this))
            }
        } // end if check api level
        // request external storage permissions
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            // With the default -1 or a stored 0, savesAndUpdates is below 1 and the explanation is
            // shown. Once "savesAndUpdates" reaches 1 it is not.
            val savesAndUpdates = sharedPreferences.getInt("savesAndUpdates", -1) // -1 if not initialised yet
            val builder = AlertDialog.Builder(this)
            val dialog = builder.create()
            // only show the explanation dialog while the saves and updates count is below 1
            if (savesAndUpdates < 1) {
                dialog.setTitle(this.resources.getString(R.string.external_storage_permission_title))
                dialog.setMessage(this.resources.getString(R.string.external_storage_permission_body))
                dialog.setButton(
                    AlertDialog.BUTTON_POSITIVE,
                    this.resources.getString(R.string.ok),
                    NoOpDialogClickListener.FIRST_INSTANCE
                )
                dialog.show()
            }
            // set dialog listener so code is called after dialog is dismissed
            dialog.setOnDismissListener(PermissionDismissListener(0, this))
        }
        // request gps permissions
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED
        ) {
            val savesAndUpdates = sharedPreferences.getInt("savesAndUpdates", -1) // -1 if not initialised yet
            val builder = AlertDialog.Builder(this)
            val dialog = builder.create()
            // only show the explanation dialog while the saves and updates count is below 1
            if (savesAndUpdates < 1) {
                dialog.setTitle(this.resources.getString(R.string.gps_permission_title))
                dialog.setMessage(this.resources.getString(R.string.gps_permission_body))
                dialog.setButton(
                    AlertDialog.BUTTON_POSITIVE,
                    this.resources.getString(R.string.ok),
                    NoOpDialogClickListener.FIRST_INSTANCE
                )
                dialog.show()
            }
            // set dialog listener so code is called after dialog is dismissed
            dialog.setOnDismissListener(PermissionDismissListener(1, this))
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // create notification channel for all reminders
            var channel = NotificationChannel(
                "1", // used in notification builder
                "Notifications", // showed to user
                NotificationManager.IMPORTANCE_HIGH // importance level
            )
            // configure the notification channel.
            channel.description = "Channel for reminder notifications."
            // no sound for notification channel
            channel.setSound(null, null)
            // have vibration for notification channel
            channel.enableVibration(true)
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)

            // now create alarm channel
            channel = NotificationChannel(
                "2", // used in notification builder
                "Alarms", // showed to user
                NotificationManager.IMPORTANCE_HIGH // importance level
            )
            // configure the notification channel.
            channel.description = "Channel for reminder alarms."
            // no sound for alarm channel
            channel.setSound(null, null)
            // enable bypassing do not disturb mode
            channel.setBypassDnd(true)
            // A pattern of a single 0 has no vibrate segments, although vibration is still enabled
            // on the next line.
            channel.setVibrationPattern(longArrayOf(0))
            // have vibration for alarm channel
            channel.enableVibration(true)
            notificationManager.createNotificationChannel(channel)
        }

        // set up tool bar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)
        val navView: NavigationView = findViewById(R.id.nav_view)
        val navController = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        appBarConfiguration = AppBarConfiguration(
            setOf(
                R.id.nav_home, R.id.nav_help,
                R.id.nav_settings
            ), drawerLayout
        )
        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)

        // reinstate code if version number updated - locations and reminders
        val lastKnownVersion = sharedPreferences.getInt("lastKnownAppVersion", 13)
        if (lastKnownVersion != getVersionCode()) {
            // update last known version and fire off reinstate service
            val intent = Intent(this, ReminderService::class.java)
            val bundle = Bundle()
            Log.d("myTag", "DIFFERENT VERSIONS DETECTED")
            bundle.putString("serviceCommand", "reinstate")
            intent.putExtras(bundle)
            // FLAG_RECEIVER_* flags are meant for broadcasts and have no stated effect on a
            // service start.
            intent.flags = Intent.FLAG_RECEIVER_FOREGROUND or Intent.FLAG_RECEIVER_REPLACE_PENDING
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26+ a service started this way must call startForeground soon after
                // starting, or the system stops it.
                this@MainActivity.startForegroundService(intent)
            } else {
                this.startService(intent)
            }

            // mark current version as last known version
            val editor = sharedPreferences.edit()
            editor.putInt("lastKnownAppVersion", getVersionCode())
            editor.commit()
        }
    }

    override fun onResume() {
        super.onResume()
        val sharedPreferences = getSharedPreferences("PreferenceFile", Context.MODE_PRIVATE)
        // The "rebootOccurred" flag is set outside this activity. Resetting it below makes
        // geofence reinstatement run once per reboot, on the first resume after it.
        val rebootDetectedOnBootCompleted = sharedPreferences.getBoolean("rebootOccurred", false)

        // only do reinstate code if boot detected (when user opens app after reboot)
        if (rebootDetectedOnBootCompleted) {
            // reinstate the location reminders
            this.startService(Intent(this, ReinstateLocationRemindersService::class.java))
            Log.d("myTag", "reboot occurred, reinstating geofences")
            val editor = sharedPreferences.edit()
            editor.putBoolean("rebootOccurred", false)
            editor.commit()
        }

        // ping the location service
        this.startService(Intent(this, PingLocationService::class.java))

        // start the task killed check service every time the app is opened
        this.startService(Intent(this, TaskKilledService::class.java))

        // open the new reminder activity if the intent asks for it
        if (intent != null) {
            val extras = intent.extras
            if (extras != null) {
                if (extras.getBoolean("fireNewReminderActivity")) {
                    val newReminderIntent = Intent(this, NewReminderActivity::class.java)
                    newReminderIntent.putExtras(extras)
                    // Request code 2 is matched in onActivityResult to show the "updated" toast
                    // and possibly the rate-us dialog.
                    startActivityForResult(newReminderIntent,
                        2,
                        null)
                } else {
                    Log.d("myTag", "Remaining on Main Activity")
                }
            }
            // The intent is cleared so a later resume (e.g. returning from NewReminderActivity)
            // does not open a new reminder again. onNewIntent replaces it when a fresh intent
            // arrives.
            intent = null // clear the intent so it is not handled again
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Storing the new intent lets onResume read its extras, since onResume reads `intent`
        // rather than the argument here.
        setIntent(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returning false means this activity consumes no menu item itself.
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        // Request codes 1, 2 and 3 are expected to map to save, update and dismiss results
        // respectively. Results that are not RESULT_OK show nothing.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            Toast.makeText(this@MainActivity, R.string.dismissed, Toast.LENGTH_LONG).show()
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            // just show the toast for the save
            Toast.makeText(this@MainActivity, R.string.saved, Toast.LENGTH_LONG).show()

        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            Toast.makeText(this@MainActivity, R.string.updated, Toast.LENGTH_LONG)
                .show()

            // show the rate us dialog once the saves and updates count passes the review threshold
            val sharedPreferences = this@MainActivity.getSharedPreferences(
                "PreferenceFile",
                Context.MODE_PRIVATE
            )
            // The reference wraps the same preferences object so the opt-out listener can reach
            // it.
            val sharedPreferencesRef = AtomicReference<SharedPreferences?>(sharedPreferences)
            val savesAndUpdates = sharedPreferences.getInt("savesAndUpdates", -1)
            val showReviewNumber = sharedPreferences.getInt("showReviewValue", 10)
            // The dialog needs the count above the threshold, divisible by 3 and not by 5. With
            // the default threshold 10 it appears at 12, 18, 21, 24, 27, 33, and so on. 15 and 30
            // are skipped because they are multiples of 5.
            if ((sharedPreferences.getBoolean("showReview", true)) &&
                (savesAndUpdates > showReviewNumber) &&
                (savesAndUpdates % 5 != 0) &&
                (savesAndUpdates % 3 == 0)
            ) {
                val rateUsView = layoutInflater.inflate(R.layout.rate_us, null)
                val dialog = AlertDialog.Builder(this@MainActivity)
                    .setView(rateUsView).show()

                // Only the buttons close the dialog, not a tap outside it.
                dialog.setCanceledOnTouchOutside(false)
                val pressedOk = dialog.findViewById<MaterialButton>(R.id.okButton)
                pressedOk.setOnClickListener {
                    val editor = sharedPreferences.edit()
                    // Opting in stops the dialog for good, because the first condition above then
                    // fails.
                    editor.putBoolean("showReview", false)
                    editor.commit()
                    dialog.dismiss()
                    // open the app's store page
                    val marketUri =
                        Uri.parse("market://details?id=com.solbetro.customtodoremindernotificationandalarm")
                    val openFreeStoreIntent = Intent(Intent.ACTION_VIEW, marketUri)
                    startActivity(openFreeStoreIntent)
                }

                val pressedNo = dialog.findViewById<MaterialButton>(R.id.noButton)
                pressedNo.setOnClickListener(ReviewOptOutClickListener(sharedPreferencesRef, dialog))

                val pressedLater = dialog.findViewById<MaterialButton>(R.id.laterButton)
                pressedLater.setOnClickListener {
                    // set showReviewNumber value higher, so not as annoying
                    val editor = sharedPreferences.edit()
                    // The new threshold is relative to the current count. For example, "later"
                    // pressed at 12 stores 27, so the next showing is at 33, the first value above
                    // 27 divisible by 3 but not 5.
                    editor.putInt("showReviewValue", savesAndUpdates + 15)
                    editor.commit()
                    dialog.dismiss()
                }
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController =
            findNavController(this, R.id.nav_host_fragment)
        // If the nav controller cannot go up (already at a top-level destination), the default
        // handling runs.
        return navController.navigateUp(appBarConfiguration)
                || super.onSupportNavigateUp()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String?>,
        grantResults: IntArray
    ) {
        // Codes 1 and 2 are handled. Any other request code is ignored.
        when (requestCode) {
            1 -> {
                if (grantResults.isNotEmpty()) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // permission was granted
                    }
                }
                return
            }
            2 -> {
                // location permission request answered, so ping the location service
                this.startService(Intent(this, PingLocationService::class.java))
                return
            }
        }
    }

    /**
     * Returns the installed version code, or 14 if the package info lookup throws.
     */
    fun getVersionCode(): Int {
        var versionCode: Int
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // longVersionCode includes the major version in its upper 32 bits. toInt() keeps
                // only the lower 32 bits, which hold the plain version code.
                versionCode = pInfo.longVersionCode.toInt()
            } else {
                @Suppress("DEPRECATION")
                versionCode = pInfo.versionCode
            }
            Log.d("myTag", "version code inside try = $versionCode")
        } catch (e: Exception) {
            versionCode = 14
        }
        Log.d("myTag", "version code return = $versionCode")
        return versionCode
    }
}
