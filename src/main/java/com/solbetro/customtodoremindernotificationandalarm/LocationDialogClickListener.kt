package com.solbetro.customtodoremindernotificationandalarm

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import app.reminder.GeofenceDao
import app.reminder.GeofenceData
import app.reminder.LogFailureListener
import app.reminder.PredictionsSuccessListener
import com.google.android.gms.maps.MapView
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The location picker's add button. Opens a dialog where the typed search shows up to five Places
 * predictions; picking one fills its latitude and longitude and moves the map marker. Save adds the
 * place (named by the search text) to location_table and opens the picker again to list it.
 */
class LocationDialogClickListener(
    private val activity: NewReminderActivity,
    private val geofenceDao: GeofenceDao,
    private val dialog: AlertDialog
) : View.OnClickListener {

    override fun onClick(view: View) {
        val addDialog = AlertDialog.Builder(activity)
            .setView(activity.layoutInflater.inflate(R.layout.add_location_alert, null)).show()
        val searchEditText = addDialog.findViewById<EditText>(R.id.locationSearchEditText)
        val first = addDialog.findViewById<MaterialTextView>(R.id.firstPrediction)
        val second = addDialog.findViewById<MaterialTextView>(R.id.secondPrediction)
        val third = addDialog.findViewById<MaterialTextView>(R.id.thirdPrediction)
        val fourth = addDialog.findViewById<MaterialTextView>(R.id.fourthPrediction)
        val fifth = addDialog.findViewById<MaterialTextView>(R.id.fifthPrediction)
        val latitudeEditText = addDialog.findViewById<EditText>(R.id.latitudeEditText)
        val longitudeEditText = addDialog.findViewById<EditText>(R.id.longitudeEditText)

        // The map and the coordinates start at the user's last position, which
        // GpsLocationListener keeps in the preferences.
        val extrasPref = activity.getSharedPreferences("PreferenceFile", Context.MODE_PRIVATE)
        activity.latitude = extrasPref.getString("userLatitude", "0")!!
        activity.longitude = extrasPref.getString("userLongitude", "0")!!
        latitudeEditText.setText(activity.latitude)
        longitudeEditText.setText(activity.longitude)
        val mapView = addDialog.findViewById<MapView>(R.id.locationMapView)
        mapView.onCreate(null)
        mapView.onResume()
        mapView.getMapAsync(activity)

        val placesClient = Places.createClient(activity)
        searchEditText.doAfterTextChanged { text ->
            placesClient.findAutocompletePredictions(FindAutocompletePredictionsRequest.newInstance(text.toString()))
                .addOnSuccessListener(PredictionsSuccessListener(activity, first, second, third, fourth, fifth))
                .addOnFailureListener(LogFailureListener.INSTANCE)
        }

        // A slot only reacts while it holds a prediction of the last search (its flag is set).
        fun pick(prediction: MaterialTextView, isShown: Boolean, placeId: String) {
            if (isShown) {
                activity.fetchPlaceLatLng(placeId, latitudeEditText, longitudeEditText)
                searchEditText.setText(prediction.text)
                activity.disableViewsTemporarily(first, second, third, fourth, fifth, searchEditText)
            }
        }
        first.setOnClickListener { pick(first, activity.hasFirstPrediction, activity.firstPlaceId) }
        second.setOnClickListener { pick(second, activity.hasSecondPrediction, activity.secondPlaceId) }
        third.setOnClickListener { pick(third, activity.hasThirdPrediction, activity.thirdPlaceId) }
        fourth.setOnClickListener { pick(fourth, activity.hasFourthPrediction, activity.fourthPlaceId) }
        fifth.setOnClickListener { pick(fifth, activity.hasAlarmSet, activity.fifthPlaceId) }

        addDialog.findViewById<MaterialButton>(R.id.saveLocationButton).setOnClickListener {
            val location = GeofenceData(0, searchEditText.text.toString(),
                latitudeEditText.text.toString(), longitudeEditText.text.toString())
            CoroutineScope(Dispatchers.Main).launch {
                geofenceDao.locationDao.insert(location)
                addDialog.dismiss()
                dialog.dismiss()
                activity.showLocationPicker()
            }
        }
    }
}
