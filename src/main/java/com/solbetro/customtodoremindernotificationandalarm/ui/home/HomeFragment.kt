package com.solbetro.customtodoremindernotificationandalarm.ui.home

import android.content.Intent
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingResult
import com.solbetro.customtodoremindernotificationandalarm.NewReminderActivity
import com.solbetro.customtodoremindernotificationandalarm.R

class HomeFragment : Fragment() {

    /**
     * which selects the action: 0 shares the app text, 1 starts the billing flow, 2 opens
     * NewReminderActivity; other values do nothing.
     */
    class ClickHandler(private var which:Int, fragment:Any) : View.OnClickListener{
        /**
         * Held as Any and cast on each click, so passing anything but a HomeFragment throws a
         * ClassCastException when clicked.
         */
        val fragment = fragment
        override fun onClick(view: View) {
            when(which){
                0-> {
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "text/plain"
                    intent.putExtra(Intent.EXTRA_SUBJECT,
                        (fragment as HomeFragment).resources.getString(R.string.shareSubject))
                    intent.putExtra(Intent.EXTRA_TEXT, (fragment as HomeFragment).resources.getString(R.string.shareBody))
                    (fragment as HomeFragment).startActivity(
                        Intent.createChooser(intent,
                            (fragment as HomeFragment).resources.getString(R.string.shareTitle))
                    )
                }
                1 -> {
                    Log.d("myTag", "remove ads clicked")
                    (fragment as HomeFragment).launchBillingFlow()
                }
                2-> {
                    val intent = Intent(
                        (fragment as HomeFragment).context,NewReminderActivity::class.java)
                    (fragment as HomeFragment).startActivityForResult(intent,1)
                }

            }
        }
    }

    /**
     * A single shared listener; acknowledging only logs the response and ignores its result code.
     */
    object PurchaseAckListener : AcknowledgePurchaseResponseListener {
        override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
            Log.d("myTag", "acknowledge purchase")
        }
    }

}
