/*
 * Each click runs one branch, picked by the `which` index fixed at construction, and every branch
 * reaches the UI only through the SettingsFragment it was given. The fragment's `root` view
 * supplies the context and strings for dialogs and toasts. Its activity backs the permission
 * checks and the power service, and the fragment itself starts outside activities. A branch only
 * shows a toast, opens a dialog or starts an activity; none keeps state between clicks.
 */
package com.solbetro.customtodoremindernotificationandalarm.ui.settings

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import app.ui.settings.CancelDialogListener
import app.ui.settings.DismissDialogListener
import com.solbetro.customtodoremindernotificationandalarm.R

/**
 * Click handler for the settings action rows: external storage permission, website and battery.
 * The `which` slot (0/1/2/3/4) selects which branch runs. `which == 3` requests the
 * battery optimization exemption.
 */
class SettingsActionListener(
    private val which: Int,
    fragment: Any,
) : View.OnClickListener {

    /**
     * Cast at construction, so an argument that is not a SettingsFragment throws
     * ClassCastException immediately.
     */
    private val fragment = fragment as SettingsFragment

    override fun onClick(v: View) {
        when (which) {
            0 -> {
                val currentapiVersion = Build.VERSION.SDK_INT
                if (currentapiVersion >= Build.VERSION_CODES.M) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // `activity!!` and the later `root!!` throw NullPointerException if the
                        // fragment has no activity or no root view; every branch except 2 relies
                        // on root.
                        val activity = fragment.activity!!
                        // When read permission is already granted, the tap only confirms it with a
                        // toast; otherwise the outcome depends on the rationale flag below.
                        if (ContextCompat.checkSelfPermission(
                                activity,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                            )
                            == PackageManager.PERMISSION_GRANTED
                        ) {
                            Toast.makeText(
                                fragment.root!!.context,
                                R.string.external_storage_permission_accepted,
                                Toast.LENGTH_LONG
                            ).show()
                        } else {
                            val requestPermissionStatus = (ActivityCompat
                                .shouldShowRequestPermissionRationale(
                                    activity,
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                                ))
                            // A false rationale flag shows the failure dialog instead of asking;
                            // only a true flag leads to a system permission request.
                            if (!requestPermissionStatus) {
                                val alertDialog =
                                    AlertDialog.Builder(fragment.root!!.context).create()
                                alertDialog.setTitle(
                                    fragment.root!!.resources.getString(
                                        R.string.external_storage_permission_title
                                    )
                                )
                                alertDialog.setMessage(
                                    fragment.root!!.resources.getString(
                                        R.string.external_storage_permission_body_fail
                                    )
                                )
                                alertDialog.setButton(
                                    AlertDialog.BUTTON_POSITIVE,
                                    fragment.root!!.resources.getString(R.string.ok),
                                    CancelDialogListener.INSTANCE
                                )
                                alertDialog.show()
                            } else {
                                // Request code 1 is the code the activity's permission result
                                // callback receives for this request.
                                ActivityCompat.requestPermissions(
                                    activity,
                                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                                    1
                                )
                            }
                        }
                    }
                }
            }
            // Only explains the permission in a dialog; it checks and requests nothing.
            1 -> {
                val alertDialog = AlertDialog.Builder(fragment.root!!.context).create()
                alertDialog.setTitle(
                    fragment.root!!.resources.getString(R.string.external_storage_permission_title)
                )
                alertDialog.setMessage(
                    fragment.root!!.resources.getString(R.string.external_storage_permission_body)
                )
                alertDialog.setButton(
                    AlertDialog.BUTTON_POSITIVE,
                    fragment.root!!.resources.getString(R.string.ok),
                    DismissDialogListener.INSTANCE
                )
                alertDialog.show()
            }
            2 -> {
                // Open the website in the browser via an implicit VIEW intent.
                val uri = "https://www.app-site.example/".toUri()
                // An implicit ACTION_VIEW intent with an https URI lets the system pick a browser;
                // if no app can handle it, startActivity throws ActivityNotFoundException.
                val launchBrowser = Intent(Intent.ACTION_VIEW, uri)
                fragment.startActivity(launchBrowser)
            }
            3 -> {
                // Below API 23 this branch does nothing, since the battery optimization calls used
                // here do not exist there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val intent = Intent()
                    val packageName: String = fragment.root!!.context.packageName
                    val pm =
                        fragment.activity!!.getSystemService(Context.POWER_SERVICE) as PowerManager
                    // If the app is not yet exempt, the system's request screen opens for this
                    // package, addressed by a "package:" URI built from the context's package
                    // name. If it is already exempt, it just gets a confirmation toast.
                    if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                        intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                        intent.data = ("package:$packageName").toUri()
                        fragment.startActivity(intent)
                    } else {
                        Toast.makeText(
                            fragment.root!!.context,
                            R.string.battery_permission_accepted,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
            // Branch 4 only shows information; NoOpDialogListener decides what pressing OK
            // does.
            4 -> {
                val alertDialog = AlertDialog.Builder(fragment.root!!.context).create()
                alertDialog.setTitle(fragment.root!!.resources.getString(R.string.battery_info_title))
                alertDialog.setMessage(fragment.root!!.resources.getString(R.string.battery_info_body))
                alertDialog.setButton(
                    AlertDialog.BUTTON_POSITIVE,
                    fragment.root!!.resources.getString(R.string.ok),
                    app.ui.settings.NoOpDialogListener.INSTANCE
                )
                alertDialog.show()
            }
            else -> throw NullPointerException()
        }
    }
}
