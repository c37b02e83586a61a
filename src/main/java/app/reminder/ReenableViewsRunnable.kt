package app.reminder

import android.widget.EditText
import com.google.android.material.textview.MaterialTextView

/** Enables again the views that NewReminderActivity.disableViewsTemporarily disabled. */
class ReenableViewsRunnable(
    private val firstTextView: MaterialTextView,
    private val secondTextView: MaterialTextView,
    private val thirdTextView: MaterialTextView,
    private val fourthTextView: MaterialTextView,
    private val fifthTextView: MaterialTextView,
    private val editText: EditText
) : Runnable {

    override fun run() {
        firstTextView.isEnabled = true
        secondTextView.isEnabled = true
        thirdTextView.isEnabled = true
        fourthTextView.isEnabled = true
        fifthTextView.isEnabled = true
        editText.isEnabled = true
    }
}
