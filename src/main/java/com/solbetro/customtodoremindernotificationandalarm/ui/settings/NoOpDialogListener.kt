package com.solbetro.customtodoremindernotificationandalarm.ui.settings

import android.content.DialogInterface

/** Dialog click listener that does nothing. */
object NoOpDialogListener : DialogInterface.OnClickListener {

    /**
     * Passing this closes the dialog on press without any further action.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        // do nothing
    }
}
