package com.solbetro.customtodoremindernotificationandalarm

import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.CoroutineScope

/**
 * Loads the saved locations from location_table into the picker dialog's adapter and shows them in
 * its recycler view.
 */
class LocationQueryCoroutine(private val dialogCoroutine: LocationDialogCoroutine) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val locations = dialogCoroutine.geofenceDao.locationDao.getAllLocations()
        val adapter = dialogCoroutine.adapterRef.get()!!
        for (location in locations) {
            adapter.locations[location.id] = location.name
        }
        val recyclerView = dialogCoroutine.recyclerViewRef.get()!!
        recyclerView.layoutManager = LinearLayoutManager(dialogCoroutine.activityRef.get())
        recyclerView.adapter = adapter
    }
}
