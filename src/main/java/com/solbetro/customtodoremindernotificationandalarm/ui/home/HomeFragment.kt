/*
 * Shows the saved reminders in a list that can be searched by title and swiped left or right, with
 * a button that opens the reminder detail screen, and runs the ad and in-app purchase logic around
 * that list. On view creation it reads the shared preference file to choose between a share prompt
 * and a consent-gated banner ad, connects the billing client and ties the list to the reminder
 * view model's LiveData. The billing client must be built before queryPurchases or
 * launchBillingFlow run, and removeAdsSku is set only when the product details come back. A
 * completed remove-ads purchase hides the ad, saves showAds as false and acknowledges the
 * purchase. Search text survives pause and resume in lastQuery, which onResume uses to rebuild the
 * filtered list.
 */
package com.solbetro.customtodoremindernotificationandalarm.ui.home

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.SearchView

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.solbetro.customtodoremindernotificationandalarm.R
import com.solbetro.customtodoremindernotificationandalarm.NewReminderActivity
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton

import app.reminder.ReminderItem
import todo.reminder.app.ReminderListAdapter
import app.reminder.ReminderViewModel
import app.ui.home.HomeViewModel
import app.ui.home.PrivacyPolicyClickListener
import todo.reminder.app.ui.home.SwipeToDeleteCallback

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

/**
 * A [Fragment] showing the reminder list with search and swipe-to-delete, the banner ad
 * and the purchase that removes the ads.
 */
class HomeFragment : Fragment(), PurchasesUpdatedListener {

    /**
     * Routes a click by which: 0 opens a share chooser, 1 starts the remove-ads purchase, 2 opens
     * NewReminderActivity for a result with request code 1, and any other value does nothing. The
     * fragment passed in must be a HomeFragment, because each branch casts it and any other type
     * throws ClassCastException.
     */
    class ClickHandler(private var which:Int, fragment:Any) : View.OnClickListener{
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
                    // Same action as the remove-ads button in the drawer.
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
     * Only logs each acknowledgement response, whatever its result code.
     */
    object PurchaseAckListener : AcknowledgePurchaseResponseListener {
        override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
            Log.d("myTag", "acknowledge purchase")
        }
    }


    /**
     * Last search text typed; kept across pause and resume so onResume can apply the filter again,
     * and an empty value means the full list is shown.
     */
    private var lastQuery = ""

    private lateinit var reminderViewModel: ReminderViewModel
    /**
     * Set in onCreateView; later lifecycle methods dereference it with !!, so they rely on
     * onCreateView having run first.
     */
    @JvmField var root : View? = null

    private lateinit var recyclerView: RecyclerView
    /**
     * Replaced by a fresh instance whenever onResume or filterReminders rebuilds the list.
     */
    lateinit var adapter: ReminderListAdapter

    private lateinit var mAdView : AdView

    private lateinit var mEuDialog: AlertDialog
    /**
     * True when the consent update reports NON_PERSONALIZED; loadBannerAd reads it when it builds
     * the ad request.
     */
    private var nonPersonalizedAds = false
    private lateinit var billingClient : BillingClient

    /**
     * Assigned only in the querySkuDetails callback once the removeads product is returned;
     * launchBillingFlow reads it, and a read before that throws because the property is lateinit.
     */
    private lateinit var removeAdsSku : SkuDetails

    private lateinit var removeAdsButton : MaterialButton
    private  lateinit var shareButton : MaterialButton
    /**
     * Null until onCreateOptionsMenu runs, so onResume and onPause check it before toggling menu
     * items.
     */
    private var homeMenu : Menu? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        ViewModelProviders.of(this).get(HomeViewModel::class.java)


        // Inflated without attaching, since the fragment manager adds the returned view to
        // container itself.
        root =  inflater.inflate(R.layout.fragment_home, container, false)

        return root
    }

    override fun onResume() {
        super.onResume()

        Log.d("myTag", "old text resume "+lastQuery)

        // A non-empty saved query rebuilds the list filtered; otherwise a new adapter is filled
        // with every reminder the view model currently holds.
        if (lastQuery.isNotEmpty()){
            filterReminders(lastQuery)
        }
        else{
            // Set the adapter

            reminderViewModel =
                ViewModelProviders.of(this).get(ReminderViewModel::class.java)
            adapter = ReminderListAdapter(root!!.context, this)
            recyclerView.itemAnimator = DefaultItemAnimator()
            recyclerView.adapter = adapter
            recyclerView.layoutManager = LinearLayoutManager(root!!.context)
            // The LiveData may have no value yet; the list then stays empty until the observer
            // from onViewCreated fires, and because that observer reads the adapter field at call
            // time it fills whichever adapter is current.
            if (reminderViewModel.reminders.value != null){
                adapter.setReminders(reminderViewModel.reminders.value!!)

            }

        }

        // onPause hides the search item, so it is shown again here once the menu exists.
        if (homeMenu != null) {
            homeMenu!!.findItem(R.id.action_search).isVisible = true
        }

        // Checks owned purchases on each resume, so an owned remove-ads purchase hides the ad
        // again on return.
        queryPurchases()

    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {



        super.onViewCreated(view, savedInstanceState)


        val consentInformation = ConsentInformation.getInstance(root!!.context)

        val inEea = consentInformation.isRequestLocationInEeaOrUnknown()


        Log.d("myTag", "In eea CREATETETE bool: $inEea")

        // One preference file, PreferenceFile, holds the ad flags, the start-date strings and the
        // purchase token used throughout this fragment.
        val sharedPref = activity!!.getSharedPreferences("PreferenceFile",Context.MODE_PRIVATE)

        mAdView = root!!.findViewById(R.id.adView)

        // showAds defaults to true and handlePurchase sets it false; adShareShown becomes true
        // once the share prompt is answered or dismissed, or the drawer share button is used.
        val showAds : Boolean = sharedPref.getBoolean("showAds", true)
        val adShareShown = sharedPref.getBoolean("adShareShown", false)

        val drawerLayout = activity!!.findViewById<DrawerLayout>(R.id.drawer_layout)

        // The share and remove-ads buttons sit in the activity's drawer layout, not in root, so
        // they are looked up from the drawer.
        shareButton = drawerLayout.findViewById(R.id.shareButton)
        shareButton.setOnClickListener {
            Log.d("myTag", "share removeAdsButton clicked")

            val sharedPref = activity!!.getSharedPreferences(
                "PreferenceFile",
                Context.MODE_PRIVATE
            )


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {


                val shareTitle = this.resources.getString(R.string.share_menu_title)
                val shareText = resources.getString(R.string.share_text)
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText)
                sendIntent.type = "text/plain"
                val shareIntent = Intent.createChooser(sendIntent, shareTitle)
                startActivity(shareIntent)

                // Using the drawer share button also counts as having seen the share prompt, so
                // the prompt does not appear later.
                with(sharedPref.edit()) {

                    putBoolean("adShareShown", true)
                    commit()
                }

            }
        }
        removeAdsButton = drawerLayout.findViewById(R.id.removeAdsButton)
        drawerLayout.findViewById<MaterialButton>(R.id.privacyPolicyButton).setOnClickListener(PrivacyPolicyClickListener(this, root!!.context))

        if (showAds){
            removeAdsButton.visibility = View.VISIBLE

            // The grace period ends 15 days after adGraceStartDate and share readiness 8 days
            // after adShareStartDate, both stored as M/d/yyyy strings. A stored string not in that
            // pattern makes parse throw; a missing key falls back to a string that parses to a day
            // long past, so both checks come out true.
            val format = SimpleDateFormat("M/d/yyyy")
            val adGraceStartDateString  = sharedPref.getString("adGraceStartDate", "1/11/2000")
            val graceCalendar = Calendar.getInstance()
            graceCalendar.time = format.parse(adGraceStartDateString)
            graceCalendar.add(Calendar.DAY_OF_YEAR, 15)
            val todayCalendar = Calendar.getInstance()

            val adShareStartDateString  = sharedPref.getString("adShareStartDate", "1/11/2000")
            val shareCalendar = Calendar.getInstance()
            shareCalendar.time = format.parse(adShareStartDateString)
            shareCalendar.add(Calendar.DAY_OF_YEAR, 8)

            // before() is false from the end day on; for example, a share start 7 days ago leaves
            // shareCalendar one day ahead so shareReady is false, while 8 days ago makes it true.
            val shareReady = !todayCalendar.before(shareCalendar)
            val gracePeriodOver = !todayCalendar.before(graceCalendar)

            // Once the grace period is over, the share prompt shows until it has been seen; on a
            // later view creation with the prompt seen and the share delay passed, the banner path
            // runs instead. While still within grace, or before the share delay ends, neither
            // runs.
            if (gracePeriodOver && !adShareShown) {

                val dialogBuilder = AlertDialog.Builder(context)
                val dialog = dialogBuilder.create()
                dialog.setTitle(resources.getString(R.string.share_pop_up_title))
                dialog.setMessage(resources.getString(R.string.share_pop_up_body))
                dialog.setButton(AlertDialog.BUTTON_POSITIVE,resources.getString(R.string.menu_share), DialogInterface.OnClickListener { _, _ ->
                    val sendIntent = Intent()
                    sendIntent.action = Intent.ACTION_SEND
                    sendIntent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.share_text))
                    sendIntent.type = "text/plain"
                    startActivity(Intent.createChooser(sendIntent, resources.getString(R.string.share_menu_title)))
                    with(sharedPref.edit()) {
                        putBoolean("adShareShown", true)
                        commit()
                    }
                    dialog.dismiss()
                })
                dialog.setButton(AlertDialog.BUTTON_NEUTRAL,resources.getString(R.string.no), DialogInterface.OnClickListener { _, _ ->
                    with(sharedPref.edit()) {
                        putBoolean("adShareShown", true)
                        commit()
                    }
                    dialog.dismiss()
                })
                dialog.show()
                // Both buttons and the dismiss listener write the same adShareShown flag, so a
                // back press or outside tap also keeps the prompt from showing again.
                dialog.setOnDismissListener {
                    with(sharedPref.edit()) {
                        putBoolean("adShareShown", true)
                        commit()
                    }
                }
            }
            else if (gracePeriodOver && adShareShown && shareReady){

                // The banner loads only after consent info returns; on failure the error is logged
                // and no ad is requested.
                ConsentInformation.getInstance(root!!.context).requestConsentInfoUpdate(arrayOf("pub-0000000000000000"),
                    object : ConsentInfoUpdateListener {
                        override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                            nonPersonalizedAds = consentStatus == ConsentStatus.NON_PERSONALIZED
                            loadBannerAd(this@HomeFragment)
                        }

                        override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                            Log.d("myTag", "consent info update failed: $errorDescription")
                        }
                    }
                )

            }
        }

        // A new billing client is built on each view creation, with this fragment as its purchase
        // listener.
        startBillingConnection(root!!.context)


        queryPurchases()

//For removing ads
        removeAdsButton.setOnClickListener {
            launchBillingFlow()
        }

        // recyclerView is assigned here, and onResume runs after onViewCreated, so it can use the
        // field.
        recyclerView = root!!.findViewById( R.id.recyclerview)




        // Set the adapter
        adapter = ReminderListAdapter(root!!.context, this)

        // The provider is scoped to this fragment, so onResume and filterReminders get this same
        // view model instance back.
        reminderViewModel =
            ViewModelProviders.of(this).get(ReminderViewModel::class.java)


        // Create the observer which updates the UI.
        val reminderObserver = Observer<List<ReminderItem>> { reminders ->
            adapter.setReminders(reminders)
        }


        // Observe the LiveData, passing in this fragment as the LifecycleOwner and the observer.
        reminderViewModel.reminders.observe(this, reminderObserver)

        //swipe delete
        val deleteIcon = ContextCompat.getDrawable(context!!, R.drawable.ic_delete_black_24dp)

        // outside night mode the delete icon is tinted white
        val coloredDrawable: Drawable?
        if ((activity!!.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES) {
             // Outside night mode the icon is tinted in place with SRC_IN, so it takes the white
             // colour; in night mode it keeps its own colour.
             coloredDrawable = deleteIcon!!
                .apply { setColorFilter(ContextCompat.getColor(context!!, R.color.white), PorterDuff.Mode.SRC_IN) }
        }
        else {
            coloredDrawable = deleteIcon
        }

        // The theme-aware getColor overload exists from API 23 (M); older versions use the
        // single-argument form.
        val background = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ColorDrawable(context!!.getResources().getColor(R.color.colorRed, context!!.getTheme()))
        } else {
            ColorDrawable(context!!.getResources().getColor(R.color.colorRed))
        }

        // Rows are not dragged; they are swiped away to the left or right.
        val swipeHandler = SwipeToDeleteCallback(this , coloredDrawable, background, 0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT)

        val itemTouchHelper = ItemTouchHelper(swipeHandler)

        itemTouchHelper.attachToRecyclerView(recyclerView)

//add alarm

        val fab = root!!.findViewById<FloatingActionButton>(R.id.fab)

        fab.setOnClickListener { view ->

            val sharedPref = activity!!.getPreferences(Context.MODE_PRIVATE)
            // The fixed value newReminderTitle is written to the activity's own preferences and
            // also passed in the navigation arguments under the same key.
            with(sharedPref.edit()) {
                putString(
                    ReminderDetailFragment.ARG_REMINDER_TITLE,
                    "newReminderTitle"
                )
                commit()
            }


            val bundle = bundleOf(ReminderDetailFragment.ARG_REMINDER_TITLE to "newReminderTitle")

            view.findNavController().navigate(R.id.reminderDetailFragment, bundle)
        }

    }

    companion object{

        const val DEFAULT_INT = 0

        /**
         * Initialises the ads SDK, makes the ad view visible and requests a banner; the npa extra
         * set to 1 asks AdMob for non-personalised ads when consent said so. It needs mAdView,
         * which onViewCreated assigns before consent is requested.
         */
        fun loadBannerAd(fragment: HomeFragment){
            val extras = Bundle()
            if (fragment.nonPersonalizedAds) {
                extras.putString("npa", "1");
                Log.d("myTag", "non-personalized banner extra added")
            }
            MobileAds.initialize(fragment.context) { }

            fragment.mAdView.visibility = View.VISIBLE

            //declare request
            val adRequest = AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                .build()
            //load ad
            fragment.mAdView.loadAd(adRequest)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true)

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        homeMenu = menu
        homeMenu!!.findItem(R.id.action_search).isVisible = true

        //search
        val searchItem: MenuItem = menu.findItem(R.id.action_search)
        val searchView: SearchView = searchItem.actionView as SearchView


        searchView.setOnQueryTextListener(object :
            SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {

                Log.d("myTag", "onQueryTextChange ${query}")

                // Returning false leaves submission to the SearchView's default handling;
                // filtering has already happened as the text changed.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {

                // Saved before filtering so a later onResume can restore the same filter.
                lastQuery = newText
                filterReminders(newText)


                Log.d("myTag", "onQueryTextChange $newText")

                return false
            }

        })

    }

    override fun onDestroyView() {

        super.onDestroyView()

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Consumes only the check action, which clears the adapter's selection and hides the check
        // item; returning false lets other handlers process any other item.
        if (item.itemId == R.id.action_check){
            Log.d("myTag", "check clicked")
            adapter.clearSelection()
            homeMenu!!.findItem(R.id.action_check).isVisible = false

            return true
        }

        return false
    }



    override fun onPause() {
        super.onPause()

        // Leaving the screen drops any selection and hides both menu items; onResume shows the
        // search item again.
        adapter.clearSelection()
        if (homeMenu != null) {
            homeMenu!!.findItem(R.id.action_search).isVisible = false
            homeMenu!!.findItem(R.id.action_check).isVisible = false
        }
    }

    /**
     * Rebuilds the list with a new adapter holding only reminders whose title contains query,
     * ignoring case; for example the query pay keeps a reminder titled Pay rent. With no LiveData
     * value yet, the new adapter stays empty. toLowerCase uses the default locale.
     */
    private fun filterReminders(query : String){

        reminderViewModel =
            ViewModelProviders.of(this).get(ReminderViewModel::class.java)

        adapter = ReminderListAdapter(root!!.context, this)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(root!!.context)


        if (reminderViewModel.reminders.value != null){
            val filteredReminders = reminderViewModel.reminders.value!!.filter{
                it.title.toLowerCase().contains(query.toLowerCase())

            }

            adapter.setReminders(filteredReminders)


        }
    }

    /**
     * Reads owned in-app purchases synchronously from the billing client and hands each removeads
     * purchase to handlePurchase; other products are only logged, and a null list is skipped.
     */
    private fun queryPurchases() {
            val purchasesResult = billingClient.queryPurchases("inapp")
        //get all purchases
            val purchasesList = purchasesResult.purchasesList
            if (purchasesList != null) {
                for (purchase in purchasesList){

                    if (purchase.sku == "removeads"){
                        Log.d("myTag", "purchase success bud with id")

                        handlePurchase(purchase)

                    }

                    Log.d("myTag", "purchase success bud")
                }
            }
        }

    // queries the details of the remove-ads product
    private fun querySkuDetails() {
        val skuList = ArrayList<String>()
        skuList.add("removeads")
        val skuDetailsParams =
            SkuDetailsParams.newBuilder().setSkusList(skuList).setType("inapp").build()

        // The callback runs later, after this method returns; it stores the details and enables
        // the remove-ads button only when the removeads product is in the list.
        billingClient.querySkuDetailsAsync(skuDetailsParams) { billingResult,
                                                               skuDetailsList ->
            // Process the result.

            Log.d("myTag", "google results: ")


            // Code 0 is BillingResponseCode.OK; on any other code or a null list nothing changes,
            // so the button keeps its previous state.
            if (billingResult.responseCode == 0 && skuDetailsList != null) {
                Log.d("myTag", "before for statement")

                for (skuDetails in skuDetailsList) {

                    val productId = skuDetails.sku
                    val price = skuDetails.price

                    if ("removeads" == productId) {

                        removeAdsSku = skuDetails

                        removeAdsButton.isEnabled = true

                        Log.d("myTag", "if had results: ")

                    }
                    Log.d("myTag", "outside if")
                }
            }
        }

    }

    /**
     * Only a PURCHASED purchase removes ads: the ad view is hidden and destroyed, the button
     * hidden, showAds saved as false so later view creations skip the ad logic, and the token
     * stored. An unacknowledged purchase is then acknowledged, which Google Play Billing requires,
     * refunding purchases left unacknowledged for three days.
     */
    private fun handlePurchase(purchase: Purchase) {

        //disable ads first
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED){

            mAdView.isEnabled = false
            mAdView.visibility = View.GONE
            mAdView.removeAllViews()
            mAdView.destroy()

            removeAdsButton.visibility = View.GONE

            val sharedPref = activity!!.getSharedPreferences("PreferenceFile", Context.MODE_PRIVATE)

            with (sharedPref.edit()) {
                putBoolean("showAds", false)
                commit()
            }

            Log.d("myTag", "json")
            Log.d("myTag", purchase.sku)

            val tokenPref = activity!!.getSharedPreferences("PreferenceFile",Context.MODE_PRIVATE)

            with (tokenPref.edit()) {

                putString("purchaseToken", purchase.purchaseToken)
                commit()
            }



            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams
                    .newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                billingClient.acknowledgePurchase(
                    acknowledgePurchaseParams
                ) { }

            }

        }
        else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
            // pending purchases are left as they are
        }

    }
    /**
     * Builds the client with this fragment as the PurchasesUpdatedListener and pending purchases
     * enabled, then connects; the removeads product details are requested only after a setup that
     * reports OK.
     */
    private fun startBillingConnection(applicationContext: Context) {

        billingClient = BillingClient.newBuilder(applicationContext).setListener(this).enablePendingPurchases().build()

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val responseCode = billingResult.responseCode
                when (responseCode) {
                    BillingResponseCode.OK -> {
                        // The billing client is ready.
                        querySkuDetails()
                    }

                    else -> {}
                }
            }

            // A disconnect is only logged here; reconnection happens when onPurchasesUpdated
            // receives SERVICE_DISCONNECTED.
            override fun onBillingServiceDisconnected() {
                Log.d("myTag", "google play disconnect service method")
            }
        })

    }

    /**
     * Called by the billing client after a purchase flow; billingResult is dereferenced with !!,
     * so a null result throws. OK passes each removeads purchase to handlePurchase,
     * ITEM_ALREADY_OWNED queries the product details again, and SERVICE_DISCONNECTED builds and
     * connects a new client.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult?, purchases: MutableList<Purchase>?) {

        val responseCode = billingResult!!.responseCode


        when (responseCode) {
            BillingResponseCode.OK -> {
                    if (purchases != null) {

                        for (purchase in purchases){

                            if (purchase.sku == "removeads"){
                                Log.d("myTag", "purchase success bud with id")

                                handlePurchase(purchase)

                            }

                            Log.d("myTag", "purchase success bud")

                        }

                    }

            }
            BillingResponseCode.USER_CANCELED -> {
                // nothing to do when the user cancels the purchase flow
            }

            BillingResponseCode.ITEM_ALREADY_OWNED  -> {

                querySkuDetails()

            }

            BillingResponseCode.SERVICE_DISCONNECTED  -> {

                // Uses the fragment's context; context!! throws if the fragment is no longer
                // attached.
                startBillingConnection(context!!)

            }
            else -> {
                // other codes are ignored
            }
        }

    }

    /**
     * Opens the purchase screen for the stored remove-ads product; the outcome arrives later in
     * onPurchasesUpdated.
     */
    private fun launchBillingFlow() {


        val skuDetails = removeAdsSku //get from sku details response
        val billingFlowParams =
            BillingFlowParams.newBuilder().setSkuDetails(skuDetails)
                .build()

        billingClient.launchBillingFlow(activity, billingFlowParams)

    }
}
