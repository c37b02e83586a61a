/*
 * Turns a tapped row in the date format dialog into a date pattern and shows the result. The
 * constructor casts its untyped holder and dialog. On each click the fixed `which` index picks one
 * pattern. The pattern goes to SettingsFragment.updateDateFormat together with the holder's
 * fragment, the preferences and the dialog, and the returned text is written into the holder's
 * date format view.
 */
package com.solbetro.customtodoremindernotificationandalarm.ui.settings

import android.app.AlertDialog
import android.view.View

class DateFormatOptionListener(
    private val which: Int,
    holder: Any,
    dialog: Any,
) : View.OnClickListener {

    /**
     * The casts run at construction, so passing any other type fails with ClassCastException
     * before any click can happen.
     */
    private val holder = holder as DateFormatOptionHolder
    private val dialog = dialog as AlertDialog

    override fun onClick(view: View) {
        // Indexes 0–2 put the day first, 3–5 the month first and 6–8 the year first. Within each
        // group the separators are "-", then "/", then "/" with "MMM" for the month, so for
        // example 4 gives "M/d/yyyy".
        when (which) {
            // Both get() calls are forced with !!, so a null text view or preferences reference
            // throws NullPointerException.
            0 -> holder.dateFormatTextViewRef.get()!!.text =
                SettingsFragment.updateDateFormat(
                    holder.fragment,
                    holder.prefsRef.get()!!,
                    dialog,
                    "d-M-yyyy"
                )
            1 -> holder.dateFormatTextViewRef.get()!!.text =
                SettingsFragment.updateDateFormat(
                    holder.fragment,
                    holder.prefsRef.get()!!,
                    dialog,
                    "d/M/yyyy"
                )
            2 -> holder.dateFormatTextViewRef.get()!!.text =
                SettingsFragment.updateDateFormat(
                    holder.fragment,
                    holder.prefsRef.get()!!,
                    dialog,
                    "d/MMM/yyyy"
                )
            3 -> holder.dateFormatTextViewRef.get()!!.text =
                SettingsFragment.updateDateFormat(
                    holder.fragment,
                    holder.prefsRef.get()!!,
                    dialog,
                    "M-d-yyyy"
                )
            4 -> holder.dateFormatTextViewRef.get()!!.text =
                SettingsFragment.updateDateFormat(
                    holder.fragment,
                    holder.prefsRef.get()!!,
                    dialog,
                    "M/d/yyyy"
                )
            5 -> holder.dateFormatTextViewRef.get()!!.text =
                SettingsFragment.updateDateFormat(
                    holder.fragment,
                    holder.prefsRef.get()!!,
                    dialog,
                    "MMM/d/yyyy"
                )
            6 -> holder.dateFormatTextViewRef.get()!!.text =
                SettingsFragment.updateDateFormat(
                    holder.fragment,
                    holder.prefsRef.get()!!,
                    dialog,
                    "yyyy-M-d"
                )
            7 -> holder.dateFormatTextViewRef.get()!!.text =
                SettingsFragment.updateDateFormat(
                    holder.fragment,
                    holder.prefsRef.get()!!,
                    dialog,
                    "yyyy/M/d"
                )
            8 -> holder.dateFormatTextViewRef.get()!!.text =
                SettingsFragment.updateDateFormat(
                    holder.fragment,
                    holder.prefsRef.get()!!,
                    dialog,
                    "yyyy/MMM/d"
                )
            else -> throw NullPointerException()
        }
    }
}
