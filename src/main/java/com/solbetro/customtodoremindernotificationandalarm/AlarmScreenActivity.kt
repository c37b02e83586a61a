/*
 * Shows a full-screen alarm over the lock screen. onCreate wakes the device and reads the
 * reminder's id, title, sound uri and repeat mode from the launching intent's extras into fields.
 * It also sets the clock format from shared preferences and paints a blurred wallpaper as the
 * background. Complete and snooze go through ButtonClickListener, which sends "dismiss" or
 * "snooze" with those fields to ReminderService. Silence forwards the extras to MainActivity and,
 * for repeating reminders, sends "repeat" to ReminderService; back only reopens MainActivity.
 * Every exit stops playback through TextToSpeechService or MediaPlayerService, chosen by soundUri.
 */
package com.solbetro.customtodoremindernotificationandalarm

import android.Manifest
import android.app.KeyguardManager
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.view.View
import android.view.WindowManager
import android.widget.TextClock
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import app.reminder.ReminderItem
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlin.math.roundToInt

class AlarmScreenActivity : AppCompatActivity()
{
    /**
     * Filled from the "reminderId" extra and left at 0 when the intent has no extras; it also
     * serves as the notification id, as an Int.
     */
    private var reminderId: Long = 0L
    private lateinit var title: String
    /**
     * Stays NEVER until onCreate reads the "repeating" extra; the complete and snooze buttons send
     * it back to ReminderService.
     */
    private  var repeatMode = ReminderItem.RepeatMode.NEVER
    /**
     * Holds either "textToSpeech" or a sound uri, and decides which service gets the stop command.
     * It is set only when extras exist, so without them any later read throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var soundUri: String
    private val scope_ = CoroutineScope(context = Dispatchers.Main)
    private lateinit var defaultAlarmUri: Uri

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        // From O_MR1 the activity-level lock-screen calls are available; older versions get the
        // same effect only from the window flags in the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
        {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
            (getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).requestDismissKeyguard(this, null);

            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

            // Hides the status and navigation bars and lays content out behind them;
            // onWindowFocusChanged later replaces this with the sticky variant.
            window.getDecorView().systemUiVisibility =
                0
                .or(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_IMMERSIVE)
        }
        else
        {
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        }

        setContentView(R.layout.activity_alarm_screen)

        defaultAlarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
        val extras = intent.extras

        if (extras != null)
        {
            reminderId = extras.getLong("reminderId")

            // The title is shown on screen and also kept as a string, so the buttons can send it
            // to ReminderService.
            title = findViewById<MaterialTextView>(R.id.alarm_text_view).also {
                it.text = extras.getString("title")
            }.text.toString()

            // The string template turns a missing "uri" into the text "null", so soundUri is never
            // null.
            soundUri = "${extras.getString("uri")}"
            // The "repeating" extra must be the exact name of a RepeatMode; a missing value
            // becomes "null", and valueOf then throws IllegalArgumentException.
            repeatMode = ReminderItem.RepeatMode.valueOf("${ extras.getString("repeating")}")
        }

        val settings: SharedPreferences = getSharedPreferences("PreferenceFile", Context.MODE_PRIVATE)

        findViewById<TextClock>(R.id.textClock).also {

            val timeFormat24 = settings.getBoolean("timeFormat24", true)
            if (timeFormat24)                     // true = 24 HOUR
                it.format12Hour = "HH:mm"
            else                                  // false = 12 hour
                it.format12Hour = "h:mm a"

            // Both patterns get the same value, so the saved preference overrides the system's
            // 24-hour setting. For example, false shows "h:mm a" whichever mode the system uses.
            it.format24Hour = it.format12Hour
        }

        val completeButton: MaterialButton = findViewById<MaterialButton>(R.id.button_complete)

        completeButton.setOnClickListener (ButtonClickListener(0, this))

        val snoozeButton: MaterialButton = findViewById<MaterialButton>(R.id.button_snooze)

        snoozeButton.setOnClickListener (ButtonClickListener(1, this))

        val silenceButton: MaterialButton = findViewById<MaterialButton>(R.id.button_silence)

        // Silence stops the sound and hands over to MainActivity without sending dismiss or snooze
        // to ReminderService.
        silenceButton.setOnClickListener (View.OnClickListener
        {
            if (soundUri == "textToSpeech")
            {
                stopTextToSpeech(this)
            }
            else
            {
                stopMediaPlayer(this)
            }

            val intent = Intent(this, MainActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            var mode = ReminderItem.RepeatMode.NEVER

            // intent.extras returned a copy, so fireNewReminderActivity is added only to this
            // local bundle, which then goes to MainActivity and, below, to ReminderService.
            extras?.let {e ->

                e.putBoolean("fireNewReminderActivity", true)
                intent.putExtras(e)
                mode = ReminderItem.RepeatMode.valueOf("${e.getString("repeating")}")
            }

            // mode comes from the same "repeating" extra as repeatMode, so non-repeating reminders
            // skip the repeat request.
            if (mode != ReminderItem.RepeatMode.NEVER)
            {
                val intent = Intent(this, ReminderBroadcast::class.java)
                extras?.let {e ->
                    intent.putExtras(e)
                }


                // The ReminderBroadcast intent only carries the extras here: they are copied
                // again, "repeat" is added to that copy, and the copy is what ReminderService
                // receives.
                intent.extras?.let { e ->
                    e.putString("serviceCommand","repeat")
                    val intent = Intent(this, ReminderService::class.java)
                    intent.putExtras(e)
                    startService(intent)
                }

            }

            val notificationManager: NotificationManagerCompat = NotificationManagerCompat.from(this)

            // Removes the shown notification, whose id is the reminder id truncated to an Int.
            notificationManager.cancel(reminderId.toInt())

            finish()
        })

        val layout = findViewById<ConstraintLayout>(R.id.constraintLayout)
        val wallpaperManager: WallpaperManager = WallpaperManager.getInstance(this)

        // The wallpaper is read only with storage permission; both branches run the same blur
        // pipeline, so a change to one must be mirrored in the other.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            val wallpaperDrawable: Drawable = wallpaperManager.drawable
            var originalBitmap: Bitmap = wallpaperDrawable.toBitmap()
            val originalWidth: Int = originalBitmap.width
            val originalHeight: Int = originalBitmap.height
            val originalScale = 1.0F
            // With a scale of 1.0 the size is unchanged, so 1080 x 1920 stays 1080 x 1920; a scale
            // of 0.5 would give 540 x 960 before blurring.
            val width = (originalWidth * originalScale).roundToInt()
            val height = (originalHeight * originalScale).roundToInt()

            originalBitmap = (Bitmap.createScaledBitmap(originalBitmap, width, height, false))
            val blurredBitmap = Bitmap.createBitmap(originalBitmap)

            val renderScript = RenderScript.create(this)

            // U8_4 means four 8-bit channels per pixel, which matches an ARGB_8888 bitmap.
            val scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))
            val tmpIn = Allocation.createFromBitmap(renderScript, originalBitmap)
            val tmpOut = Allocation.createFromBitmap(renderScript, blurredBitmap)

            // 25 is the largest radius ScriptIntrinsicBlur accepts; values outside the range above
            // 0 up to 25 throw.
            scriptIntrinsicBlur.setRadius(25f)
            scriptIntrinsicBlur.setInput(tmpIn)
            // Blurs every input pixel into tmpOut; copyTo then moves the result into
            // blurredBitmap's pixels.
            scriptIntrinsicBlur.forEach(tmpOut)
            tmpOut.copyTo(blurredBitmap)
            // Frees the context with its script and allocations.
            renderScript.destroy()

            layout.background = BitmapDrawable(resources, blurredBitmap)

        }
        else
        {
            // without storage permission the wallpaper can't be read, so the bundled image is blurred instead
            val wallpaperDrawable: Drawable = getApplicationContext().getResources().getDrawable(R.drawable.nature, theme)
            var originalBitmap: Bitmap = wallpaperDrawable.toBitmap()
            val originalWidth: Int = originalBitmap.width
            val originalHeight: Int = originalBitmap.height
            val originalScale = 1.0F
            val width = (originalWidth * originalScale).roundToInt()
            val height = (originalHeight * originalScale).roundToInt()

            originalBitmap = (Bitmap.createScaledBitmap(originalBitmap, width, height, false))
            val blurredBitmap = Bitmap.createBitmap(originalBitmap)

            val renderScript = RenderScript.create(this)

            val scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))
            val tmpIn = Allocation.createFromBitmap(renderScript, originalBitmap)
            val tmpOut = Allocation.createFromBitmap(renderScript, blurredBitmap)

            scriptIntrinsicBlur.setRadius(25f)
            scriptIntrinsicBlur.setInput(tmpIn)
            scriptIntrinsicBlur.forEach(tmpOut)
            tmpOut.copyTo(blurredBitmap)
            renderScript.destroy()

            layout.background = BitmapDrawable(resources, blurredBitmap)
        }
    }

    override fun onStop()
    {
        super.onStop()
    }

    /**
     * Only replaces the stored intent. The fields were read once in onCreate, so a later alarm
     * delivered to a running instance still shows the first title and id.
     */
    public override fun onNewIntent(intent: Intent)
    {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    /**
     * Sends a "stop" command rather than stopping the service directly. On O and later,
     * startForegroundService requires the started service to call startForeground promptly, or the
     * system stops it and reports an ANR.
     */
    private fun stopMediaPlayer(context: Context)
    {
        val serviceIntent = Intent(context, MediaPlayerService::class.java)
        val extras = Bundle()
        extras.putString("serviceCommand", "stop")
        extras.putString("uri", "")
        serviceIntent.putExtras(extras)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            context.startForegroundService(serviceIntent)
        }
        else
        {
            context.startService(serviceIntent)
        }
    }

    private fun stopTextToSpeech(context: Context)
    {
        val serviceIntent = Intent(context, TextToSpeechService::class.java)
        val extras = Bundle()
        extras.putString("serviceCommand", "stop")
        extras.putString("type", "alarm")
        extras.putString("title", "")
        serviceIntent.putExtras(extras)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            context.startForegroundService(serviceIntent)
        }
        else
        {
            context.startService(serviceIntent)
        }
    }

    /**
     * Nested so it can read the activity's private fields. Action 0 sends "dismiss" and opens
     * MainActivity, action 1 sends "snooze" and only closes the screen, and any other value does
     * nothing.
     */
    class ButtonClickListener internal constructor(private val action: Int, private val activity: AlarmScreenActivity) : View.OnClickListener
    {
        override fun onClick(view: View?)
        {
            when (action)
            {
                0 ->
                {
                    val intent = Intent(activity.applicationContext, ReminderService::class.java)
                    val extras = Bundle()
                    extras.putString("serviceCommand", "dismiss")
                    extras.putLong("reminderId", activity.reminderId)
                    extras.putString("title", activity.title)
                    extras.putString("reminderType", "ALARM")
                    // RepeatMode names are already upper case, so this is the exact text valueOf
                    // accepts when these extras come back.
                    extras.putString("repeating", "${activity.repeatMode.name.toUpperCase()}")
                    extras.putString("uri", activity.soundUri)
                    intent.putExtras(extras)

                    activity.startService(intent)

                    if (activity.soundUri == "textToSpeech")
                    {
                        activity.stopTextToSpeech(activity)
                    }
                    else
                    {
                        activity.stopMediaPlayer(activity)
                    }

                    val intent2 = Intent(activity, MainActivity::class.java)
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                    // Starts MainActivity in a new task, then moves the alarm's own task behind
                    // the others before finishing this activity.
                    activity.startActivityForResult(intent2, 4, null)
                    activity.moveTaskToBack(true)

                    activity.finish()
                }

                // Builds the same bundle as complete except for the command; MainActivity is not
                // opened, and the screen simply closes.
                1 ->
                {
                    val intent = Intent(activity.applicationContext, ReminderService::class.java)
                    val extras = Bundle()
                    extras.putString("serviceCommand", "snooze")
                    extras.putLong("reminderId", activity.reminderId)
                    extras.putString("title", activity.title)
                    extras.putString("repeating", "${activity.repeatMode.name.toUpperCase()}")
                    extras.putString("reminderType", "ALARM")
                    extras.putString("uri", activity.soundUri)
                    intent.putExtras(extras)

                    activity.startService(intent)

                    if (activity.soundUri == "textToSpeech")
                    {
                        activity.stopTextToSpeech(activity)
                    }
                    else
                    {
                        activity.stopMediaPlayer(activity)
                    }

                    activity.finish()

                }
            }
        }

    }

    companion object
    {
        const val DEFAULT_REQUEST_CODE = 0
    }

    /**
     * Re-applies the sticky immersive flags each time the window regains focus, because the system
     * bars reappear when focus moves elsewhere, such as to a dialog or the notification shade.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean)
    {
        super.onWindowFocusChanged(hasFocus)

        if (hasFocus)
        {
            window.decorView.systemUiVisibility =
                0
                .or(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }
    }

    /**
     * super finishes the activity first; the sound is then stopped and MainActivity opened. Unlike
     * the buttons, nothing is sent to ReminderService and the notification is left in place.
     */
    override fun onBackPressed()
    {
        super.onBackPressed()

        if (soundUri == "textToSpeech")
        {
            stopTextToSpeech(this)
        }
        else
        {
            stopMediaPlayer(this)
        }

        val intent = Intent(this, MainActivity::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        startActivityForResult(intent, 4, null)
        moveTaskToBack(true)
    }

}
