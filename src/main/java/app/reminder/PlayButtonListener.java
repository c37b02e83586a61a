/*
 * Toggles playback of the recording at the activity's audioFilePath from the record dialog's play
 * button. It shares the isPlaying flag and both button boxes with RecordAudioClickListener, which
 * creates them, and with PlaybackCompletionListener, which resets them when a clip ends. Each
 * click either starts a new MediaPlayer kept in activity.player or releases that player. It then
 * sets the buttons to match and flips the flag.
 */
package app.reminder;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;

import com.solbetro.customtodoremindernotificationandalarm.NewReminderActivity;
import com.solbetro.customtodoremindernotificationandalarm.R;
import com.google.android.material.button.MaterialButton;

import java.io.IOException;

import kotlin.jvm.internal.Ref;

public final class PlayButtonListener implements View.OnClickListener {
    /**
     * True means the next click starts playback and false that it stops it; the dialog starts it
     * at true.
     */
    public final Ref.BooleanRef isPlaying;
    public final Ref.ObjectRef<MaterialButton> recordButton;

    public final RecordAudioClickListener recordAudioClickListener;
    public final Ref.ObjectRef<MaterialButton> playButton;

    public PlayButtonListener(RecordAudioClickListener recordAudioClickListener, Ref.BooleanRef isPlaying, Ref.ObjectRef<MaterialButton> recordButton, Ref.ObjectRef<MaterialButton> playButton){
        this.recordAudioClickListener= recordAudioClickListener;
        this.isPlaying= isPlaying;
        this.recordButton= recordButton;
        this.playButton= playButton;
    }

    @Override
    public final void onClick(View view) {

        NewReminderActivity activity = recordAudioClickListener.activity;
        // Start playing the recording, or release the running player
        if (isPlaying.element) {
            // A new player for each playback; the one already in activity.player is released below
            // only after this one is set up or has failed.
            MediaPlayer mediaPlayer = new MediaPlayer();
            // If prepare fails, the error is logged, the player released and the buttons stay
            // ready to play.
            try {
                mediaPlayer.setDataSource(activity.audioFilePath);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                Log.e("AudioRecordTest", "prepare() failed");
                mediaPlayer.release();
                // Cleared so that activity.player becomes null below, and the flag is set false so
                // that the flip at the end leaves it true.
                mediaPlayer = null;
                isPlaying.element = false;
            }
            // A player left from a clip that played to its end is released first.
            if (activity.player != null) activity.player.release();
            activity.player = mediaPlayer;
        } else {
            MediaPlayer mediaPlayer = activity.player;
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            activity.player = null;
        }
        if (isPlaying.element) {
            // Recording stays off while the clip plays; a stop click or the completion listener
            // enables it again.
            recordButton.element.setEnabled(false);
            playButton.element
                    .setIcon(recordAudioClickListener.activity.getResources().getDrawable(R.drawable.ic_stop_black_24dp, recordAudioClickListener.activity.getTheme()));
            MediaPlayer currentPlayer = recordAudioClickListener.activity.player;
            if (currentPlayer != null) {
                currentPlayer.setOnCompletionListener(new PlaybackCompletionListener( this));
            }
        } else if (!isPlaying.element) {
            recordButton.element.setEnabled(true);
            playButton.element
                    .setIcon(recordAudioClickListener.activity.getResources().getDrawable(R.drawable.ic_play_arrow_black_24dp, recordAudioClickListener.activity.getTheme()));
        }

        // Flipped last so that both branches above read the state from before this click.
        isPlaying.element = !isPlaying.element;
    }
}
