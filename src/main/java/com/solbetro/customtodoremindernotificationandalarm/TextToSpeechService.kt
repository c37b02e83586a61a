package com.solbetro.customtodoremindernotificationandalarm

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Vibrator
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import androidx.core.app.NotificationCompat
import app.reminder.VibrationRepeater
import java.util.Locale

/**
 * Plays a reminder title through TextToSpeech in a foreground service; alarm types repeat the
 * speech and may vibrate until a "stop" command arrives.
 */
class TextToSpeechService : Service(), TextToSpeech.OnInitListener {
    private var tts: TextToSpeech? = null
    private var fallbackPlayer: MediaPlayer? = null
    private var ready = false
    lateinit var vibrator: Vibrator
    private var active = false
    private var foregroundStarted = false
    private var isAlarm = false
    @JvmField var vibrating =  false

    lateinit var serviceCommand:String
    lateinit var title:String
    lateinit var type:String

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        if(intent!=null) {
            val extras = intent.extras
            if (extras != null) {
                serviceCommand = extras.getString("serviceCommand").toString()
                title = extras.getString("title").toString()
                type = extras.getString("type").toString()
            }
            // isAlarm is set only here and cleared in stopPlayback, so it survives later commands
            // that carry no extras.
            if (type == "alarm") isAlarm = true
        }

        //IN ORDER TO RUN SERVICE AS FOREGROUND SERVICE, A MANDATORY NOTIFICATION
        if(!foregroundStarted) {
            val mBuilder = NotificationCompat.Builder(this, "1").also {
                it.setSmallIcon(R.drawable.ic_alarm_voice)
                it.setContentTitle(resources.getString(R.string.notificationReminder) + title)
                it.setContentText(resources.getString(R.string.text_to_speech))
                it.setOngoing(true)
                it.setPriority(Notification.PRIORITY_MAX)
                it.setCategory(Notification.CATEGORY_ALARM)
            }
            startForeground(150006, mBuilder.build())
            foregroundStarted = true
        }

        if(serviceCommand=="play"){
            // Each "play" creates a new engine; speech starts from onInit, not here, because the
            // engine is not usable until initialised. An earlier engine is shut down first.
            tts?.shutdown()
            tts = TextToSpeech(this, this)
            tts?.setOnUtteranceProgressListener(utteranceListener)
        }

        // A "play" after initialisation speaks at once; before that, onInit starts it.
        if(ready) {
            if(serviceCommand=="play")
                startAlarm()
        }

        if(serviceCommand=="stop"){
            stopPlayback()
        }

        // Not restarted after the system kills it: a restart's null intent has no command to run.
        return START_NOT_STICKY
    }

    private fun stopPlayback() {
        vibrating = false
        isAlarm = false
        // The engine is stopped once playback has begun, and shut down in every case, so one still
        // initialising never speaks; stopSelf runs in every case.
        if (active) {
            tts?.stop()
            fallbackPlayer?.release()
            fallbackPlayer = null
            active = false
        }
        tts?.shutdown()
        stopSelf()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            val result = tts!!.setLanguage(Locale.getDefault())
            // A missing or unsupported default language leaves ready false and nothing is spoken.
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            } else {
                startAlarm()
                ready = true
            }
        }
    }

    private fun startAlarm() {

        val alarmAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_ALARM)
            .build()

        val notificationAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .build()

        if (tts != null) {
            try{
                //audio can be played with different attributes based on the type
                //if type is alarm, audio will come on STREAM_ALARM but
                //if type is notification, audio will come on STREAM_NOTIFICATION
                val audioAttributes = if(type=="alarm") alarmAttributes else notificationAttributes
                tts?.setAudioAttributes(audioAttributes)
                // QUEUE_FLUSH drops any pending speech, so each loop from onDone replaces rather
                // than stacks the title.
                tts?.speak(title, TextToSpeech.QUEUE_FLUSH, null, "")
            } catch (e: Exception){
                // If speaking throws, the default notification sound loops instead, falling back
                // to the ringtone when no notification sound is set.
                var ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                if (ringtoneUri == null)
                    ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)

                val mediaPlayer = MediaPlayer()
                fallbackPlayer = mediaPlayer
                if(type=="alarm")
                    mediaPlayer.setAudioAttributes(alarmAttributes)
                else
                    mediaPlayer.setAudioAttributes(notificationAttributes)
                mediaPlayer.setDataSource(this,ringtoneUri)
                mediaPlayer.prepare()
                mediaPlayer.isLooping = true
                mediaPlayer.start()

            }

        }

        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        val sharedPreferences = getSharedPreferences("PreferenceFile", Context.MODE_PRIVATE)
        // Vibration defaults to on when the preference was never saved.
        if(sharedPreferences.getBoolean("vibrate",true)){
            //only the alarm type vibrates
            if(type=="alarm"){
                vibrating = true
                vibrate()
            }
        }
        active = true
    }

    private fun vibrate() {
        // The main looper's handler, as an utterance's end calls this on the engine's thread.
        val handlerVibrate = Handler(Looper.getMainLooper())
        VibrationRepeater(this,handlerVibrate).run()
    }

    private val utteranceListener: UtteranceProgressListener = object : UtteranceProgressListener() {
        override fun onStart(utteranceId: String) {
        }

        // Alarms speak again after each utterance, looping until stopped; other types stop after
        // one reading.
        override fun onDone(utteranceId: String) {
            if(isAlarm)
                startAlarm()
            else stopPlayback()
        }

        @Deprecated("Deprecated in Java")
        override fun onError(utteranceId: String) {
            stopSelf()
        }
    }

}
