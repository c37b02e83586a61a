package app.reminder;

import android.media.MediaPlayer;

import com.solbetro.customtodoremindernotificationandalarm.R;
import com.google.android.material.button.MaterialButton;

/**
 * When playback ends, it puts the record and play buttons back to their idle state.
 */
public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final PlayButtonListener playButtonListener;

    public PlaybackCompletionListener(PlayButtonListener playButtonListener1){
         this.playButtonListener = playButtonListener1;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        ((MaterialButton) playButtonListener.recordButton.element).setEnabled(true);
        ((MaterialButton) playButtonListener.playButton.element).setIcon(playButtonListener.recordAudioClickListener.activity.getResources().getDrawable(R.drawable.ic_play_arrow_black_24dp, playButtonListener.recordAudioClickListener.activity.getTheme()));
        PlayButtonListener listener = playButtonListener;
        // The flag is toggled back so the next click starts playback again. It stays in step with
        // PlayButtonListener only if stop was not pressed first.
        listener.isPlaying.element = !listener.isPlaying.element;
    }
}
