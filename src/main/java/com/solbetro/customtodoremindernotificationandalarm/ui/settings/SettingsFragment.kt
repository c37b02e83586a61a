/*
 * Builds a settings screen that reads saved values from the "PreferenceFile" SharedPreferences,
 * shows each one as a bold label followed by its value, and wires cards to dialogs or actions that
 * change them. onCreateView inflates the layout and keeps it in root, and onViewCreated and the
 * later click handlers dereference it, so root must be set first. onViewCreated looks up views
 * through the hosting activity, builds each summary with formatSetting, and attaches listeners.
 * The theme, time format and date format cards open inflated alert layouts whose option cards get
 * indexed listeners along with the open dialog. The vibrate switch writes its state straight back
 * to preferences, and updateDateFormat saves a chosen date pattern and returns the new summary
 * text.
 */
package com.solbetro.customtodoremindernotificationandalarm.ui.settings

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import app.ui.settings.ConsentUpdateListener
import app.ui.settings.ToolsViewModel
import com.solbetro.customtodoremindernotificationandalarm.R
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.android.material.card.MaterialCardView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textview.MaterialTextView
import java.util.concurrent.atomic.AtomicReference

class SettingsFragment : Fragment() {

    /**
     * Holds the view inflated in onCreateView. Dialogs and click handlers read its context and
     * resources through root!!, so they throw if it is still null.
     */
    @JvmField var root:View? = null
    internal lateinit var mEuDialog: AlertDialog
    /**
     * Span objects shared by every call to formatSetting. boldSpan marks the label part of each
     * summary built here.
     */
    var boldSpan = StyleSpan(Typeface.BOLD)
    var normalSpan = StyleSpan(Typeface.NORMAL)

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val toolsViewModel =
                ViewModelProviders.of(this).get(ToolsViewModel::class.java)
        // attachToRoot is false, so the container does not get the view here; the returned view is
        // added by the fragment manager.
        root = inflater.inflate(R.layout.fragment_settings, container, false)

        return root
    }

    // create format from db_value
    fun toDisplayDateFormat(date: String): String{
        // Maps a stored pattern to its display label, so "yyyy/MMM/d" becomes "YYYY/Mon/DD". Any
        // string that matches no case falls to else and gives "DD/MM/YYYY". That includes the
        // default "DD/MM/YYYY" that callers pass when nothing is stored.
        return when (date){
            "d/M/yyyy" -> "DD/MM/YYYY"
            "d/MMM/yyyy" -> "DD/Mon/YYYY"
            "d-M-yyyy" -> "DD-MM-YYYY"
            "yyyy/M/d" -> "YYYY/MM/DD"
            "yyyy-M-d" -> "YYYY-MM-DD"
            "yyyy/MMM/d" -> "YYYY/Mon/DD"
            "M/d/yyyy" -> "MM/DD/YYYY"
            "MMM/d/yyyy" -> "Mon/DD/YYYY"
            "M-d-yyyy" -> "MM-DD-YYYY"
            else -> { "DD/MM/YYYY"}
        }
    }

    fun formatSetting(label: String, value: String): SpannableStringBuilder{
        // Joins label and value with one space. Label "Theme" and value "Dark" give "Theme Dark",
        // 10 characters, and the bold span runs from index 0 up to 5, covering "Theme".
        val all = "$label $value"
        val spannableStringBuilder = SpannableStringBuilder(all)
        spannableStringBuilder.setSpan(
                boldSpan, 0, label.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        spannableStringBuilder.setSpan(
                normalSpan, label.length + 1, label.length + value.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        return spannableStringBuilder
    }

    /**
     * Saves the chosen pattern under "dateFormat", rebuilds the date format summary from the
     * stored value and dismisses the dialog. It returns the text but sets it on no view, so the
     * caller must apply it.
     */
    internal fun updateDateFormat(sharedPreferences: SharedPreferences, dialog:AlertDialog, dateFormat: String): SpannableStringBuilder{

        val editor =  sharedPreferences.edit()
        editor.putString("dateFormat", dateFormat)
        // commit writes synchronously, so the getString right after it reads the value just
        // written.
        editor.commit()

        val newDateFormat = sharedPreferences.getString("dateFormat", "DD/MM/YYYY")
        val tempDateFormat = toDisplayDateFormat(newDateFormat.toString())
        val newDateFormatTextView = formatSetting(resources.getString(R.string.date_format), tempDateFormat)
        dialog.dismiss()

        return newDateFormatTextView
    }

    companion object {
        const val DEFAULT_VALUE = 0
        /**
         * Forwards to the instance method, so code holding a SettingsFragment reference can call
         * it as SettingsFragment.updateDateFormat(fragment, ...).
         */
        internal fun updateDateFormat(fragment: SettingsFragment, sharedPreferences: SharedPreferences, dialog: AlertDialog, dateFormat: String) = fragment.updateDateFormat(sharedPreferences, dialog, dateFormat)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Runs after onCreateView, so root is already set. Views are looked up through activity!!
     * rather than the fragment's own view, so this throws when the fragment is not attached, and
     * every id must exist in the activity's view hierarchy.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // get pointer references
        var dateFormatTextView = activity!!.findViewById<MaterialTextView>(R.id.dateFormatTextView)
        var timeFormatTextView = activity!!.findViewById<MaterialTextView>(R.id.timeFormatTextView)
        var snoozeLengthTextView = activity!!.findViewById<MaterialTextView>(R.id.snoozeLengthTextView)
        var vibrateLengthTextView = activity!!.findViewById<MaterialTextView>(R.id.vibrateLengthTextView)
        var sharedPreferences =  activity!!.getSharedPreferences("PreferenceFile", Context.MODE_PRIVATE)

        var euConsentCard = activity!!.findViewById<MaterialCardView>(R.id.euConsentCard)
        // eu_consent
        val showAdsDb = sharedPreferences.getBoolean("showAds", true)
        // The consent card is shown only when the consent SDK reports the request as from the EEA
        // or from an unknown location, and the stored "showAds" flag (true by default) is still
        // set. Otherwise the card keeps its layout visibility and gets no click listener.
        if(ConsentInformation.getInstance(root!!.context).isRequestLocationInEeaOrUnknown() && showAdsDb){
            euConsentCard.visibility = View.VISIBLE
            euConsentCard.setOnClickListener{
                val localContext = root!!.context
                // create() returns an AlertDialog that is set up below and shown only when the
                // card is clicked.
                val alertDialogBuilder = AlertDialog.Builder(localContext)
                        .create()

                alertDialogBuilder.setTitle(root!!.resources.getString(R.string.change_consent_alert_title))
                alertDialogBuilder.setMessage(root!!.resources.getString(R.string.change_consent_alert_body))
                alertDialogBuilder.setButton(AlertDialog.BUTTON_POSITIVE,root!!.resources.getString(R.string.ok),
                        DialogInterface.OnClickListener { dialog, which ->
                            ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.UNKNOWN, "programmatic")
                            // After the status is reset to UNKNOWN, a fresh consent info update is
                            // requested. The ConsentInformation is wrapped in a Ref.ObjectRef and
                            // handed to ConsentUpdateListener with this fragment (the lambda does
                            // not rebind this) and the context.
                            val updateContext = root!!.context
                            val consentInformation = ConsentInformation.getInstance(updateContext)
                            consentInformation.requestConsentInfoUpdate(arrayOf("pub-0000000000000000"),
                                    ConsentUpdateListener(this, kotlin.jvm.internal.Ref.ObjectRef<ConsentInformation?>().apply { element = consentInformation }, updateContext))
                        })
                alertDialogBuilder.setButton(AlertDialog.BUTTON_NEUTRAL,root!!.resources.getString(R.string.cancel), NoOpDialogListener)
                alertDialogBuilder.show()
            }
        }

        // theme section
        var themeCardView = activity!!.findViewById<MaterialCardView>(R.id.themeCardView)
        // Defaults to "system". The label starts as match_system. A stored "system" on an API
        // level below Q switches it to match_battery, "dark" gives dark, and any other value,
        // unknown strings included, gives light.
        val appTheme = sharedPreferences.getString("theme", "system")
        var themeTextViewContent = formatSetting(resources.getString(R.string.theme), resources.getString(R.string.match_system))
        if(appTheme == "system"){
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                themeTextViewContent = formatSetting(resources.getString(R.string.theme), resources.getString(R.string.match_battery))
            }
        }else if(appTheme == "dark"){themeTextViewContent = formatSetting(resources.getString(R.string.theme), resources.getString(R.string.dark))}
        else{themeTextViewContent = formatSetting(resources.getString(R.string.theme), resources.getString(R.string.light))}
        var themeTextView = activity!!.findViewById<MaterialTextView>(R.id.themeTextView)

        themeTextView.text = themeTextViewContent
        // The anonymous object both extends ThemeOptionHolder and implements OnClickListener.
        // Inside onClick, this is that holder, and it is passed to each ThemeOptionListener
        // together with the open dialog.
        themeCardView.setOnClickListener(object : ThemeOptionHolder(this, AtomicReference(themeTextViewContent), AtomicReference(themeTextView), AtomicReference(sharedPreferences)), View.OnClickListener {
            override fun onClick(v: View) {
                val localContext = root!!.context
                val dialog = AlertDialog.Builder(localContext)
                        .setView(layoutInflater.inflate(R.layout.theme_alert, null))
                        .show()

                var dialogMatchSystemTextView = dialog.findViewById<MaterialTextView>(R.id.matchSystemTextView)
                // Uses the same API-level rule as the card summary above, so the dialog's first
                // option reads the same as the label on the card.
                val valueForText = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) { R.string.match_battery } else { R.string.match_system }
                dialogMatchSystemTextView.text = resources.getString(valueForText)

                var dialogMatchSystemCardView = dialog.findViewById<MaterialCardView>(R.id.matchSystemCard)
                // The match-system, light and dark cards get indices 0, 1 and 2.
                dialogMatchSystemCardView.setOnClickListener(ThemeOptionListener(0, this, dialog))

                var dialogLightCardView = dialog.findViewById<MaterialCardView>(R.id.lightCard)
                dialogLightCardView.setOnClickListener(ThemeOptionListener(1, this, dialog))

                var darkCardView = dialog.findViewById<MaterialCardView>(R.id.darkCard)
                darkCardView.setOnClickListener(ThemeOptionListener(2, this, dialog))
            }
        })

        // visit us
        var visitUsCardView = activity!!.findViewById<MaterialCardView>(R.id.visitUsCardView)
        // SettingsActionListener gets an action index with this fragment. Visit-us uses 2, and
        // below, battery uses 3, battery info 4, storage 0 and storage info 1.
        visitUsCardView.setOnClickListener(SettingsActionListener(2, this))

        // snoozeLength section
        var snoozeLengthCardView = activity!!.findViewById<MaterialCardView>(R.id.snoozeLengthCardView)
        // Defaults to 10 when no value is stored, and a stored 1 picks the singular string. The
        // number is joined directly to the unit string, so any spacing must come from the
        // resource.
        var snoozeLength = sharedPreferences.getInt("snoozeLength", 10)
        var minutesText = activity!!.resources.getString(R.string.minutes)
        if(snoozeLength == 1){
            minutesText = activity!!.resources.getString(R.string.minute)
        }
        var snoozeLengthTextViewContent = formatSetting(resources.getString(R.string.snooze_length), snoozeLength.toString() + minutesText)
        snoozeLengthTextView.text = snoozeLengthTextViewContent
        // Defaults to true. Both the switch state and the on/off summary come from this one value.
        var vibrate = sharedPreferences.getBoolean("vibrate", true)
        var vibrateSwitch = activity!!.findViewById<SwitchMaterial>(R.id.vibrateSwitch)

        var vibrateText = activity!!.resources.getString(R.string.off)
        vibrateSwitch.isChecked = vibrate
        if(vibrate){
            vibrateText = activity!!.resources.getString(R.string.on)
        }
        var vibrateLengthSpanString = formatSetting(resources.getString(R.string.vibrate), vibrateText)
        vibrateLengthTextView.text = vibrateLengthSpanString

        // time format
        val timeFormat24 = sharedPreferences.getBoolean("timeFormat24", false)
        var timeFormatText = ""
        if(timeFormat24){
            timeFormatText = activity!!.resources.getString(R.string.twentyFourHour)
        }else{
            timeFormatText = activity!!.resources.getString(R.string.twelveHour)
        }
        var timeFormatSpannableString = formatSetting(resources.getString(R.string.time_format), timeFormatText)
        timeFormatTextView.text = timeFormatSpannableString

        var timeFormatCardView = activity!!.findViewById<MaterialCardView>(R.id.timeFormatCardView)
        // Each value is wrapped in an AtomicReference and handed to the holder. Inside onClick,
        // this is that holder, and it is passed to both TimeFormatOptionListener instances: index
        // 0 for the twelve-hour card and 1 for the twenty-four-hour card.
        timeFormatCardView.setOnClickListener(object : TimeFormatOptionHolder(this, AtomicReference(sharedPreferences), AtomicReference(timeFormat24), AtomicReference(timeFormatText), AtomicReference(timeFormatSpannableString), AtomicReference(timeFormatTextView)), View.OnClickListener {
            override fun onClick(v: View) {
                val localContext = root!!.context
                val dialog = AlertDialog.Builder(localContext)
                        .setView(layoutInflater.inflate(R.layout.time_format_alert, null))
                        .show()

                val twelveHourCardView = dialog.findViewById<MaterialCardView>(R.id.twelveHourCard)
                twelveHourCardView.setOnClickListener(TimeFormatOptionListener(0, this, dialog))

                val twentyFourHourCardView = dialog.findViewById<MaterialCardView>(R.id.twentyFourHourCard)
                twentyFourHourCardView.setOnClickListener(TimeFormatOptionListener(1, this, dialog))
            }
        })

        // date format
        var dateFormatCardView = activity!!.findViewById<MaterialCardView>(R.id.dateFormatCardView)
        // With no stored value, the default "DD/MM/YYYY" is not a pattern toDisplayDateFormat
        // knows. It reaches the else branch, which also returns "DD/MM/YYYY".
        val dateFormatTextViewContent = sharedPreferences.getString("dateFormat", "DD/MM/YYYY")
        val tempDateFormat = toDisplayDateFormat(dateFormatTextViewContent.toString())
        var dateFormatTextViewSpannableContent = formatSetting(resources.getString(R.string.date_format), tempDateFormat)
        dateFormatTextView.text = dateFormatTextViewSpannableContent

        // The holder gets the preferences and the summary view. Its nine option cards get indices
        // 0 to 8 in the order listed below, and each listener gets its index and the open dialog
        // along with this holder.
        dateFormatCardView.setOnClickListener(object : DateFormatOptionHolder(this, AtomicReference(sharedPreferences), AtomicReference(dateFormatTextView)), View.OnClickListener {
            override fun onClick(v: View) {
                val localContext = root!!.context
                var dialog = AlertDialog.Builder(localContext)
                        .setView(layoutInflater.inflate(R.layout.date_format_alert, null))
                        .show()

                var ddmmyyyyDash = dialog.findViewById<MaterialCardView>(R.id.ddmmyyyyDashCard)
                ddmmyyyyDash.setOnClickListener(DateFormatOptionListener(0, this, dialog))

                var ddmmyyyy = dialog.findViewById<MaterialCardView>(R.id.ddmmyyyyCard)
                ddmmyyyy.setOnClickListener(DateFormatOptionListener(1, this, dialog))

                var dd_month_yyyy = dialog.findViewById<MaterialCardView>(R.id.ddmonyyyyCard)
                dd_month_yyyy.setOnClickListener(DateFormatOptionListener(2, this, dialog))

                var mmddyyyyDash = dialog.findViewById<MaterialCardView>(R.id.mmddyyyyDashCard)
                mmddyyyyDash.setOnClickListener(DateFormatOptionListener(3, this, dialog))

                var mmddyyyy = dialog.findViewById<MaterialCardView>(R.id.mmddyyyyCard)
                mmddyyyy.setOnClickListener(DateFormatOptionListener(4, this, dialog))

                var month_dd_yyyy = dialog.findViewById<MaterialCardView>(R.id.monddyyyyCard)
                month_dd_yyyy.setOnClickListener(DateFormatOptionListener(5, this, dialog))

                var yyyyMMDDDash = dialog.findViewById<MaterialCardView>(R.id.yyyymmddDashCard)
                yyyyMMDDDash.setOnClickListener(DateFormatOptionListener(6, this, dialog))

                var yyyyMMDD = dialog.findViewById<MaterialCardView>(R.id.yyyymmddCard)
                yyyyMMDD.setOnClickListener(DateFormatOptionListener(7, this, dialog))

                var YyyyMon_dd = dialog.findViewById<MaterialCardView>(R.id.yyyymonddCard)
                YyyyMon_dd.setOnClickListener(DateFormatOptionListener(8, this, dialog))
            }
        })

        // Unlike the other cards, snooze uses a named listener. It is built from the current
        // length, preferences, summary text and view, each wrapped in an AtomicReference.
        val snoozeLengthCardViewListener = SnoozeLengthListener(
                this,
                AtomicReference<Int?>(snoozeLength), AtomicReference<SharedPreferences?>(sharedPreferences),
                AtomicReference<SpannableStringBuilder?>(snoozeLengthTextViewContent),
                AtomicReference<MaterialTextView?>(snoozeLengthTextView)
        )
        snoozeLengthCardView.setOnClickListener(snoozeLengthCardViewListener)

        // vibrate section
        vibrateSwitch.setOnClickListener{
            // The switch has already toggled when the click fires, so isChecked holds the new
            // state, and that is what gets written to "vibrate".
            if(vibrateSwitch.isChecked){
                var editor = sharedPreferences.edit()
                editor.putBoolean("vibrate", true)
                editor.commit()
            }else{
                var editor = sharedPreferences.edit()
                editor.putBoolean("vibrate", false)
                editor.commit()
            }
            // update ui
            vibrate = sharedPreferences.getBoolean("vibrate", true)
            vibrateText = activity!!.resources.getString(R.string.off)
            vibrateSwitch.isChecked = vibrate
            vibrateText = if(vibrate){
                resources.getString(R.string.on)
            }else{
                resources.getString(R.string.off)
            }
            vibrateLengthSpanString = formatSetting(resources.getString(R.string.vibrate), vibrateText)
            vibrateLengthTextView.text = vibrateLengthSpanString
        }

        // battery section
        var batteryCardView = activity!!.findViewById<MaterialCardView>(R.id.batteryCardView)
        batteryCardView.setOnClickListener(SettingsActionListener(3, this))


        var batteryInfoButton = activity!!.findViewById<Button>(R.id.batteryInfoButton)
        batteryInfoButton.setOnClickListener(SettingsActionListener(4, this))

        // storage section
        var storageCardView = activity!!.findViewById<MaterialCardView>(R.id.storageCardView)
        storageCardView.setOnClickListener(SettingsActionListener(0, this))

        var storageInfoButton = activity!!.findViewById<Button>(R.id.storageInfoButton)
        storageInfoButton.setOnClickListener(SettingsActionListener(1, this))
    }
}
