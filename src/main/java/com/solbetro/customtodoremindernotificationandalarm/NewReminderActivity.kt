/*
 * Screen for creating or editing one reminder. onCreate reads shared preferences for ad state, the
 * user's location and display formats, wires each tile to a listener, and either starts loading an
 * existing reminder or fills in defaults for a new one. Pickers and listeners write their choices
 * back into this activity's fields. On save, onOptionsItemSelected gathers those fields into
 * extras and starts ReminderService with a "save" or "update" command; on delete it sends
 * "dismiss" or first asks for confirmation. The map callback, the location picker and the audio
 * recorder share the same fields and the coroutine scope, which onDestroy cancels.
 */
package com.solbetro.customtodoremindernotificationandalarm

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.StyleSpan
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.android.material.card.MaterialCardView
import com.google.android.material.chip.Chip
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView
import app.reminder.GeofenceData
import app.reminder.GeofenceDao
import app.reminder.LocationAdapter
import app.reminder.LoadReminderForEditCoroutine
import app.reminder.NoOpClickListener2
import app.reminder.PlaceDetailsSuccessListener
import app.reminder.PlaceErrorLogger
import app.reminder.ReminderItem
import app.reminder.ReminderViewModel
import app.reminder.TitleTextWatcher
import app.reminder.DismissRepeatingListener
import app.reminder.ReenableViewsRunnable
import unnamed.ColorSquareClickListener
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Most fields are mutable and non-private so that separate listener, watcher and coroutine classes
 * can read and write them while the reminder is being built.
 */
@Suppress("DEPRECATION")
class NewReminderActivity : AppCompatActivity(), OnMapReadyCallback {

    /***Cleared while the ad-free grace period is still running**/
    private var isSaved = true

    /**
     * Tracks which chip in the location picker is checked; showLocationPicker sets it back to true
     * each time the dialog opens.
     */
    internal var arrivingChecked = true
    /**
     * Id of the chosen location, or null when none is chosen; the save extras only include
     * "locationId" when it is non-null.
     */
    internal var locationId: Long?= null

    /**
     * Flags and place ids for up to four or five place predictions, exposed as plain fields for
     * the classes that fill and read them.
     */
    @JvmField var hasFirstPrediction = false
    @JvmField var hasSecondPrediction = false
    @JvmField var hasThirdPrediction = false
    @JvmField var hasFourthPrediction = false
    /**
     * Set only here; nothing in this class reads or writes it again.
     */
    private var isTimeSet = false
    /**
     * When true, the delete action asks for confirmation before dismissing instead of sending
     * "dismiss" at once.
     */
    @JvmField var hasAlarmSet = false

    /*** Reminder title edit text*/
    internal lateinit var reminderTitleView: EditText
    /**
     * Layout that wraps reminderTitleView.
     */
    internal lateinit var titleInputLayout: TextInputLayout

    /*** Flag indicating whether we have called this activity to edit a reminder */
    private var isEditMode = false

    /*** ID of reminder being edited (or 0 if none) */
    internal var reminderId: Long = 0

    /*** ViewModel used when editing a reminder*/

    internal lateinit var reminderViewModel: ReminderViewModel
    /*** Google map that is ready to use*/
    internal lateinit var map: GoogleMap

    /*** Coroutine scope on the main dispatcher*/
    internal val scope = CoroutineScope(Dispatchers.Main)

    /**
     * Reminder and location records; as lateinit they must be assigned before they are read, or
     * access throws.
     */
    internal lateinit var reminder: ReminderItem

    internal lateinit var location: GeofenceData

    /**
     * Current search text, handed to each new LocationAdapter when the picker opens.
     */
    internal var searchQuery: String = ""

    /**
     * Null until the user picks arriving or leaving; the "arriving" extra is only sent when it is
     * set.
     */
    internal var isArriving: Boolean? = null

    /***Declaring all the text views that need to be accessed globally*/
    internal lateinit var repeatingTextView: MaterialTextView
    /**
     * Each tile shows a bold label followed by its value, built with buildSpannedLabel.
     */
    internal lateinit var timeTextView: MaterialTextView
    internal lateinit var dateTextView: MaterialTextView
    internal lateinit var typeTextView: MaterialTextView
    internal lateinit var soundTextView: MaterialTextView
    internal lateinit var colorLabelTextView: MaterialTextView
    internal lateinit var locationTextView: MaterialTextView
    internal lateinit var editTextDescription: EditText
    private lateinit var labelTextView: MaterialTextView
    /** Date and time the reminder is set for */
    @JvmField var reminderCalendar: Calendar = Calendar.getInstance()
    /**
     * Date in the fixed "M/d/yyyy" pattern sent to the service, independent of the display format
     * the user picked.
     */
    @JvmField var dateString: String = ""
    /**
     * Time in the fixed "H:mm" pattern sent to the service, even when the tile shows 12-hour time.
     */
    internal var timeString: String = ""
    /**
     * Sent upper-cased in the service extras, so "Notification" becomes "NOTIFICATION".
     */
    internal var reminderType: String = "Notification"
    /**
     * Key for getColorResId; "none" means no label icon is shown.
     */
    internal var colorLabel: String = "none"
    /***Initializes the sound tile's default uri to text to speech.**/
    @JvmField var soundUri: String = "textToSpeech"
    /**
     * Display name of the sound; onCreate sets it to the text-to-speech string.
     */
    @JvmField var soundTitle: String = ""
    /**
     * Target file for onRecord; onCreate places it in the cache directory.
     */
    @JvmField var audioFilePath: String = ""
    /**
     * The delete path sends defaultRepeating, while the save path sends repeating, the value the
     * user picked.
     */
    internal var defaultRepeating: String = "Never"
    internal var repeating: String = "Never"

    /*** User location read from preferences, used to center the map */
    var latitude: String = "0"
    var longitude: String = "0"

    /**
     * Place ids kept alongside the prediction flags above.
     */
    @JvmField var firstPlaceId: String =  ""
    @JvmField var secondPlaceId: String =  ""
    @JvmField var thirdPlaceId: String =  ""
    @JvmField var fourthPlaceId: String =  ""
    @JvmField var fifthPlaceId: String = ""

    /*** StyleSpan used for the bold labels in the reminder header */
    private val boldSpan = StyleSpan(Typeface.BOLD)

    /*** StyleSpan used for after the bold labels in the reminder header */
    private val normalSpan = StyleSpan(Typeface.NORMAL)

    /*** Audio media recorder / player */
    private var recorder: MediaRecorder? = null
    /**
     * onStop releases and nulls both the recorder and the player.
     */
    @JvmField var player: MediaPlayer? = null

    /*** Interstitial ad and consent state for AdMob */
    private lateinit var mInterstitialAd: InterstitialAd
    /**
     * Read from preferences in onCreate; together with isSaved it decides whether an interstitial
     * is created, loaded and shown.
     */
    private var showAds: Boolean = true
    /**
     * True only when the stored consent status is NON_PERSONALIZED; it adds an extra to the ad
     * request.
     */
    private var nonPersonalizedAds: Boolean = false
    /**
     * Consent status read in onCreate.
     */
    private var consentStatus: ConsentStatus? = null

    /*** Permissions needed for audio recording*/
    @JvmField var recordPermissions = arrayOf(Manifest.permission.RECORD_AUDIO)

    /*** Marker (to be shown on map) and zoom value for map */
    internal lateinit var marker: MarkerOptions
    /**
     * Zoom level used when the camera is first placed on the user's location.
     */
    @JvmField val mapZoom = 16f

    /**
     * In night mode it applies the raw JSON style and logs whether parsing worked; a missing
     * resource is caught and logged instead of crashing. It then builds an azure marker at the
     * stored user location, keeps the marker and map in fields for later use, and moves the camera
     * there without animation at mapZoom before adding the marker.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        val nightModeFlags = this.resources.configuration.uiMode and
                Configuration.UI_MODE_NIGHT_MASK
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
            try {
                // Customise the styling of the base map using a JSON object defined
                // in a raw resource file.
                val success: Boolean = googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                        this, R.raw.style_json
                    )
                )
                val styleMessage = if (success){
                    "Style parsing success."
                } else {
                    "Style parsing failed."
                }
                Log.e("myTag", styleMessage)
            } catch (e: Resources.NotFoundException) {
                Log.e("myTag", "Can't find style. Error: ", e)
            }
        }
        val newMarked = MarkerOptions()
        newMarked
            .position(LatLng(latitude.toDouble(), longitude.toDouble()))
            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
        marker = newMarked
        this.map = googleMap
        val cameraPosition = CameraUpdateFactory.newLatLngZoom(
            LatLng(
                latitude.toDouble(),
                longitude.toDouble()
            ), mapZoom
        )
        googleMap.moveCamera(cameraPosition)
        googleMap.addMarker(marker)
    }
    /**
     * Order matters: permissions and ad state come first, then views and listeners are bound, and
     * only then does edit mode start loading data or create mode fill defaults, because both paths
     * write into the views found here.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_alarm_notification)

        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
        // Fine location is requested with code 300 and, from Android Q, background location with
        // code 400; onRequestPermissionsResult acts only on code 3, so these requests start
        // nothing there.
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 300)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), 400)
        }

        val consent = ConsentInformation.getInstance(this)
        consentStatus = consent.consentStatus
        if (consentStatus == ConsentStatus.NON_PERSONALIZED){
            nonPersonalizedAds = true
        }

        val extrasPref = getSharedPreferences("PreferenceFile", Context.MODE_PRIVATE)
        // Wrapped so the date and time listeners share one reference to the preferences.
        val extrasPrefRef = AtomicReference<SharedPreferences?>(extrasPref)
        latitude = extrasPref.getString("userLatitude", "0")!!
        longitude = extrasPref.getString("userLongitude", "0")!!
        // -1 when the counter has never been stored; the first save writes 0, because the save
        // path adds one to the value it reads.
        val savesAndUpdates = extrasPref.getInt("savesAndUpdates", -1)

        // The default is true, so the grace dialog appears only when "adGraceStartShown" has been
        // stored as false; afterwards it is set to true with a synchronous commit so it shows
        // once.
        val graceStartDisplayed = extrasPref.getBoolean("adGraceStartShown", true)

        if (!graceStartDisplayed){
            val builder = AlertDialog.Builder(this).create()
            builder.setTitle(this.resources.getString(R.string.ad_grace_start_title))
            builder.setMessage(this.resources.getString(R.string.ad_grace_start_body))
            builder.setButton(AlertDialog.BUTTON_POSITIVE, this.resources.getString(R.string.ok), NoOpDialogClickListener.FIRST_INSTANCE)
            builder.show()
            val editor = extrasPref.edit()
            editor.putBoolean("adGraceStartShown", true)
            editor.commit()
        }

        showAds = extrasPref.getBoolean("showAds", true)
        Log.d("myTag", "showUserAds: "+showAds.toString())


        // The grace start date is parsed in "M/d/yyyy" and pushed forward 15 days; while today is
        // still earlier than that day, isSaved becomes false and no interstitial is created or
        // shown.
        val sdf = SimpleDateFormat("M/d/yyyy")
        val savedDateString = extrasPref.getString("adGraceStartDate", "11-11-2000")
        val lastDaysAdFreeDate = sdf.parse(savedDateString)

        val lastDaysAdFreeCal = Calendar.getInstance()
        lastDaysAdFreeCal.time = lastDaysAdFreeDate
        lastDaysAdFreeCal.add(Calendar.DAY_OF_YEAR, 15)
        val today = Calendar.getInstance()

        if (today.before(lastDaysAdFreeCal)){
            isSaved = false
        }

        // mInterstitialAd is lateinit and only assigned inside this block; the save path touches
        // it only under the same showAds && isSaved check, which keeps it from being read
        // unassigned.
        if (showAds && isSaved){
            mInterstitialAd = InterstitialAd(this)
            // An ad is loaded only when the counter is above 10 and a multiple of 5: with 15 it
            // loads, with 12 or 10 it does not. The save path shows it only under the same test on
            // the same stored value.
            if (savesAndUpdates>10 && savesAndUpdates%5==0){
                val extras = Bundle()
                if (nonPersonalizedAds) {
                    extras.putString("npa", "1")
                    Log.d("myTag", "non-personalized interstitial extra added")
                }
                Log.d("myTag", "Loading ad")
                mInterstitialAd.adUnitId = "ca-app-pub-3940256099942544/1033173712"
                val adRequestBuilder = AdRequest.Builder()
                adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                mInterstitialAd.loadAd(adRequestBuilder.build())
            }
        }

        /*** Set the view elements of this screen*/
        reminderTitleView = findViewById(R.id.edit_word)
        titleInputLayout = findViewById(R.id.edit_word_input_layout)
        soundTitle = getString(R.string.text_to_speech)
        typeTextView = findViewById(R.id.materialTextViewType)
        // Each option tile passes its own index, 0 to 4, to the shared OptionClickListener class
        // so one class can serve every tile.
        typeTextView.setOnClickListener(OptionClickListener(0, this))
        /***Sets output file for when sound is recorded.**/
        audioFilePath = "${cacheDir}/audiorecordtemp.3gp"

        soundTextView = findViewById(R.id.materialTextViewSound)
        soundTextView.setOnClickListener(OptionClickListener(1, this))

        dateTextView = findViewById(R.id.materialTextViewDate)
        // Date and time tiles share DateTimePickerClickListener, told apart by index 0 and 1.
        dateTextView.setOnClickListener(DateTimePickerClickListener(0, this, extrasPrefRef))

        timeTextView = findViewById(R.id.materialTextViewTime)
        timeTextView.setOnClickListener(DateTimePickerClickListener(1, this, extrasPrefRef))

        repeatingTextView = findViewById(R.id.materialTextViewRepeating)
        val repeatingString = getString(R.string.repeating)
        val never = resources.getString(R.string.never)
        repeatingTextView.text = buildSpannedLabel(repeatingString, never)
        repeatingTextView.setOnClickListener(OptionClickListener(2, this))

        colorLabelTextView = findViewById(R.id.materialTextViewColorLabel)
        val colorLabel = getString(R.string.label)
        val none = resources.getString(R.string.none)
        colorLabelTextView.text = buildSpannedLabel(colorLabel, none)
        colorLabelTextView.setOnClickListener(OptionClickListener(3, this))

        locationTextView = findViewById(R.id.materialTextViewLocation)
        // Flow: without background location, but with fine location granted, it explains (early
        // use) or asks at once, then opens the picker; with background location already granted it
        // hides the keyboard and opens the picker. If neither is granted, the tap does nothing.
        locationTextView.setOnClickListener{

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)!= PackageManager.PERMISSION_GRANTED){
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED){
                    val dialog = AlertDialog.Builder(this).create()

                    // The explanation dialog is only shown before the first save; the dismiss
                    // listener below only runs if the dialog is actually shown and dismissed, so
                    // later the permission is asked and the picker opened at once.
                    if (savesAndUpdates < 1){
                        dialog.setTitle(resources.getString(R.string.gps_permission_title))
                        dialog.setMessage(resources.getString(R.string.gps_permission_body))
                        dialog.setButton(AlertDialog.BUTTON_POSITIVE, resources.getString(R.string.ok), NoOpDialogClickListener.SECOND_INSTANCE)
                        dialog.show()
                    } else {
                        // Request code 3 is the one onRequestPermissionsResult answers by starting
                        // PingLocationService.
                        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), 3)
                        showLocationPicker()
                    }
                    dialog.setOnDismissListener{
                        val permissionId = 3
                        ActivityCompat.requestPermissions(this,
                            arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                            , permissionId)
                        showLocationPicker()
                    }
                }
            }
            else {

                hideKeyboard()
                showLocationPicker()
            }
        }

        val locationText = buildSpannedLabel(getString(R.string.location_spaced), resources.getString(R.string.none))
        locationTextView.text = locationText

        labelTextView = findViewById(R.id.materialTextViewLabel)
        labelTextView.setOnClickListener(OptionClickListener(4, this))

        /*** Initialize the description EditText*/
        editTextDescription = findViewById(R.id.editTextDescription)

        /*** Check to see if this is a view/edit of an existing reminder. If it is, load the reminder's fields */
        // Get the Intent that started this activity
        val intent = intent

        // Get the application extras from the Intent to check to see if we are editing an existing reminder
        val extras = intent.extras

        // If extras contains a reminder id, extract it
        if (extras != null) {
            // Missing keys give false and 0, so an intent without extras opens the screen in
            // create mode.
            isEditMode = extras.getBoolean("isEdit")
            reminderId = extras.getLong("reminderId")
        }
        // Okay we're good to go, and if we have an existing reminder, we automatically display its contents
        if (isEditMode) {
            val notificationManager = NotificationManagerCompat.from(this)
            // The notification is cancelled using the reminder id cast to Int as its notification
            // id, so the reminder being edited stops showing.
            notificationManager.cancel(reminderId.toInt())
            title = resources.getString(R.string.edit_reminder)
            // Get a new or existing ViewModel from the ViewModelProvider
            reminderViewModel = ViewModelProviders.of(this).get(ReminderViewModel::class.java)

            /***Loads the selected alarm for editing**/
            //Coroutine loading reminder data
            LoadReminderForEditCoroutine(this, extrasPref).invoke(scope)

        } else {
            reminderTitleView.isFocusableInTouchMode = true
            reminderTitleView.isFocusable = true
            reminderTitleView.requestFocus()
            //rounds Calendar to upcoming half hour as default reminder time.
            val minuteNow = reminderCalendar.get(Calendar.MINUTE)
            // Rounds up to the next half hour and clears seconds: 10:17 gets 13 minutes and
            // becomes 10:30; 10:00 becomes 10:30; 10:30 and 10:45 move to the next hour and then
            // to minute 0, giving 11:00.
            if (minuteNow < 30) {
                val addMinutes = 30 - minuteNow
                reminderCalendar.add(Calendar.MINUTE, addMinutes)
            } else {
                reminderCalendar.add(Calendar.HOUR_OF_DAY, 1)
                reminderCalendar.set(Calendar.MINUTE, 0)
            }
            reminderCalendar.set(Calendar.SECOND, 0)
            reminderCalendar.set(Calendar.MILLISECOND, 0)
            // sets default time for new reminders when opening activity.
            val timeFormat: String = if (extrasPref.getBoolean("timeFormat24", true)) {
                "H:mm"
            } else {
                "h:mm a"
            }
            // The tile shows the user's 12- or 24-hour format, while timeString keeps "H:mm" for
            // the service; 14:05 shows as "2:05 PM" but is sent as "14:05".
            val timeFormatted = SimpleDateFormat(timeFormat).format(reminderCalendar.time)
            timeString = SimpleDateFormat("H:mm").format(reminderCalendar.time)
            val time = resources.getString(R.string.time)
            timeTextView.text = buildSpannedLabel(time, timeFormatted)
            // sets default date for new reminders when opening activity.
            val dateFormat: String? = extrasPref.getString("dateFormat", "M/d/yyyy")
            // Same split for the date: the tile uses the stored "dateFormat" and dateString keeps
            // "M/d/yyyy".
            val dateFormatted = SimpleDateFormat(dateFormat!!).format(reminderCalendar.time)
            dateString = SimpleDateFormat("M/d/yyyy").format(reminderCalendar.time)
            val date = resources.getString(R.string.date)
            dateTextView.text = buildSpannedLabel(date, dateFormatted)
            // sets default reminder type for new reminders when opening activity.
            val type = getString(R.string.type)
            typeTextView.text = buildSpannedLabel(type, resources.getString(R.string.notification))
            val sound = getString(R.string.sound)
            soundTextView.text = buildSpannedLabel(sound, resources.getString(R.string.text_to_speech))
            val inputMethod = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Forces the keyboard open so the title field, which just took focus, can be typed
            // into at once.
            inputMethod.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY)
            // The title watcher is only attached in create mode.
            reminderTitleView.addTextChangedListener(TitleTextWatcher(this))
        }
    }


    /*** Initialize contents of the Activity's options menu */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the options menu from XML
        val inflater = menuInflater
        inflater.inflate(R.menu.action_menu, menu)
        // If we're in create mode, hide the delete option
        if (!isEditMode) {
            // isEditMode is set in onCreate, which runs before the menu is built, so the delete
            // item is hidden for new reminders.
            val deleteMenuItem = menu!!.findItem(R.id.action_delete)
            deleteMenuItem.isVisible = false
        }

        return super.onCreateOptionsMenu(menu)
    }

    /*** Handle the Save and (optionally) Delete button selections from the options menu */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_save -> {
                val replyIntent = Intent()
                val bundleSave = Bundle()
                bundleSave.putBoolean("isEdit", false)
                bundleSave.putLong("reminderId", reminderId)
                intent.putExtras(bundleSave)
                // Two checks come before anything is sent: a non-empty title and a time not in the
                // past; each failure shows a toast and keeps the screen open.
                if (TextUtils.isEmpty(reminderTitleView.text)) {
                    val toast = Toast.makeText(this, R.string.title_required, Toast.LENGTH_LONG)
                    toast.show()
                } else {
                    /*** Call pastError Toast if reminder is set for a date in the past*/
                    val now = Calendar.getInstance()
                    if (reminderCalendar.before(now)) {
                        val toast = Toast.makeText(this, R.string.pastError, Toast.LENGTH_LONG)
                        toast.show()
                    } else {
                        replyIntent.putExtra("com.solbetro.android.customtodoremindernotificationandalarm.REPLY", reminderTitleView.text.toString())
                        // "update" only when editing with a real id; an edit call with id 0 is
                        // sent as a new "save".
                        val mAction: String? = if (isEditMode && reminderId != 0L) {
                            "update"
                        } else {
                            "save"
                        }
                        /***Starts the intent service.**/
                        val serviceIntent = Intent(this.applicationContext, ReminderService::class.java)
                        val serviceExtras = Bundle()
                        serviceExtras.putString("serviceCommand", mAction)
                        serviceExtras.putLong("reminderId", reminderId)
                        serviceExtras.putString("title", reminderTitleView.text.toString())
                        serviceExtras.putString("reminderType", reminderType.uppercase(Locale.getDefault()))
                        serviceExtras.putString("repeating", repeating.uppercase(Locale.getDefault()))
                        serviceExtras.putString("timeString",timeString)
                        serviceExtras.putString("dateString", dateString)
                        serviceExtras.putString("uri", soundUri)
                        serviceExtras.putString("soundTitle", soundTitle)
                        serviceExtras.putString("colorLabel", colorLabel)
                        serviceExtras.putString("description", editTextDescription.text.toString())
                        // Location id and direction are added only when chosen, so a reminder
                        // without a location carries neither key.
                        locationId?.let { serviceExtras.putLong("locationId", it) }
                        isArriving?.let { serviceExtras.putBoolean("arriving", it) }

                        serviceIntent.putExtras(serviceExtras)
                        this.startService(serviceIntent)

                        setResult(Activity.RESULT_OK, replyIntent)
                        hideKeyboard()
                        // finish only schedules closing, so the lines below still run: the save
                        // counter goes up by one and the interstitial may show over the closing
                        // screen.
                        finish()
                        val extrasPref = getSharedPreferences("PreferenceFile", Context.MODE_PRIVATE)
                        val savesAndUpdates = extrasPref.getInt("savesAndUpdates", -1)
                        val extrasPrefEditor = extrasPref.edit()
                        extrasPrefEditor.putInt("savesAndUpdates", savesAndUpdates+1)
                        extrasPrefEditor.commit()
                        Log.d("myTag", "pref int: "+savesAndUpdates.toString())
                        //Ad to show on save

                        if (showAds && isSaved){
                            // Uses the counter read before this save's increment, the same value
                            // onCreate tested, so an ad loaded there is also allowed to show here.
                            if (mInterstitialAd.isLoaded && savesAndUpdates>10 && savesAndUpdates%5==0) {
                                mInterstitialAd.show()

                            } else {
                                Log.d("myTag", "The interstitial wasn't loaded yet or the preference wasn't " +
                                        "greater than 10 and mod divide equal to 3.")
                            }
                        }
                    }
                }
            }
            R.id.action_delete -> {
                // Confirmation is only asked when hasAlarmSet is true; the handling of the answer
                // is in DismissRepeatingListener.
                if (hasAlarmSet){
                    val builder = AlertDialog.Builder(this).create()
                    builder.setTitle(resources.getString(R.string.deleteDialogTitle))
                    builder.setMessage(resources.getString(R.string.deleteDialogBody))
                    builder.setButton(AlertDialog.BUTTON_POSITIVE, resources.getString(R.string.yes), DismissRepeatingListener(this))
                    builder.setButton(AlertDialog.BUTTON_NEUTRAL, resources.getString(R.string.cancel), NoOpClickListener2.INSTANCE)
                    builder.show()
                }
                else {
                    // The "dismiss" extras carry defaultRepeating and no color label, description
                    // or location fields.
                    val serviceIntent2 = Intent(this.applicationContext, ReminderService::class.java)
                    val serviceExtras2 = Bundle()
                    serviceExtras2.putString("serviceCommand", "dismiss")
                    serviceExtras2.putLong("reminderId", reminderId)
                    serviceExtras2.putString("title", reminderTitleView.text.toString())
                    serviceExtras2.putString("reminderType", reminderType.uppercase(Locale.getDefault()))
                    serviceExtras2.putString("repeating", defaultRepeating.uppercase(Locale.getDefault()))
                    serviceExtras2.putString("timeString",timeString)
                    serviceExtras2.putString("dateString", dateString)
                    serviceExtras2.putString("uri", soundUri)
                    serviceExtras2.putString("soundTitle", soundTitle)
                    serviceIntent2.putExtras(serviceExtras2)
                    this.startService(serviceIntent2)
                    setResult(Activity.RESULT_OK, Intent())
                    finish()
                }
            }
        }
        // Saving or deleting does not consume the event; the result of the superclass handler is
        // returned either way.
        return super.onOptionsItemSelected(item)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent so later getIntent calls see it; onCreate does not run again, so
        // an edit target in the new intent is not loaded.
        setIntent(intent)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>,
                                            grantResults: IntArray) {
        // Only code 3, the request made from the location tile, starts the location service.
        if (requestCode == 3){
            this.startService(Intent(this, PingLocationService::class.java))
        }
    }


    /*** Release MediaRecord/Player options on stop of this activity*/
    override fun onStop() {
        super.onStop()
        // Releasing and nulling both means a later onRecord(false) finds no recorder and does
        // nothing, and a new recording builds a fresh recorder.
        recorder?.release()
        recorder = null
        player?.release()
        player = null
    }

    /*** Cancels the screen's coroutines, such as a reminder still loading, with the screen */
    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }


    /**
     * Only forwards to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        super.onActivityResult(requestCode, resultCode, resultData)
    }


    /**
     * Joins label and value with one space, bold over the label and normal from just after the
     * space: for "Type" and "Alarm" the text is "Type Alarm", bold covers 0 to 4 and normal starts
     * at 5.
     */
    fun buildSpannedLabel(label: String, value: String): SpannableStringBuilder {
        val buildLabel = "$label $value"
        val ssb = SpannableStringBuilder(buildLabel)
        ssb.setSpan(boldSpan, 0, label.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        ssb.setSpan(normalSpan, label.length + 1, value.length + label.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        return ssb
    }

    /**
     * Maps a color label key to its color resource; any other key, "none" included, gives white.
     */
    fun getColorResId(key: String): Int {
        return when (key) {
            "greenLabel" -> R.color.greenLabel
            "darkGreenLabel" -> R.color.darkGreenLabel
            "blueLabel" -> R.color.blueLabel
            "darkBlueLabel" -> R.color.darkBlueLabel
            "lightBlueLabel" -> R.color.lightBlueLabel
            "orangeLabel" -> R.color.orangeLabel
            "yellowLabel" -> R.color.yellowLabel
            "lightPurpleLabel" -> R.color.lightPurpleLabel
            "purpleLabel" -> R.color.purpleLabel
            "pinkLabel" -> R.color.pinkLabel
            "grayLabel" -> R.color.grayLabel
            "blackLabel" -> R.color.blackLabel
            "brownLabel" -> R.color.brownLabel
            "redLabel" -> R.color.redLabel
            else -> R.color.white
        }
    }


    /*** Hides the soft keyboard.*/
    fun hideKeyboard() {
        val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the title field's window token, so reminderTitleView must be bound first.
        imm.hideSoftInputFromWindow(reminderTitleView.windowToken, 0)
    }


    /*** Looks up the coordinates of a place and hands them to the two edit texts. */
    internal fun fetchPlaceLatLng(placeId: String, latitudeEditText: EditText, longitudeEditText: EditText) {
        // A new Places client is created on each call and only the coordinates field is requested;
        // results and errors go to the two listeners.
        val placesClient: PlacesClient = Places.createClient(this)
        val placeFields = listOf(Place.Field.LAT_LNG)
        val request = FetchPlaceRequest.newInstance(placeId, placeFields)
        placesClient.fetchPlace(request)
            .addOnSuccessListener(PlaceDetailsSuccessListener(this, latitudeEditText, longitudeEditText))
            .addOnFailureListener(PlaceErrorLogger.INSTANCE)
    }


    /*** Starts recording to the temporary audio file, or stops and releases the recorder. */
    fun onRecord(start: Boolean) {
        if (start) {
            // The setters run in the order MediaRecorder requires: source, then output format,
            // then file and encoder, then prepare and start. The recorder is stored even if
            // prepare fails, so stopping later still releases it.
            recorder = MediaRecorder().apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
                setOutputFile(audioFilePath)
                setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
                try {
                    // If prepare fails, nothing is recorded.
                    prepare()
                    start()
                } catch (e: IOException) {
                    Log.e("AudioRecordTest", "prepare() failed")
                }
            }
        } else {
            recorder?.apply {
                // stop throws if nothing was recorded, or recording never started.
                try {
                    stop()
                } catch (e: RuntimeException) {
                    Log.e("AudioRecordTest", "stop() failed")
                }
                // Release runs whether or not stop succeeded, and the field is cleared so the same
                // recorder is never stopped twice.
                release()
            }
            recorder = null
        }
    }


    /*** Shows the chosen repeat option in the repeating tile and closes the dialog. */
    internal fun setRepeatingText(dialog: AlertDialog, repeatingValue: String) {
        // Only changes the tile text; the repeating field itself is not written here.
        val repeatingLabel = resources.getString(R.string.repeating)
        val spannedLabel = buildSpannedLabel(repeatingLabel, repeatingValue)
        repeatingTextView.text = spannedLabel
        dialog.dismiss()
    }


    /*** Stores the chosen color label, tints the label icon accordingly and closes the dialog. */
    internal fun setColorLabel(label: String, dialog: AlertDialog) {
        colorLabel = label
        // "none" shows the word and removes the icon; any other key shows the label with an icon
        // tinted through getColorResId, and an unknown key tints it white.
        if (label == "none") {
            colorLabelTextView.text = buildSpannedLabel(getString(R.string.label), resources.getString(R.string.none))
            colorLabelTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        } else {
            colorLabelTextView.text = buildSpannedLabel(resources.getString(R.string.label), " ")
            colorLabelTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_label_black_24dp, 0)
            val compoundDrawables = colorLabelTextView.compoundDrawables
            // SRC_IN replaces the icon's colors with the label color while keeping its shape.
            for (drawable in compoundDrawables.filterNotNull()) {
                drawable.colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(this, getColorResId(colorLabel)),
                    PorterDuff.Mode.SRC_IN
                )
            }
        }
        dialog.dismiss()
    }


    /*** Opens the color label picker dialog and wires up each color square. */
    internal fun showColorLabelPicker(view: MaterialTextView) {
        // Each square passes its own index to the shared ColorSquareClickListener, together with
        // the dialog so the choice can close it; the cancel view uses index 5.
        val alertDialog = AlertDialog.Builder(this)
            .setView(layoutInflater.inflate(R.layout.color_label_picker, null)).show()
        alertDialog.findViewById<MaterialCardView>(R.id.yellowSquare)
            .setOnClickListener(ColorSquareClickListener(6, this, alertDialog))
        alertDialog.findViewById<MaterialCardView>(R.id.greenSquare)
            .setOnClickListener(ColorSquareClickListener(7, this, alertDialog))
        alertDialog.findViewById<MaterialCardView>(R.id.blueSquare)
            .setOnClickListener(ColorSquareClickListener(8, this, alertDialog))
        alertDialog.findViewById<MaterialCardView>(R.id.darkBlueSquare)
            .setOnClickListener(ColorSquareClickListener(9, this, alertDialog))
        alertDialog.findViewById<MaterialCardView>(R.id.purpleSquare)
            .setOnClickListener(ColorSquareClickListener(10, this, alertDialog))
        alertDialog.findViewById<MaterialCardView>(R.id.redSquare)
            .setOnClickListener(ColorSquareClickListener(11, this, alertDialog))
        alertDialog.findViewById<MaterialCardView>(R.id.orangeSquare)
            .setOnClickListener(ColorSquareClickListener(12, this, alertDialog))
        alertDialog.findViewById<MaterialCardView>(R.id.darkGreenSquare)
            .setOnClickListener(ColorSquareClickListener(13, this, alertDialog))
        alertDialog.findViewById<MaterialCardView>(R.id.blackSquare)
            .setOnClickListener(ColorSquareClickListener(14, this, alertDialog))
        alertDialog.findViewById<MaterialCardView>(R.id.pinkSquare)
            .setOnClickListener(ColorSquareClickListener(0, this, alertDialog))
        alertDialog.findViewById<MaterialCardView>(R.id.brownSquare)
            .setOnClickListener(ColorSquareClickListener(1, this, alertDialog))
        alertDialog.findViewById<MaterialCardView>(R.id.graySquare)
            .setOnClickListener(ColorSquareClickListener(2, this, alertDialog))
        alertDialog.findViewById<MaterialCardView>(R.id.lightBlueSquare)
            .setOnClickListener(ColorSquareClickListener(3, this, alertDialog))
        alertDialog.findViewById<MaterialCardView>(R.id.lightPurpleSquare)
            .setOnClickListener(ColorSquareClickListener(4, this, alertDialog))
        alertDialog.findViewById<MaterialTextView>(R.id.cancelSquare)
            .setOnClickListener(ColorSquareClickListener(5, this, alertDialog))
    }


    /*** Disables the given views and enables them again after ten seconds. */
    internal fun disableViewsTemporarily(firstTextView: MaterialTextView, secondTextView: MaterialTextView,
                                         thirdTextView: MaterialTextView, fourthTextView: MaterialTextView,
                                         fifthTextView: MaterialTextView, editText: EditText) {
        // Six views are disabled and a Handler on the current thread's looper brings them back
        // after 10000 ms, that is ten seconds.
        firstTextView.isEnabled = false
        secondTextView.isEnabled = false
        thirdTextView.isEnabled = false
        fourthTextView.isEnabled = false
        fifthTextView.isEnabled = false
        editText.isEnabled = false
        Handler().postDelayed(
            ReenableViewsRunnable(firstTextView, secondTextView, thirdTextView, fourthTextView, fifthTextView, editText),
            10000L
        )
    }


    /**Scans the list of selected locations and builds an alert dialog displaying them. */
    fun showLocationPicker(){
        // Each opening gets the database and wraps its DAO; the list is loaded by a coroutine on
        // scope, so it stops if the screen is destroyed.
        val locationDb = ReminderRoomDatabase.getDatabase(application, scope)
        val locationDao = locationDb.locationDao()
        val geofenceDao = GeofenceDao(locationDao)
        val locationDialog = AlertDialog.Builder(this)
            .setView(layoutInflater.inflate(R.layout.device_locations_alert, null)).show()
        val recyclerView = AtomicReference<RecyclerView?>(locationDialog.findViewById<RecyclerView>(R.id.recycler_view_locations))
        val context = AtomicReference<NewReminderActivity?>(this)
        // The adapter gets the current search text and locationId so the list can reflect the
        // current selection.
        val adapter = AtomicReference<LocationAdapter?>(LocationAdapter(this, locationTextView, locationDialog, searchQuery, locationId))
        scope.launch(block = LocationDialogCoroutine(this, geofenceDao, recyclerView, adapter, context, locationDialog))
        val arrivingChip = locationDialog.findViewById<Chip>(R.id.arrivingChipRecyclerView)
        val leavingChip = locationDialog.findViewById<Chip>(R.id.leavingChipRecyclerView)

        // arrivingChecked is reset to true each time the picker opens.
        arrivingChecked = true

        // Each chip is given the other one so a check on one can update its partner, told apart by
        // index 0 and 1.
        arrivingChip.setOnCheckedChangeListener(ChipCheckedListener(0, this, leavingChip))
        leavingChip.setOnCheckedChangeListener(ChipCheckedListener(1, this, arrivingChip))

        val locationFab = locationDialog.findViewById<FloatingActionButton>(R.id.location_fab)
        // The add button gets the DAO wrapper and the dialog.
        locationFab.setOnClickListener(LocationDialogClickListener(this, geofenceDao, locationDialog))
    }


    companion object {
        /**
         * Constant with value 0.
         */
        const val NO_RESULT_CODE = 0
    }
}
