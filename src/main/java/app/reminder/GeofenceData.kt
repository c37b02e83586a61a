package app.reminder

/**
 * A saved place, one row of location_table; latitude and longitude are kept as text.
 */
class GeofenceData(val id: Long, val name: String, val latitude: String, val longitude: String)
