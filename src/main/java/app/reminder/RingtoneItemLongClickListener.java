package app.reminder;

import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import java.io.IOException;

import kotlin.jvm.internal.Ref;

/**
 * Previews the long-pressed sound on the adapter's player without picking it.
 */
public final class RingtoneItemLongClickListener implements View.OnLongClickListener {
    public final RingtoneAdapter adapter;
    public final Ref.ObjectRef<String> selectedUri;

    public RingtoneItemLongClickListener(RingtoneAdapter adapter, Ref.ObjectRef<String> selectedUri) {
        this.adapter = adapter;
        this.selectedUri = selectedUri;
    }

    @Override
    public final boolean onLongClick(View view) {
        MediaPlayer player = RingtoneAdapter.requireMediaPlayer(adapter);
        player.reset();
        try {
            player.setDataSource(adapter.context, Uri.parse(selectedUri.element));
            player.prepare();
            player.start();
        } catch (IOException e) {
            Log.e("myTag", "preview failed", e);
        }
        return true;
    }
}
