package app.reminder;

import android.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.solbetro.customtodoremindernotificationandalarm.NewReminderActivity;
import com.solbetro.customtodoremindernotificationandalarm.R;
import com.google.android.material.textview.MaterialTextView;

import kotlin.jvm.internal.Intrinsics;

/**
 * Click handler for the text-to-speech choice in the sound picker dialog; it sets the activity's
 * sound fields, refreshes the label and closes the dialog.
 */
public final class TextToSpeechOptionListener implements View.OnClickListener {
    public final MaterialTextView soundTextView;
    public final NewReminderActivity activity;
    public final AlertDialog alertDialog;

    public TextToSpeechOptionListener(NewReminderActivity activity, MaterialTextView materialTextView, AlertDialog alertDialog) {
        this.activity = activity;
        this.soundTextView = materialTextView;
        this.alertDialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {

        final NewReminderActivity newReminderActivity = activity;

        // The marker string "textToSpeech" takes the place of a real URI here, so code reading
        // soundUri must treat it as a special value and not as a file or content URI.
        newReminderActivity.soundUri = "textToSpeech";
        final NewReminderActivity newReminderActivity2 = activity;
        String resources2 = newReminderActivity2.getResources().getString(R.string.text_to_speech);
        Intrinsics.checkNotNullExpressionValue(resources2, "resources.getString(R.string.text_to_speech)");
        newReminderActivity2.soundTitle = resources2;

        final NewReminderActivity newReminderActivity3 = activity;
        String resources3 = newReminderActivity3.getResources().getString(R.string.sound);
        Intrinsics.checkNotNullExpressionValue(resources3, "resources.getString(R.string.sound)");
        // Passes activity.soundTitle after the assignment above, so the label shows the
        // text-to-speech title and not the previous sound.
        SpannableStringBuilder spannedLabel = newReminderActivity3.buildSpannedLabel(resources3, activity.soundTitle);

        soundTextView.setText(spannedLabel);
        alertDialog.dismiss();

    }
}
