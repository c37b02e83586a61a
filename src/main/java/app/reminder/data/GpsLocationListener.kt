package app.reminder.data

import android.content.Context
import android.content.SharedPreferences
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle

/**
 * Receives the one position PingLocationService asks for and keeps it as "userLatitude" and
 * "userLongitude" (text, as MainActivity first writes them) for the location picker's map.
 */
class GpsLocationListener(
    private val context: Context,
    private val prefs: SharedPreferences,
    private val locationManager: LocationManager
) : LocationListener {

    override fun onLocationChanged(location: Location) {
        val editor = prefs.edit()
        editor.putString("userLatitude", location.latitude.toString())
        editor.putString("userLongitude", location.longitude.toString())
        editor.commit()
        locationManager.removeUpdates(this)
    }

    // Devices before Android 11 call these too; they have no default body there.
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

    override fun onProviderEnabled(provider: String) {}

    override fun onProviderDisabled(provider: String) {}
}
