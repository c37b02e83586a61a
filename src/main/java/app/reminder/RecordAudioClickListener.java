/*
 * Runs the record-a-sound dialog. A click shows the dialog, asks for recording permissions and
 * wires three buttons that share state through Kotlin Ref boxes. The record button toggles
 * activity.onRecord, and the play button hands off to PlayButtonListener. The accept button copies
 * the recording at activity.audioFilePath into filesDir/userRecordings under the name the user
 * typed. After a successful save it sets the activity's soundTitle and soundUri, updates
 * soundTextView and dismisses both the record dialog and alertDialog.
 */
package app.reminder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.solbetro.customtodoremindernotificationandalarm.NewReminderActivity;
import com.solbetro.customtodoremindernotificationandalarm.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import java.io.File;
import java.util.regex.Pattern;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class RecordAudioClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        View recordLayout = this.activity.getLayoutInflater().inflate(R.layout.record_alert, null);
        final AlertDialog alertDialogRecordAudio = (new AlertDialog.Builder(this.activity)).setView(recordLayout).show();
        // The request is asynchronous: the dialog is already showing, and the answer reaches the
        // activity's permission callback with request code 200.
        ActivityCompat.requestPermissions(this.activity, this.activity.recordPermissions, 200);
        alertDialogRecordAudio.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface it) {
                // Closing the dialog in any way calls onRecord with false.
                activity.onRecord(false);
            }
        });
        File filesDir = this.activity.getFilesDir();
        String filesDirPath = filesDir.getPath();
        // Kotlin Ref boxes let the anonymous listeners below share and change these values after
        // onClick returns.
        final Ref.ObjectRef<File> outputDir = new Ref.ObjectRef<>();
        // Saved recordings live in filesDir/userRecordings; mkdirs does nothing when the folder
        // already exists.
        outputDir.element = new File(filesDirPath + "/userRecordings/");
        outputDir.element.mkdirs();
        outputDir.element.listFiles();
        // True means the next record click passes true to onRecord and turns the button red.
        final Ref.BooleanRef isRecording = new Ref.BooleanRef();
        isRecording.element = true;
        final Ref.ObjectRef<MaterialButton> recordButton = new Ref.ObjectRef<>();
        View foundView = alertDialogRecordAudio.findViewById(R.id.recordButton);
        Intrinsics.checkNotNullExpressionValue(foundView, "alertDialogRecordAudio.f…ewById(R.id.recordButton)");
        MaterialButton recordButtonView = recordButton.element = (MaterialButton) foundView;
        final Ref.ObjectRef<ColorStateList> originalTint = new Ref.ObjectRef<>();
        // Kept so that the icon's own tint can be restored when the next click ends the red state.
        originalTint.element = recordButtonView.getIconTint();
        Ref.BooleanRef isPlaying = new Ref.BooleanRef();
        // Starts true, so the first play click starts playback.
        isPlaying.element = true;
        final Ref.ObjectRef<MaterialButton> playButton = new Ref.ObjectRef<>();
        foundView = alertDialogRecordAudio.findViewById(R.id.playButton);
        Intrinsics.checkNotNullExpressionValue(foundView, "alertDialogRecordAudio.f…ViewById(R.id.playButton)");
        playButton.element = (MaterialButton) foundView;
        final Ref.ObjectRef<MaterialButton> acceptButton = new Ref.ObjectRef<>();
        foundView = alertDialogRecordAudio.findViewById(R.id.acceptButton);
        Intrinsics.checkNotNullExpressionValue(foundView, "alertDialogRecordAudio.f…ewById(R.id.acceptButton)");
        acceptButton.element = (MaterialButton) foundView;
        recordButton.element.setOnClickListener( new View.OnClickListener() {

            @Override
            public final void onClick(View it) {
                // Called before the flip, so clicks 1, 2 and 3 pass true, false and true.
                activity.onRecord(isRecording.element);
                if (isRecording.element) {
                    ColorStateList redTint;
                    // The two-argument getColorStateList with a theme exists from API 23; older
                    // devices use the one-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        redTint = activity.getResources().getColorStateList(R.color.colorRed, activity.getTheme());
                    } else {
                        redTint = activity.getResources().getColorStateList(R.color.colorRed);
                    }

                    recordButton.element.setIconTint(redTint);
                    // Play and accept stay disabled until the next record click.
                    playButton.element.setEnabled(false);
                    acceptButton.element.setEnabled(false);
                } else if (!isRecording.element) {
                    recordButton.element.setIconTint(originalTint.element);
                    playButton.element.setEnabled(true);
                    acceptButton.element.setEnabled(true);
                }

                isRecording.element = !isRecording.element;
            }
        });

        // The play listener gets the same Ref boxes, so it can disable the record button during
        // playback.
        playButton.element.setOnClickListener( new PlayButtonListener( this,  isPlaying, recordButton, playButton));

        acceptButton.element.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View it) {
                    View nameView = alertDialogRecordAudio.findViewById(R.id.record_edit_name);
                    Intrinsics.checkNotNullExpressionValue(nameView, "alertDialogRecordAudio.f…Id(R.id.record_edit_name)");
                    // The typed name becomes the file name with .3gp added; for example, memo is
                    // saved as userRecordings/memo.3gp.
                    String currentName = ((EditText) nameView).getText().toString();
                    // The existence check runs before the empty check, so an empty name is
                    // reported as a duplicate if a file named .3gp already exists.
                    if ((new File(outputDir.element, currentName + ".3gp")).exists()) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Error");
                        builder.setMessage("File already exists, please use a different name.");
                        builder.setPositiveButton("Ok", null);
                        builder.create().show();
                    } else if (Intrinsics.areEqual(currentName, "")) {
                        Toast.makeText(activity, R.string.name_required, Toast.LENGTH_SHORT).show();

                    } else {
                        File file = new File( activity.audioFilePath);
                        File savedFile = new File( outputDir.element, currentName + ".3gp");
                        // Copied, not moved, with overwrite off and an 8192-byte buffer; copyTo
                        // throws if no file exists at audioFilePath.
                        FilesKt.copyTo(file, savedFile, false, 8192);
                        Log.d("myTag", savedFile.getAbsolutePath());
                        Log.d("myTag", savedFile.getName());

                        String savedName = savedFile.getName();
                        Intrinsics.checkNotNullExpressionValue(savedName, "savedFile.name");
                        // soundTitle keeps the .3gp suffix and soundUri holds the absolute path;
                        // only the label shown drops the suffix.
                        activity.soundTitle = savedName;
                        String savedPath = savedFile.getAbsolutePath();
                        Intrinsics.checkNotNullExpressionValue(savedPath, "savedFile.absolutePath");
                        activity.soundUri = savedPath;
                        String sound = activity.getResources().getString(R.string.sound);
                        Intrinsics.checkNotNullExpressionValue(sound, "resources.getString(R.string.sound)");

                        Pattern suffixPattern = Pattern.compile("(\\.3gp)$");
                        Intrinsics.checkNotNullExpressionValue(suffixPattern, "Pattern.compile(pattern)");
                        // The pattern is anchored at the end, so memo.3gp shows as memo while
                        // a.3gp.bak stays whole.
                        String shownTitle = suffixPattern.matcher(activity.soundTitle).replaceAll("");
                        Intrinsics.checkNotNullExpressionValue(shownTitle, "nativePattern.matcher(in…).replaceAll(replacement)");
                        SpannableStringBuilder spannedLabel = activity.buildSpannedLabel(sound, shownTitle);
                        soundTextView.setText(spannedLabel);
                        // Dismissing the record dialog also fires its dismiss listener, so
                        // onRecord(false) runs; then alertDialog closes as well.
                        alertDialogRecordAudio.dismiss();
                        alertDialog.dismiss();
                    }

            }
        });
    }

    /**
     * alertDialog is closed after a successful save; view is the label that shows the chosen
     * sound.
     */
    public RecordAudioClickListener(NewReminderActivity activity, MaterialTextView view, AlertDialog alertDialog) {
        this.activity = activity;
        this.soundTextView = view;
        this.alertDialog = alertDialog;
    }

    public final NewReminderActivity activity;
    public final MaterialTextView soundTextView;
    public final AlertDialog alertDialog;
}
