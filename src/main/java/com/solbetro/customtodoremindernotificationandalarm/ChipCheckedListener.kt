package com.solbetro.customtodoremindernotificationandalarm

import android.widget.CompoundButton
import com.google.android.material.chip.Chip

/**
 * Arriving (0) and leaving (1) chips of the location picker: checking one records the choice in
 * arrivingChecked and clears its opposite chip.
 */
class ChipCheckedListener(
    private val which: Int,
    private val activity: NewReminderActivity,
    private val oppositeChip: Chip
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            activity.arrivingChecked = which == 0
            oppositeChip.isChecked = false
        }
    }
}
