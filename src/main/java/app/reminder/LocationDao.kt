package app.reminder

/**
 * Reads and writes location_table; LocationDao_Impl runs each call on Room's executors.
 */
interface LocationDao {

    suspend fun getLocationById(locationId: Long): GeofenceData

    suspend fun getAllLocations(): List<GeofenceData>

    /** Returns the new row id. */
    suspend fun insert(location: GeofenceData): Long

    suspend fun delete(location: GeofenceData)
}
