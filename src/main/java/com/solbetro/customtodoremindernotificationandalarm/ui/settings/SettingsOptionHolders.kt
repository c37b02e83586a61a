package com.solbetro.customtodoremindernotificationandalarm.ui.settings

import android.content.SharedPreferences
import android.text.SpannableStringBuilder
import com.google.android.material.textview.MaterialTextView
import java.util.concurrent.atomic.AtomicReference

/** What the theme dialog's option listeners read and update: the row's label, its view and the preferences. */
open class ThemeOptionHolder(
    val fragment: SettingsFragment,
    val themeRef: AtomicReference<SpannableStringBuilder?>,
    val themeTextViewRef: AtomicReference<MaterialTextView?>,
    val prefsRef: AtomicReference<SharedPreferences?>,
)

/** What the time format dialog's option listeners read and update. */
open class TimeFormatOptionHolder(
    val fragment: SettingsFragment,
    val prefsRef: AtomicReference<SharedPreferences?>,
    val use24Ref: AtomicReference<Boolean?>,
    val formatRef: AtomicReference<String?>,
    val displayRef: AtomicReference<SpannableStringBuilder?>,
    val timeFormatTextViewRef: AtomicReference<MaterialTextView?>,
)

/** What the date format dialog's option listeners read and update. */
open class DateFormatOptionHolder(
    val fragment: SettingsFragment,
    val prefsRef: AtomicReference<SharedPreferences?>,
    val dateFormatTextViewRef: AtomicReference<MaterialTextView?>,
)
