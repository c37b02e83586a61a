package com.solbetro.customtodoremindernotificationandalarm

import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.IBinder

/**
 * Started each time MainActivity resumes so that it is running when the user swipes the app's task
 * away; it then asks ReminderService to "reinstate" every reminder's alarm, as BootReceiver does.
 */
class TaskKilledService : Service() {
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        val serviceIntent = Intent(this, ReminderService::class.java)
        val bundle = Bundle()
        bundle.putString("serviceCommand", "reinstate")
        serviceIntent.putExtras(bundle)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(serviceIntent)
        } else {
            startService(serviceIntent)
        }
        stopSelf()
    }
}
