package com.solbetro.customtodoremindernotificationandalarm

import android.Manifest
import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.LocationManager
import android.os.Build
import android.os.IBinder
import androidx.core.content.ContextCompat
import app.reminder.data.GpsLocationListener
import java.util.Calendar

class PingLocationService : Service() {
    override fun onBind(intent: Intent?): IBinder {
        TODO("not implemented")
    }

    override fun onCreate() {
        super.onCreate()
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val sharedPref = getSharedPreferences(
            "PreferenceFile",
            Context.MODE_PRIVATE
        )
        val gpsLocationListener =
            GpsLocationListener(this, sharedPref, locationManager)
        // Medium accuracy with high power allowed; getBestProvider with enabledOnly true may
        // return null when no enabled provider matches.
        val useCriteria = Criteria()
        useCriteria.accuracy = Criteria.ACCURACY_MEDIUM
        useCriteria.powerRequirement = Criteria.POWER_HIGH
        useCriteria.isAltitudeRequired = false
        useCriteria.isBearingRequired = false
        useCriteria.isSpeedRequired = false
        useCriteria.isCostAllowed = true
        useCriteria.horizontalAccuracy = Criteria.ACCURACY_HIGH
        useCriteria.verticalAccuracy = Criteria.ACCURACY_HIGH
        val mProvider = locationManager.getBestProvider(useCriteria, true)
        // Without fine location permission or an enabled provider no fix is requested, but the
        // hourly alarm below is still rescheduled.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED || mProvider == null)
        {
        }
        else {
            // One fix per service start; the listener receives it, with a null Looper meaning the
            // calling thread's looper.
            locationManager.requestSingleUpdate(mProvider, gpsLocationListener, null)
        }

        val alarmManager = this.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarmIntent = Intent(this, HourlyGpsRequestBroadcast::class.java)
        // Request code 9901 must match the gpsAlarm intent so cancelling here removes any
        // previously scheduled hourly alarm.
        val pendingIntent = PendingIntent.getBroadcast(
            this, 9901, alarmIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        // Cancelling both the PendingIntent and the alarm guarantees only one pending hourly
        // request exists.
        pendingIntent.cancel()
        alarmManager.cancel(pendingIntent)
        val pendingAlarmIntent =
            Intent(applicationContext, HourlyGpsRequestBroadcast::class.java)
        val gpsAlarm =
            PendingIntent.getBroadcast(applicationContext, 9901, pendingAlarmIntent, 0)
        val calendar = Calendar.getInstance()
        // Adding one hour then zeroing minutes targets the top of the next hour; at 23:40 Calendar
        // rolls over to 00:00 the next day. Seconds are left unchanged.
        calendar[Calendar.HOUR_OF_DAY] = calendar[Calendar.HOUR_OF_DAY]+1//move to the next hour
        calendar[Calendar.MINUTE] = 0
        val calendarTimeInMillis = calendar.timeInMillis
        // From API 23 the alarm must be allowed while idle or Doze would defer it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                calendarTimeInMillis,
                gpsAlarm
            )
        else
            alarmManager.setExact(
                AlarmManager.RTC_WAKEUP,
                calendarTimeInMillis,
                gpsAlarm
            )
        // The listener outlives the service; stopping lets the next start run onCreate again.
        stopSelf()
    }
}
