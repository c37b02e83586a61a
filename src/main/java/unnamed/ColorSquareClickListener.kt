package unnamed

import android.app.AlertDialog
import android.view.View
import com.solbetro.customtodoremindernotificationandalarm.NewReminderActivity

/** One square of the colour label picker; 5 is the cancel square, which clears the label. */
class ColorSquareClickListener(
    private val which: Int,
    private val activity: NewReminderActivity,
    private val dialog: AlertDialog
) : View.OnClickListener {

    override fun onClick(view: View) {
        val label = when (which) {
            0 -> "pinkLabel"
            1 -> "brownLabel"
            2 -> "grayLabel"
            3 -> "lightBlueLabel"
            4 -> "lightPurpleLabel"
            6 -> "yellowLabel"
            7 -> "greenLabel"
            8 -> "blueLabel"
            9 -> "darkBlueLabel"
            10 -> "purpleLabel"
            11 -> "redLabel"
            12 -> "orangeLabel"
            13 -> "darkGreenLabel"
            14 -> "blackLabel"
            else -> "none"
        }
        activity.setColorLabel(label, dialog)
    }
}
