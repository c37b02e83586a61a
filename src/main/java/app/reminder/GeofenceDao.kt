package app.reminder

/**
 * Gives the reminder jobs their saved locations; wraps the location DAO.
 */
class GeofenceDao(val locationDao: LocationDao) {

    suspend fun getGeofenceById(locationId: Long): GeofenceData = locationDao.getLocationById(locationId)
}
