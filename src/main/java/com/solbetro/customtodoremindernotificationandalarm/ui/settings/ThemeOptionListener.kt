/*
 * Applies a theme choice in a fixed order for each option. It first sets AppCompat's default night
 * mode and builds the label with the fragment's formatSetting from the theme title and the option
 * name. The label is stored in the holder's themeRef and copied into the text view. Finally the
 * option key is written to the "theme" preference and the dialog is dismissed; branch 1 and 2 set
 * the night mode first, branch 0 after the label.
 */
package com.solbetro.customtodoremindernotificationandalarm.ui.settings

import android.app.AlertDialog
import android.os.Build
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import com.solbetro.customtodoremindernotificationandalarm.R

/** Applies the theme option picked in the theme dialog, stores it and closes the dialog. */
class ThemeOptionListener(
    private val which: Int,
    holder: Any,
    dialog: Any,
) : View.OnClickListener {

    /**
     * The untyped constructor arguments are cast here, so a wrong holder or dialog type fails with
     * ClassCastException at construction.
     */
    private val holder = holder as ThemeOptionHolder
    private val dialog = dialog as AlertDialog

    override fun onClick(view: View) {
        when (which) {
            0 -> {
                // Following the system theme needs API 29, so older devices fall back to the
                // battery-saver-based mode and its label. Both cases store the same "system" key,
                // so the preference alone cannot tell them apart.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    holder.themeRef.set(
                        holder.fragment.formatSetting(
                            holder.fragment.resources.getString(R.string.theme),
                            holder.fragment.resources.getString(R.string.match_system)
                        )
                    )
                    holder.themeTextViewRef.get()!!.text = holder.themeRef.get()
                    // setDefaultNightMode may recreate running AppCompat activities to apply the
                    // new mode.
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                } else {
                    holder.themeRef.set(
                        holder.fragment.formatSetting(
                            holder.fragment.resources.getString(R.string.theme),
                            holder.fragment.resources.getString(R.string.match_battery)
                        )
                    )
                    holder.themeTextViewRef.get()!!.text = holder.themeRef.get()
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY)
                }
                val themeEditor = holder.prefsRef.get()!!.edit()
                themeEditor.putString("theme", "system")
                // commit() writes synchronously on this thread, so the value is saved before the
                // dialog is dismissed.
                themeEditor.commit()
                dialog.dismiss()
            }
            1 -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                holder.themeRef.set(
                    holder.fragment.formatSetting(
                        holder.fragment.resources.getString(R.string.theme),
                        holder.fragment.resources.getString(R.string.light)
                    )
                )
                holder.themeTextViewRef.get()!!.text = holder.themeRef.get()
                val themeEditor = holder.prefsRef.get()!!.edit()
                themeEditor.putString("theme", "light")
                themeEditor.commit()
                dialog.dismiss()
            }
            2 -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                holder.themeRef.set(
                    holder.fragment.formatSetting(
                        holder.fragment.resources.getString(R.string.theme),
                        holder.fragment.resources.getString(R.string.dark)
                    )
                )
                holder.themeTextViewRef.get()!!.text = holder.themeRef.get()
                val themeEditor = holder.prefsRef.get()!!.edit()
                themeEditor.putString("theme", "dark")
                themeEditor.commit()
                dialog.dismiss()
            }
            else -> throw NullPointerException()
        }
    }
}
