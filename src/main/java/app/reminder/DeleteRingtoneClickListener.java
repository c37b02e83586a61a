package app.reminder;

import android.view.View;

import java.io.File;

import kotlin.jvm.internal.Ref;

/**
 * Deletes a kept recording: its file and its row.
 */
public final class DeleteRingtoneClickListener implements View.OnClickListener {
    public final RingtoneAdapter adapter;
    public final Ref.ObjectRef<String> selectedUri;

    public DeleteRingtoneClickListener(RingtoneAdapter adapter, Ref.ObjectRef<String> selectedUri) {
        this.adapter = adapter;
        this.selectedUri = selectedUri;
    }

    @Override
    public final void onClick(View view) {
        new File(selectedUri.element).delete();
        adapter.ringtones.values().remove(selectedUri.element);
        adapter.setRingtones(adapter.ringtones);
    }
}
