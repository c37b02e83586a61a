package com.solbetro.customtodoremindernotificationandalarm

import android.app.AlertDialog
import app.reminder.GeofenceDao
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Bundles the dialog, DAO and shared atomic refs so LocationQueryCoroutine can read and write
 * search text and coordinates across coroutines.
 */
class LocationDialogCoroutine(
    val activity: NewReminderActivity,
    val geofenceDao: GeofenceDao,
    val searchQueryRef: AtomicReference<String?>,
    val latitudeRef: AtomicReference<Double?>,
    val longitudeRef: AtomicReference<Double?>,
    val dialog: AlertDialog
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // async is lazy-free here, so the query already runs; start() only matters for a lazily
        // started job and otherwise returns false.
        val query = scope.async(block = LocationQueryCoroutine(this@LocationDialogCoroutine))
        query.start()
    }

}
