/*
 * Removes the service's current location: reminders tied to it are detached and saved, the
 * location row is deleted, and their geofences are removed.
 */
package app.reminder

import com.solbetro.customtodoremindernotificationandalarm.ReminderService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DeleteLocationJob(
    private val scope: CoroutineScope,
    private val service: ReminderService
) {
    fun run() = scope.launch {
        // The service's locationId must be set before run; the !! throws otherwise.
        val location = service.geofenceDao.getGeofenceById(service.locationId!!)
        val reminders = service.repository.getAllReminders()

        val updatedIds = mutableListOf<String>()

        for (reminder in reminders) {
            if (reminder.locationId?.equals(location.id) == true) {
                reminder.locationId = null
                reminder.arriving = null
                service.repository.saveReminder(reminder)
                // removeGeofences below takes these reminder id strings as request ids.
                updatedIds.add(reminder.id.toString())
            }
        }

        service.geofenceDao.locationDao.delete(location)

        if (updatedIds.size > 0) {
            service.geofencingClient.removeGeofences(updatedIds)
        }
    }
}
