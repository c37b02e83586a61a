package app.reminder;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.solbetro.customtodoremindernotificationandalarm.R;

import java.util.ArrayList;

/**
 * Picks the tapped sound: stops the preview, keeps the row as the adapter's selection, shows it in
 * the sound tile and closes both dialogs (closing the sound dialog hands the selection on).
 */
public final class RingtoneItemClickListener implements View.OnClickListener {
    public final RingtoneAdapter adapter;
    public final RingtoneAdapter.RingtoneViewHolder holder;

    public RingtoneItemClickListener(RingtoneAdapter adapter, RingtoneAdapter.RingtoneViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        int position = holder.getAdapterPosition();
        adapter.selectedUri = new ArrayList<>(adapter.ringtones.values()).get(position);
        adapter.selectedTitle = new ArrayList<>(adapter.ringtones.keySet()).get(position);
        RingtoneAdapter.requireMediaPlayer(adapter).reset();

        String label = adapter.context.getResources().getString(R.string.sound);
        String shownTitle = adapter.selectedTitle.replaceAll("(\\.3gp)$", "");
        SpannableStringBuilder spannedLabel = new SpannableStringBuilder(label + " " + shownTitle);
        spannedLabel.setSpan(adapter.boldSpan, 0, label.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannedLabel.setSpan(adapter.normalSpan, label.length() + 1, spannedLabel.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        adapter.soundTextView.setText(spannedLabel);

        adapter.alertDialogDeviceRingtones.dismiss();
        adapter.alertDialog.dismiss();
    }
}
