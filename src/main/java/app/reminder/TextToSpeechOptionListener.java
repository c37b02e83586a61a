/*
 * Picks text-to-speech as the activity's sound on click. It stores a fixed uri marker and the
 * localized title, shows them in soundTextView and closes alertDialog.
 */
package app.reminder;

import android.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.solbetro.customtodoremindernotificationandalarm.NewReminderActivity;
import com.solbetro.customtodoremindernotificationandalarm.R;
import com.google.android.material.textview.MaterialTextView;

import kotlin.jvm.internal.Intrinsics;

public final class TextToSpeechOptionListener implements View.OnClickListener {
    public final MaterialTextView soundTextView;
    public final NewReminderActivity activity;
    public final AlertDialog alertDialog;

    public TextToSpeechOptionListener(NewReminderActivity activity, MaterialTextView soundTextView, AlertDialog alertDialog) {
        this.activity = activity;
        this.soundTextView = soundTextView;
        this.alertDialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {

        // A fixed string instead of a file path or ringtone uri, unlike the other sound options.
        activity.soundUri = "textToSpeech";
        String title = activity.getResources().getString(R.string.text_to_speech);
        Intrinsics.checkNotNullExpressionValue(title, "resources.getString(R.string.text_to_speech)");
        activity.soundTitle = title;

        String sound = activity.getResources().getString(R.string.sound);
        Intrinsics.checkNotNullExpressionValue(sound, "resources.getString(R.string.sound)");
        // Built from the soundTitle just stored, with the sound string resource as its label, as
        // the record dialog also does.
        SpannableStringBuilder spannedLabel = activity.buildSpannedLabel(sound, activity.soundTitle);

        soundTextView.setText(spannedLabel);
        alertDialog.dismiss();

    }
}
