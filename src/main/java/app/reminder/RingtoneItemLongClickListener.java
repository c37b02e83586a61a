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
    public final Ref.ObjectRef<String> rowUri;

    public RingtoneItemLongClickListener(RingtoneAdapter adapter, Ref.ObjectRef<String> rowUri) {
        this.adapter = adapter;
        this.rowUri = rowUri;
    }

    @Override
    public final boolean onLongClick(View view) {
        MediaPlayer player = RingtoneAdapter.requireMediaPlayer(adapter);
        player.reset();
        try {
            player.setDataSource(adapter.context, Uri.parse(rowUri.element));
            player.prepare();
            player.start();
        } catch (IOException e) {
            Log.e("myTag", "preview failed", e);
        }
        return true;
    }
}
