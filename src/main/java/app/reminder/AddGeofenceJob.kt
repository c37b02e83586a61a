/*
 * In a launched coroutine, loads the service's current reminder and asks the service to add a
 * geofence for its stored location.
 */
package app.reminder

import com.solbetro.customtodoremindernotificationandalarm.ReminderService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AddGeofenceJob(
    private val scope: CoroutineScope,
    private val service: ReminderService
) {
    fun run() = scope.launch {
        val id = service.reminderId
        val reminder = service.repository.getReminderById(id)

        val locationId = reminder.locationId
        val arriving = reminder.arriving

        // Without both a location id and an arriving value there is nothing to register, so the
        // job ends quietly.
        if (locationId == null || arriving == null) {
            return@launch
        }

        val location = service.geofenceDao.getGeofenceById(locationId)
        service.addGeofence(service.reminderId, location, arriving)
    }
}
