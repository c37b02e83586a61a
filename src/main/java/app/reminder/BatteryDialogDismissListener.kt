package app.reminder

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import androidx.core.net.toUri

/* Once the battery explanation is closed, asks for the battery optimisation exemption. */
class BatteryDialogDismissListener(private val activity: Activity) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        val intent = Intent()
        intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
        // The settings screen needs a "package:" URI naming this app.
        intent.data = ("package:" + activity.packageName).toUri()
        activity.startActivity(intent)
    }
}
