/*
 * Supplies dialog button handlers that ignore the click: onClick returns for kinds 0 and 1 and
 * throws otherwise.
 */
package com.solbetro.customtodoremindernotificationandalarm

import android.content.DialogInterface

/* Dialog click listener that does nothing; two shared instances. */
class NoOpDialogClickListener(private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0 -> return
            1 -> return
            else -> throw NullPointerException()
        }
    }

    /**
     * Both shared instances use kinds 0 and 1, so neither reaches the throwing branch.
     */
    companion object {
        @JvmField
        val FIRST_INSTANCE: NoOpDialogClickListener = NoOpDialogClickListener(0)
        @JvmField
        val SECOND_INSTANCE: NoOpDialogClickListener = NoOpDialogClickListener(1)
    }
}
