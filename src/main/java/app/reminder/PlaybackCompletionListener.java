/*
 * Resets the record dialog when a clip plays to its end: record is enabled, the play icon comes
 * back, and the shared flag, left false by the play click, is flipped back to true. The finished
 * player stays in activity.player until the next play click releases it.
 */
package app.reminder;

import android.media.MediaPlayer;

import com.solbetro.customtodoremindernotificationandalarm.R;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final PlayButtonListener playButtonListener;

    public PlaybackCompletionListener(PlayButtonListener playButtonListener){
         this.playButtonListener = playButtonListener;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        playButtonListener.recordButton.element.setEnabled(true);
        playButtonListener.playButton.element.setIcon(playButtonListener.recordAudioClickListener.activity.getResources().getDrawable(R.drawable.ic_play_arrow_black_24dp, playButtonListener.recordAudioClickListener.activity.getTheme()));
        playButtonListener.isPlaying.element = !playButtonListener.isPlaying.element;
    }
}
