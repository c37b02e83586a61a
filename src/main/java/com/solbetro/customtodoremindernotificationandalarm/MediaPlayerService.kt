package com.solbetro.customtodoremindernotificationandalarm

import android.app.Service
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Handler
import android.os.IBinder
import android.os.Vibrator
import androidx.core.app.NotificationCompat
import app.reminder.VibrationRunnable

class MediaPlayerService : Service() {
    var mediaPlayer: MediaPlayer? = null
    var isPlaying = false
    private var isForeground = false
    @JvmField var isVibrating = false

    //Attributes
    lateinit var alarmTitle: String
    lateinit var alarmType: String
    //Media Uri we will play
    lateinit var mediaUri: String
    //vibrator that will keep buzzing until we stop the alarm
    lateinit var vibrator: Vibrator
    //Description of the internal behaviour of the service
    lateinit var serviceCommand: String

    /**
     * Method to start the service
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        //Retrieve the extras we sent inside the intent
        intent?.extras?.let {
            // toString on a missing extra yields the text "null" rather than null, so these fields
            // are always initialised when extras exist.
            serviceCommand = it.getString("serviceCommand").toString()
            mediaUri = it.getString("uri").toString()
            alarmTitle = "${it.getString("title")}"
            alarmType = "${it.getString("type")}"
        }

        //Start the service in foreground
        if (!isForeground){
            //Append title to the common title for the notification
            val contentTitle = resources.getString(R.string.notificationReminder) + alarmTitle

            // Posts on channel "1"; the notification shows only if that channel exists.
            val builder = NotificationCompat.Builder(this, "1")
            builder.setSmallIcon(R.drawable.ic_alarm_voice)
            builder.setContentTitle(contentTitle)
            builder.setContentText(resources.getString(R.string.playingAlarm))
            builder.setOngoing(true)
            builder.setPriority(NotificationCompat.PRIORITY_MAX)
            builder.setCategory(NotificationCompat.CATEGORY_ALARM)
            // Must run before the when below, so the service is foreground even for a "stop"
            // command.
            startForeground(ID, builder.build())

            isForeground = true
        }

        //Execute the tasks depending of the serviceCommand
        when(serviceCommand){
            //We are telling the service to play the audio file
            "play" -> {
                //How the audio is handled when triggering
                val audioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build()

                //A second alarm replaces the sound of the first, which "stop" could no longer reach
                mediaPlayer?.release()
                //Configure the media player
                try {
                    // Any failure with the given uri, including an unparseable one, falls back to
                    // a system default sound.
                    mediaPlayer = MediaPlayer()
                    mediaPlayer?.apply {
                        setAudioAttributes(audioAttributes)
                        setDataSource(this@MediaPlayerService, Uri.parse(mediaUri))
                        prepare()
                        isLooping = true
                        start()
                    }
                }catch (e: Exception) {
                    //There was an error handling the audio file
                    mediaPlayer?.release()
                    //Default sound to run
                    val defaultRes = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                        ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
                    //play default sound
                    mediaPlayer = MediaPlayer().apply {
                        setAudioAttributes(audioAttributes)
                        // If both default lookups return null, this throws inside the catch and is
                        // not caught.
                        setDataSource(this@MediaPlayerService, defaultRes)
                        prepare()
                        isLooping = true
                        start()
                    }
                }

                //Define vibrator
                vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator

                /**
                 * Check if vibration has been enabled in the shared preferences
                 */
                val sharedPref = getSharedPreferences("PreferenceFile", MODE_PRIVATE)
                // Vibration defaults to on when the preference was never written.
                val vibrate = sharedPref.getBoolean("vibrate", true)

                //Vibration Rhythm
                if (vibrate){
                    //Check if the type of notification is alarm and vibrate enabled
                    if (alarmType == "alarm"){
                        //Vibrate the smartphone
                        isVibrating = true
                        // Handler() binds to the current (main) looper, on which the vibration
                        // runnable is run.
                        val handler = Handler()
                        val vibrationRunnable = VibrationRunnable(this, handler)
                        vibrationRunnable.run()
                    }
                }

                //The alarm is playing
                isPlaying = true
            }
            "stop" -> {
                //We have to stop the alarm
                isVibrating = false
                //Check that the audio is playing
                if (isPlaying){
                    //Stop the audio
                    mediaPlayer?.release()
                    //Clear resources
                    mediaPlayer = null
                    //Indicate that the audio is no longer playing
                    isPlaying = false
                }
                //Stop the service
                stopSelf()
            }
        }
        // Not restarted after the system kills it: a restart's null intent has nothing to play.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder {
        // Throws if any client tries to bind; the service is start-only.
        TODO("not implemented")
    }

    //Notification id of the foreground service
    companion object {
        /**
         * Fixed id, so repeated starts update the same foreground notification.
         */
        const val ID = 150005
    }
}
