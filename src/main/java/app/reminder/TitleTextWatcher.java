/*
 * Checks the reminder title as the user types. After each change it sets a "title required" error
 * on the activity's titleInputLayout when the text is empty, and clears the error with null
 * otherwise. The other two callbacks only check their argument for null. The watcher reads the
 * layout on every change, so it has to be attached only after titleInputLayout is assigned.
 */
package app.reminder;

import android.text.Editable;
import android.text.TextWatcher;

import com.solbetro.customtodoremindernotificationandalarm.NewReminderActivity;
import com.solbetro.customtodoremindernotificationandalarm.R;
import com.google.android.material.textfield.TextInputLayout;

import kotlin.jvm.internal.Intrinsics;

public final class TitleTextWatcher implements TextWatcher {

    public final NewReminderActivity activity;

    @Override
    public void afterTextChanged(Editable editable) {
        Intrinsics.checkNotNullParameter(editable, "s");
        TextInputLayout textInputLayout = activity.titleInputLayout;
        if (textInputLayout != null) {
            textInputLayout.setError(editable.length() == 0 ? activity.getResources().getString(R.string.title_required) : null);
        } else {
            // This line is reached when titleInputLayout is still null, and it throws on the first
            // edit.
            Intrinsics.throwUninitializedPropertyAccessException("editWordInputLayout");
            throw null;
        }
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        Intrinsics.checkNotNullParameter(charSequence, "s");
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        Intrinsics.checkNotNullParameter(charSequence, "s");
    }

    public TitleTextWatcher(final NewReminderActivity activity) {
        this.activity = activity;
    }
}
