/*
 * Stores a 12- or 24-hour time format choice and refreshes its label. Each branch writes the
 * "timeFormat24" boolean and reads it back into use24Ref. It then puts the matching format name
 * into formatRef, combines it with the title through the fragment's formatSetting into displayRef,
 * shows that in the text view and dismisses the dialog. The two branches differ only in the
 * boolean written.
 */
package com.solbetro.customtodoremindernotificationandalarm.ui.settings

import android.app.AlertDialog
import android.view.View
import com.solbetro.customtodoremindernotificationandalarm.R

class TimeFormatOptionListener(
    private val which: Int,
    holder: Any,
    dialog: Any,
) : View.OnClickListener {

    /**
     * The casts run at construction, so a wrong holder or dialog type throws ClassCastException
     * there.
     */
    private val holder = holder as TimeFormatOptionHolder
    private val dialog = dialog as AlertDialog

    override fun onClick(view: View) {
        when (which) {
            0 -> {
                val timeFormatEditor = holder.prefsRef.get()!!.edit()
                timeFormatEditor.putBoolean("timeFormat24", false)
                timeFormatEditor.commit()
                // Because commit() has already finished, the read returns the value just written,
                // and the default true is used only if the key is absent. For which 0, use24Ref
                // ends up false and formatRef holds the twelve-hour string.
                holder.use24Ref.set(holder.prefsRef.get()!!.getBoolean("timeFormat24", true))
                holder.formatRef.set("")
                holder.formatRef.set(
                    if (holder.use24Ref.get()!!) {
                        // Format names come from the activity's resources, so a fragment without
                        // an activity throws NullPointerException here.
                        holder.fragment.activity!!.resources.getString(R.string.twentyFourHour)
                    } else {
                        holder.fragment.activity!!.resources.getString(R.string.twelveHour)
                    }
                )
                holder.displayRef.set(
                    holder.fragment.formatSetting(
                        holder.fragment.resources.getString(R.string.time_format),
                        holder.formatRef.get()!!
                    )
                )
                holder.timeFormatTextViewRef.get()!!.text = holder.displayRef.get()
                dialog.dismiss()
            }
            1 -> {
                val timeFormatEditor = holder.prefsRef.get()!!.edit()
                timeFormatEditor.putBoolean("timeFormat24", true)
                timeFormatEditor.commit()
                holder.use24Ref.set(holder.prefsRef.get()!!.getBoolean("timeFormat24", true))
                holder.formatRef.set("")
                holder.formatRef.set(
                    if (holder.use24Ref.get()!!) {
                        holder.fragment.activity!!.resources.getString(R.string.twentyFourHour)
                    } else {
                        holder.fragment.activity!!.resources.getString(R.string.twelveHour)
                    }
                )
                holder.displayRef.set(
                    holder.fragment.formatSetting(
                        holder.fragment.resources.getString(R.string.time_format),
                        holder.formatRef.get()!!
                    )
                )

                holder.timeFormatTextViewRef.get()!!.text = holder.displayRef.get()
                dialog.dismiss()
            }
            else -> throw NullPointerException()
        }
    }
}
