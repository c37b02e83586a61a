/*
 * Turns reminder broadcasts into alerts and handles the buttons on those alerts. An intent whose
 * action is none of the five constants is a reminder firing: it reads title, sound uri, id, alert
 * type and repeat mode from the extras. It then posts a plain notification on channel "1" or an
 * alarm notification on channel "2", starts the sound, and asks ReminderService to schedule the
 * next occurrence. The snooze, dismiss and silence buttons built here send their intents back into
 * this receiver with the same extras, as do view and stopAlarm intents. Each action stops the
 * playing sound, and some also forward to ReminderService, cancel the notification by reminderId
 * or open MainActivity.
 */
package com.solbetro.customtodoremindernotificationandalarm

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.reminder.ReminderItem.AlertSoundType
import app.reminder.ReminderItem.RepeatMode

/**
 * Action strings that onReceive compares against; any other action, or none, takes the
 * reminder-firing branch.
 */
private const val ACTION_SNOOZE = "snooze"
private const val ACTION_DISMISS = "dismiss"
private const val ACTION_VIEW = "view"
private const val ACTION_SILENCE = "silence"
private const val ACTION_STOP_ALARM = "stopAlarm"

class ReminderBroadcast : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        val sharedPreferences = context.getSharedPreferences("PreferenceFile", Context.MODE_PRIVATE)
        // Stays empty when there are no extras, so the action branches then stop the media player
        // service rather than text-to-speech.
        var uri = ""

        val bundle = intent.extras
        // Defaults used when a firing intent has no extras: a plain notification titled
        // "Reminder!" with id 0 that never repeats.
        var reminderType = AlertSoundType.NOTIFICATION
        var repeatSchedule = RepeatMode.NEVER

        // Snooze and dismiss follow the same steps and differ only in the serviceCommand they hand
        // to ReminderService.
        if (intent.action == ACTION_SNOOZE) {

            //creates a new intent for the service and sends the bundle
            val bundle = intent.extras
            // Without extras nothing is forwarded or cancelled; only the sound is stopped.
            if (bundle != null) {
                //add the serviceCommand to the new bundle
                bundle.putString("serviceCommand", ACTION_SNOOZE)
                val snoozeIntent = Intent(context, ReminderService::class.java)
                // A missing "uri" gives null, which toString turns into "null"; that is not
                // "textToSpeech", so the media player service gets the stop.
                uri = bundle.getString("uri").toString()
                snoozeIntent.putExtras(bundle)
                // ReminderService receives every extra of the reminder plus serviceCommand
                // "snooze" and works out the snooze from them.
                context.startService(snoozeIntent)
                //remove the notification
                val notificationManager = NotificationManagerCompat.from(context)
                // The reminder id is stored as a Long and cut to its low 32 bits, the same value
                // used as the notification id when posting, so the right notification is removed.
                notificationManager.cancel(bundle.getLong("reminderId").toInt())
            }
            // stop the sound from playing in the background
            // if text to speech then stop it but if it an audio file then stop the media player
            if (uri == "textToSpeech") { stopTextToSpeechService(context) }
            else { stopMediaPlayerService(context) }

        } else if (intent.action == ACTION_DISMISS) {

            //creates a new intent for the service and sends the bundle
            val bundle = intent.extras
            if (bundle != null) {
                //add the serviceCommand to the new bundle
                bundle.putString("serviceCommand", ACTION_DISMISS)
                uri = bundle.getString("uri").toString()
                val dismissIntent = Intent(context, ReminderService::class.java)
                dismissIntent.putExtras(bundle)
                // Same hand-off as snooze, but with serviceCommand "dismiss"; repeating reminders
                // are not sent a "repeat" command from this branch.
                context.startService(dismissIntent)
                //remove the notification
                val notificationManager = NotificationManagerCompat.from(context)
                notificationManager.cancel(bundle.getLong("reminderId").toInt())
            }
            // stop the sound from playing in the background
            // if text to speech then stop it but if it an audio file then stop the media player
            if (uri == "textToSpeech") { stopTextToSpeechService(context) }
            else { stopMediaPlayerService(context) }

        } else if (intent.action == ACTION_VIEW) {
            val bundle = intent.extras
            // stop the sound from playing in the background
            // if text to speech then stop it but if it an audio file then stop the media player
            if (bundle != null) { uri = bundle.getString("uri").toString() }
            if (uri == "textToSpeech") { stopTextToSpeechService(context) }
            else { stopMediaPlayerService(context) }

            val viewIntent = Intent(context, MainActivity::class.java)
            // NEW_TASK is needed because the activity is started from a receiver's context, not
            // from an activity.
            viewIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            if (bundle != null) {
                viewIntent.putExtras(bundle)
                // valueOf throws IllegalArgumentException if "repeating" is missing (read as
                // "null") or is not a RepeatMode constant name.
                repeatSchedule = RepeatMode.valueOf(bundle.getString("repeating").toString())
                if (repeatSchedule != RepeatMode.NEVER) {
                    // Only the extras of this intent matter; repeatReminder copies them into a new
                    // intent aimed at ReminderService.
                    val roomIntent = Intent(context, ReminderBroadcast::class.java)
                    roomIntent.putExtras(bundle)
                    repeatReminder(context, roomIntent)
                }
            }
            context.startActivity(viewIntent, null)

        } else if (intent.action == ACTION_SILENCE) {

            // stop the sound from playing in the background
            // if text to speech then stop it but if it an audio file then stop the media player
            val bundle = intent.extras
            if (bundle != null) { uri = bundle.getString("uri").toString() }
            if (uri == "textToSpeech") { stopTextToSpeechService(context) }
            else { stopMediaPlayerService(context) }

            // Silence removes the notification and reschedules a repeating reminder, but sends
            // ReminderService no snooze or dismiss command.
            if (bundle != null) {

                //remove the notification
                val notificationManager = NotificationManagerCompat.from(context)
                notificationManager.cancel(bundle.getLong("reminderId").toInt())

                repeatSchedule = RepeatMode.valueOf(bundle.getString("repeating").toString())
                if (repeatSchedule != RepeatMode.NEVER) {
                    val roomIntent = Intent(context, ReminderBroadcast::class.java)
                    roomIntent.putExtras(bundle)
                    repeatReminder(context, roomIntent)
                }
            }

        } else if (intent.action == ACTION_STOP_ALARM) {
            // The reminder's uri tells a spoken alarm from a played sound.
            uri = bundle?.getString("uri").toString()
            // With no extras the uri reads as "null", so the media player service is stopped.
            if (uri == "textToSpeech") { stopTextToSpeechService(context) }
            else { stopMediaPlayerService(context) }

        } else {
            // Shadows the received intent; from here on, intent is the one that opens
            // MainActivity.
            val intent = Intent(context, MainActivity::class.java)
            var title = "Reminder!"
            var id: Long = 0
            if (bundle != null) {
                title = bundle.getString("title").toString()
                uri = bundle.getString("uri").toString()
                bundle.getString("soundTitle").toString()
                id = bundle.getLong("reminderId")
                // Both valueOf calls throw if the stored name is missing or unknown, before any
                // notification is posted.
                reminderType = AlertSoundType.valueOf(bundle.getString("reminderType").toString())
                repeatSchedule = RepeatMode.valueOf(bundle.getString("repeating").toString())
                // Set on the shared extras bundle, so MainActivity, the alarm button intents and
                // the repeat request all carry this flag.
                bundle.putBoolean("fireNewReminderActivity", true)
                intent.putExtras(bundle)
            }
            // SINGLE_TOP delivers the intent to an existing MainActivity on top instead of
            // stacking a new one.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP

            // The reminder id is the request code, so each reminder gets its own PendingIntent;
            // FLAG_UPDATE_CURRENT refreshes the extras when the same id fires again.
            val pendingIntent = PendingIntent.getActivity(context, id.toInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
            // The later setDefaults call replaces the earlier one, leaving only DEFAULT_VIBRATE,
            // and the sound is cleared further down because this code plays it itself.
            val builder = NotificationCompat.Builder(context, "1")
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentTitle("${context.resources.getString(R.string.notificationReminder)}${title}")
                .setContentText(context.resources.getString(R.string.tapHere))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVibrate(longArrayOf(0L))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                .setSmallIcon(R.drawable.ic_alarm_voice)

            // Sound choice, for example: a content uri plays that ringtone; "textToSpeech" with a
            // network reads the title aloud; "textToSpeech" offline or an empty uri plays the
            // default notification sound.
            if (reminderType == AlertSoundType.NOTIFICATION) {
                if (uri != "") {
                    if (uri != "textToSpeech") {
                        // qui va la musica dell'alarm
                        val ringtone: Uri = Uri.parse(uri)
                        val ringtoneSound = RingtoneManager.getRingtone(context, ringtone)
                        ringtoneSound.play()
                    }
                    else if (isNetworkAvailable(context)) {
                        // google text to speech service
                        val textToSpeechIntent = Intent(context, TextToSpeechService::class.java)
                        // add the serviceCommand to the new bundle
                        val bundle = Bundle()
                        bundle.putString("serviceCommand", "play")
                        bundle.putString("type", "notification")
                        bundle.putString("title", title)
                        textToSpeechIntent.putExtras(bundle)
                        // From Android O a service started from the background must be started as
                        // a foreground service.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(textToSpeechIntent)
                        } else {
                            context.startService(textToSpeechIntent)
                        }
                    }
                    else {
                        val notification: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                        val ringtone = RingtoneManager.getRingtone(context, notification)
                        ringtone.play()
                    }
                }
                else {
                    val notification: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                    val ringtone = RingtoneManager.getRingtone(context, notification)
                    ringtone.play()
                }
                // Clearing the builder's sound stops the notification from playing a second sound
                // on top of the one started above.
                builder.setSound(null)
                val notificationManager: NotificationManagerCompat = NotificationManagerCompat.from(context)
                // Posting with an id that is already showing replaces that notification. For
                // example, reminderIds 1 and 4294967297 both become 1.
                notificationManager.notify(id.toInt(), builder.build())

                // Only this plain-notification path asks for the next occurrence on firing; alarms
                // are rescheduled from the view and silence branches.
                if (repeatSchedule != RepeatMode.NEVER) {
                    val roomIntent = Intent(context, ReminderBroadcast::class.java)
                    // This is the received extras bundle, already carrying
                    // fireNewReminderActivity.
                    if (bundle != null) {
                        roomIntent.putExtras(bundle)
                    }
                    repeatReminder(context, roomIntent)
                }

            }

            // Alarms post a full-screen notification with three action buttons, and the sound
            // plays through MediaPlayerService instead of a one-off ringtone.
            if (reminderType == AlertSoundType.ALARM) {
                val snoozeIntent = Intent(context, ReminderBroadcast::class.java)
                val dismissIntent = Intent(context, ReminderBroadcast::class.java)
                val silenceIntent = Intent(context, ReminderBroadcast::class.java)
                // The full-screen alarm activity gets every reminder extra, so it knows which
                // reminder it is showing.
                val alarmScreenIntent = Intent(context, AlarmScreenActivity::class.java)

                snoozeIntent.action = ACTION_SNOOZE
                dismissIntent.action = ACTION_DISMISS
                silenceIntent.action = ACTION_SILENCE
                alarmScreenIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                if (bundle != null) {
                    alarmScreenIntent.putExtras(bundle)
                    snoozeIntent.putExtras(bundle)
                    dismissIntent.putExtras(bundle)
                    silenceIntent.putExtras(bundle)
                }
                // The reminder id is the request code, so each alarm's buttons keep their own
                // reminderId when several alarms are showing.
                val snoozePendingIntent = PendingIntent.getBroadcast(context, id.toInt(), snoozeIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                // The three broadcast intents share a request code but differ in action, so the
                // system keeps them as separate PendingIntents rather than merging them.
                val dismissPendingIntent = PendingIntent.getBroadcast(context, id.toInt(), dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                val silencePendingIntent = PendingIntent.getBroadcast(context, id.toInt(), silenceIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                val alarmIntent = PendingIntent.getActivity(context, id.toInt(), alarmScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT)

                // Channel "2" is used for alarms and channel "1" for plain notifications;
                // setFullScreenIntent with high priority lets AlarmScreenActivity open over other
                // apps.
                val alarmBuilder = NotificationCompat.Builder(context, "2")
                    .setSmallIcon(R.drawable.ic_alarm_voice)
                    .setContentTitle(context.resources.getString(R.string.alarmNotification))
                    .setContentText(title)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setCategory(NotificationCompat.CATEGORY_ALARM)
                    .setFullScreenIntent(alarmIntent, true)

                    .addAction(R.drawable.ic_snooze_black_24dp, context.resources.getString(R.string.button_snooze), snoozePendingIntent)
                    .addAction(R.drawable.ic_pageview_black_24dp, context.resources.getString(R.string.button_silence), silencePendingIntent)
                    .addAction(R.drawable.ic_delete_sweep_black_24dp, context.resources.getString(R.string.button_complete), dismissPendingIntent)

                val notificationManager = NotificationManagerCompat.from(context)
                // Uses the same id as the plain notification path, so the action branches cancel
                // it with the same reminderId.
                notificationManager.notify(id.toInt(), alarmBuilder.build())

                // Same three-way choice as for notifications, but an audio uri goes to
                // MediaPlayerService, which is told to play it as an alarm.
                if (uri != "") {
                    if (uri != "textToSpeech") { playAlarmAudio(context,uri, title) }
                    else if (isNetworkAvailable(context)) {

                        ////google text to speech service
                        val textToSpeechIntent = Intent(context, TextToSpeechService::class.java)

                        // add the serviceCommand to the new bundle
                        val bundle = Bundle()
                        bundle.putString("serviceCommand", "play")
                        bundle.putString("type", "alarm")
                        bundle.putString("title", title)
                        textToSpeechIntent.putExtras(bundle)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(textToSpeechIntent)
                        } else {context.startService(textToSpeechIntent)}

                    }
                    else {
                        // Falls back to the default ringtone when there is no default notification
                        // sound.
                        var defaultAlarm = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                        if (defaultAlarm == null) defaultAlarm = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
                        playAlarmAudio(context, defaultAlarm.toString(), title)
                    }
                }
                else {
                    var defaultAlarm = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                    if (defaultAlarm == null) defaultAlarm = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
                    playAlarmAudio(context, defaultAlarm.toString(), title)
                }

            }
        }
    }

    ////////////////////////////////////////// UTILITY /////////////////////////////////////////////
    private fun isNetworkAvailable(context: Context?): Boolean {
        // The cast throws if context is null.
        val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // From API 23 the active network's capabilities are checked; older versions use the
        // NetworkInfo connected state.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // No active network, or no capabilities for it, counts as offline.
            val networkCapabilities = connectivityManager.activeNetwork ?: return false
            val actNw = connectivityManager.getNetworkCapabilities(networkCapabilities) ?: return false
            when {
                // Only Wi-Fi, cellular and Ethernet transports count as online; any other
                // transport returns false.
                actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                else -> false
            }
        }
        else {
            connectivityManager.activeNetworkInfo?.isConnected ?: false
        }
    }

    /**
     * Hands playback to MediaPlayerService with the "play" command; the service receives the uri
     * as a string and the title.
     */
    private fun playAlarmAudio(context: Context, uri: String, title: String) {
        val alarmIntent = Intent(context, MediaPlayerService::class.java)

        // add the serviceCommand to the new bundle
        val bundle = Bundle()
        bundle.putString("serviceCommand", "play")
        bundle.putString("uri", uri)
        bundle.putString("title", title)
        bundle.putString("type", "alarm")
        alarmIntent.putExtras(bundle)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(alarmIntent)
        } else {context.startService(alarmIntent)}
    }

    /**
     * The stop command carries an empty uri because nothing is to be played.
     */
    private fun stopMediaPlayerService(context: Context) {
        val alarmIntent = Intent(context, MediaPlayerService::class.java)

        // add the serviceCommand to the new bundle
        val bundle = Bundle()
        bundle.putString("serviceCommand", "stop")
        bundle.putString("uri", "")
        alarmIntent.putExtras(bundle)
        // Stop requests also go through startForegroundService from Android O, the same as play
        // requests.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(alarmIntent)
        } else { context.startService(alarmIntent) }
    }

    private fun stopTextToSpeechService(context: Context) {
        val alarmIntent = Intent(context, TextToSpeechService::class.java)

        // add the serviceCommand to the new bundle
        val bundle = Bundle()
        // Type and title are sent with the stop command even though nothing is spoken.
        bundle.putString("serviceCommand", "stop")
        bundle.putString("type", "alarm")
        bundle.putString("title", "")
        alarmIntent.putExtras(bundle)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(alarmIntent)
        } else { context.startService(alarmIntent) }
    }

    /**
     * Forwards every extra of the given intent to ReminderService with serviceCommand "repeat"; an
     * intent without extras is ignored.
     */
    private fun repeatReminder(context: Context, intent: Intent) {
        val bundle = intent.extras
        if (bundle != null) {
            //add the serviceCommand to the new bundle
            bundle.putString("serviceCommand", "repeat")
            val repeatIntent = Intent(context, ReminderService::class.java)
            repeatIntent.putExtras(bundle)
            // Started with startService, not as a foreground service, unlike the media and speech
            // services.
            context.startService(repeatIntent)
        }
    }

}
