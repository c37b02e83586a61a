package com.solbetro.customtodoremindernotificationandalarm

import android.Manifest
import android.content.DialogInterface
import androidx.core.app.ActivityCompat

/* On dismiss, requests the storage permission (kind 0) or the location permission (kind 1). */
class PermissionDismissListener(private val kind: Int, private val target: Any) : DialogInterface.OnDismissListener {
    /**
     * Only kinds 0 and 1 are handled; any other kind throws, and target must be a MainActivity or
     * the cast fails.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        when (kind) {
            0 -> {
                val activity = target as MainActivity
                val requestCode = MainActivity.DEFAULT_REQUEST_CODE
                //Prompt the user once explanation has been shown
                ActivityCompat.shouldShowRequestPermissionRationale(
                    activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                // Request code 1 is passed here, not the unused requestCode above; the rationale
                // result is also discarded.
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 1)
            }
            1 -> {
                val activity = target as MainActivity
                val requestCode = MainActivity.DEFAULT_REQUEST_CODE
                //Prompt the user once explanation has been shown
                ActivityCompat.shouldShowRequestPermissionRationale(
                    activity,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
                // Location uses request code 2, so the permission result callback can tell it
                // apart from storage (1).
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 2)
            }
            else -> throw NullPointerException()
        }
    }
}
