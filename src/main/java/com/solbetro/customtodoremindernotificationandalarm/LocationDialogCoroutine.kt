package com.solbetro.customtodoremindernotificationandalarm

import android.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.reminder.GeofenceDao
import app.reminder.LocationAdapter
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Bundles the dialog, DAO and shared atomic refs so LocationQueryCoroutine can fill the dialog's
 * recycler view and adapter across coroutines.
 */
class LocationDialogCoroutine(
    val activity: NewReminderActivity,
    val geofenceDao: GeofenceDao,
    val recyclerViewRef: AtomicReference<RecyclerView?>,
    val adapterRef: AtomicReference<LocationAdapter?>,
    val activityRef: AtomicReference<NewReminderActivity?>,
    val dialog: AlertDialog
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // async is lazy-free here, so the query already runs; start() only matters for a lazily
        // started job and otherwise returns false.
        val query = scope.async(block = LocationQueryCoroutine(this@LocationDialogCoroutine))
        query.start()
    }

}
