package app.reminder;

import android.view.View;

import java.io.File;

import kotlin.jvm.internal.Ref;

/**
 * Deletes a kept recording: its file and its row.
 */
public final class DeleteRingtoneClickListener implements View.OnClickListener {
    public final RingtoneAdapter adapter;
    public final Ref.ObjectRef<String> rowUri;

    public DeleteRingtoneClickListener(RingtoneAdapter adapter, Ref.ObjectRef<String> rowUri) {
        this.adapter = adapter;
        this.rowUri = rowUri;
    }

    @Override
    public final void onClick(View view) {
        new File(rowUri.element).delete();
        adapter.ringtones.values().remove(rowUri.element);
        adapter.setRingtones(adapter.ringtones);
    }
}
