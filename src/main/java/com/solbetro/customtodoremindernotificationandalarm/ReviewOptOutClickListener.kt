/*
 * Handles a click by opting out of the review prompt; prefsRef must hold preferences by then,
 * since the non-null assertion fails on null.
 */
package com.solbetro.customtodoremindernotificationandalarm

import android.app.AlertDialog
import android.content.SharedPreferences
import android.view.View
import java.util.concurrent.atomic.AtomicReference

/* Persists showReview=false in the preferences, then dismisses the dialog. */
class ReviewOptOutClickListener(
    private val prefsRef: AtomicReference<SharedPreferences?>,
    private val dialog: AlertDialog,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val prefsEdit = prefsRef.get()!!.edit()
        prefsEdit.putBoolean("showReview", false)
        // commit writes synchronously, before the dialog is dismissed.
        prefsEdit.commit()
        dialog.dismiss()
    }
}
