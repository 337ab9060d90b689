/*
 * Runs the home screen of a shopping app. On creation it sets bold fonts on the menu labels,
 * attaches a banner slider backed by the shared sliderArray list, starts a timer that advances the
 * slider, and requests the "BANNER" links that fill it. On each resume it shows or hides the
 * signed-in controls; for signed-in users it also fetches a one-off login popup, a sticky header
 * entry and the user's account details, and saves them to shared preferences. The popup's JSON is
 * kept in popupObject, which loadPopupData assigns and the close and link handlers later read.
 * Server replies arrive through CompletionHandler callbacks as JSON strings with a "links" array
 * or a "details" object.
 */
package com.fendavel.legendshoppingapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavel.legendshoppingapp.classes.Category;
import com.fendavel.legendshoppingapp.classes.Product;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own ViewPager for page and scroll-state changes, and receives callbacks from the
 * cart fragment it adds in cartButtonPressed.
 */
public class HomeViewController extends AppCompatActivity implements ShoppingCartView.OnFragmentInteractionListener,ViewPager.OnPageChangeListener {

    /**
     * Banner link objects in server order. loadSliderData clears and refills this list, then
     * notifies the adapter that was built on it in onCreate; the timer's modulo step reads its
     * size.
     */
    private ArrayList sliderArray = new ArrayList();
    int currentPage = 0;
    final long DELAY_MS = 500;
    final long PERIOD_MS = 3000;

    /**
     * First link from the "LOGINADV" reply. Its full JSON text is what gets saved as "seen", so
     * the same popup stays hidden on later resumes.
     */
    private JSONObject popupObject;

    private ViewPager viewPager;
    /**
     * Last scroll state the pager reported. It is assigned after handleScrollState runs, so during
     * that call it still holds the previous state.
     */
    private int scrollState;
    /**
     * Index of the page selected most recently, as reported by onPageSelected; handleSetNextItem
     * compares it with the ends of the adapter.
     */
    private int currentPosition;
    private Timer timer;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        BasicFontHelper basicFontHelper = new BasicFontHelper(HomeViewController.this);


        TextView callButtonLabel = findViewById(R.id.callButtonLabel);
        callButtonLabel.setTypeface(basicFontHelper.getBoldFontForObject());

        TextView signInButtonLabel = findViewById(R.id.signInButtonLabel);
        signInButtonLabel.setTypeface(basicFontHelper.getBoldFontForObject());

        TextView moreButtonLabel = findViewById(R.id.moreButtonLabel);
        moreButtonLabel.setTypeface(basicFontHelper.getBoldFontForObject());

        TextView myOrdersButtonLabel = findViewById(R.id.ordersButtonLabel);
        myOrdersButtonLabel.setTypeface(basicFontHelper.getBoldFontForObject());

        TextView productsButtonLabel = findViewById(R.id.productsButtonLabel);
        productsButtonLabel.setTypeface(basicFontHelper.getBoldFontForObject());

        TextView specialsButtonLabel = findViewById(R.id.specialsButtonLabel);
        specialsButtonLabel.setTypeface(basicFontHelper.getBoldFontForObject());


        DatabaseHelper databaseHelper = new DatabaseHelper();
        // Quoter users get the orders button relabelled; myOrdersButtonPressed checks the same
        // flag and opens the quotes screen for them.
        if(  databaseHelper.isQuoterUser()){
            TextView myOrdersButtonLabel2 = findViewById(R.id.ordersButtonLabel);
            myOrdersButtonLabel2.setText("My Quotes");
        }

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Registering this activity makes onPageScrollStateChanged drive the wrap-around jump
        // between the first and last slides.
        viewPager.addOnPageChangeListener(this);

        //Instanciate then set the adapter
        SliderViewPagerAdapter sliderViewPagerAdapter = new SliderViewPagerAdapter(HomeViewController.this, sliderArray);
        viewPager.setAdapter(sliderViewPagerAdapter);


        // Advances the slider by one page every 5 seconds, wrapping around at the end
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask.run executes on the Timer's background thread, so the page change is
                // posted to the pager to run on the UI thread, where view changes must happen.
                viewPager.post(new Runnable() {@Override public void run() {
                    // The size check prevents a modulo by zero while the banner reply is still
                    // pending. With 3 slides on page 2, (2 + 1) % 3 = 0 returns to the first
                    // slide.
                    if (sliderArray.size()>0) {viewPager.setCurrentItem((viewPager.getCurrentItem() + 1)%sliderArray.size());}
                }});

            }
        };

        timer = new Timer();
        // Fixed-delay scheduling: the first advance comes 5000 ms after creation, and each later
        // one comes 5000 ms after the previous run.
        timer.schedule(timerTask, 5000, 5000);

        DatabaseHelper databaseHelper2 = new DatabaseHelper();
        databaseHelper2.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {

            }
        });
        databaseHelper2.getGasTankCylinders();

        // Called after setAdapter, so the reply handler can find the adapter through
        // viewPager.getAdapter() and notify it. Before that point getAdapter would return null.
        loadSliderData();

    }


    // Slider fields.
    private int page = 0;

    /**
     * Alternative auto-advance task. Each run moves the pager to the shared page counter and then
     * increments it, with no wrap to the first slide.
     */
    class RemindTask extends TimerTask {

        @Override
        public void run() {

            // As the TimerTask run on a seprate thread from UI thread we have
            // to call runOnUiThread to do work on UI thread.
            runOnUiThread(new Runnable() {
                public void run() {


                    // Post-increment: the current value of page is shown, and the next run uses
                    // the value one higher.
                    viewPager.setCurrentItem(page++);
                }
            });


        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The state is handled before scrollState is overwritten, so isScrollStateSettling sees
        // the previous state. After DRAGGING, SETTLING, IDLE no jump happens. After DRAGGING then
        // IDLE, with no settle in between, the end check runs.
        handleScrollState(state);
        scrollState = state;
    }

    private void handleScrollState(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            setNextItemIfNeeded();
        }
    }

    private void setNextItemIfNeeded() {
        if (!isScrollStateSettling()) {
            handleSetNextItem();
        }
    }

    private boolean isScrollStateSettling() {
        return scrollState == ViewPager.SCROLL_STATE_SETTLING;
    }

    /**
     * Jumps without animation from one end of the slider to the other. With 4 slides, lastPosition
     * is 3: resting on 0 jumps to 3, and resting on 3 jumps to 0. Middle pages are left alone.
     * With 1 slide, both are 0 and the first branch re-selects 0.
     */
    private void handleSetNextItem() {
        final int lastPosition = viewPager.getAdapter().getCount() - 1;
        if (currentPosition == 0) {
            viewPager.setCurrentItem(lastPosition, false);
        } else if (currentPosition == lastPosition) {
            viewPager.setCurrentItem(0, false);
        }
    }

    /**
     * Replaces the timer field with a new Timer that runs RemindTask at once and then every
     * seconds * 1000 ms; 3 gives a 3000 ms period. Timer rejects a period of 0, so seconds must be
     * positive.
     */
    public void pageSwitcher(int seconds) {
        timer = new Timer(); //At this line a new Thread will be created
        timer.scheduleAtFixedRate(new RemindTask(), 0, seconds * 1000); // period in milliseconds
    }

    public void loadSliderData(){
        // Old banners are dropped before the request, so the list stays empty until the reply
        // arrives. The timer skips advancing while it is empty.
        sliderArray.clear();

        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object responseObject) {
                // HERE IS THE JSON OUTPUT: {"links":[{"link":"poiuytghjk","imageurl":"6t78iu76t7",
                // "linktype":"CONTRACT"}]}

                String dataString = (String) responseObject;

                try {
                    // The reply is expected as a JSON string with a "links" array. A missing key
                    // or malformed text raises a JSONException, which the catch below logs.
                    JSONObject topJSON = new JSONObject(dataString);
                    JSONArray dataArray = (JSONArray) topJSON.get("links");
                    Log.e("JSON DATA",dataArray.toString());

                    for (int i = 0; i < dataArray.length(); i++) {
                        Log.e("Row" + i, dataArray.getJSONObject(i).toString());
                        JSONObject linkJSON = dataArray.getJSONObject(i);
                        // Every link object is kept whole. The slider adapter reads fields such as
                        // "imageurl" from these objects.
                        sliderArray.add(linkJSON);
                    }



                    // Looks the pager up again by id. This is the same view as the viewPager
                    // field, so the adapter found here is the one built on sliderArray.
                    ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
                    SliderViewPagerAdapter sliderViewPagerAdapter = (SliderViewPagerAdapter) viewPager.getAdapter();
                    // The adapter re-reads the list's size only when notified, so without this
                    // call the new banners would not appear.
                    sliderViewPagerAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    // If a row fails to parse, the rows appended before it stay in sliderArray and
                    // are still shown.
                    Log.e("JSON ERROR?", "JSON ERROR");
                    e.printStackTrace();
                }

            }
        });
        databaseHelper.getContextLinks("BANNER");
    }

    public void loadPopupData(){
        // A fresh list on each call, final so the anonymous handler can capture it. Only its first
        // element is ever used.
        final ArrayList popupArray = new ArrayList();

        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object responseObject) {
                // HERE IS THE JSON OUTPUT: {"links":[{"link":"poiuytghjk","imageurl":"6t78iu76t7",
                // "linktype":"CONTRACT"}]}

                String dataString = (String) responseObject;

                try {
                    JSONObject topJSON = new JSONObject(dataString);
                    JSONArray dataArray = (JSONArray) topJSON.get("links");
                    Log.e("JSON DATA",dataArray.toString());

                    for (int i = 0; i < dataArray.length(); i++) {
                        Log.e("Row" + i, dataArray.getJSONObject(i).toString());
                        JSONObject linkJSON = dataArray.getJSONObject(i);
                        popupArray.add(linkJSON);
                    }

                    if (popupArray.size() > 0){
                        // Only the first link becomes the popup. It is stored in the field so the
                        // close and link buttons can act on it later.
                        popupObject = (JSONObject) popupArray.get(0);
                        Log.e("Comparing ", "\n" + popupObject.toString() + "\n" + CustomPreferences.getInstance().preferences.getString("LOGINADV",""));
                        // Compares the exact JSON text with the copy saved under "LOGINADV". A
                        // popup that was dismissed shows again only if the server's object changes
                        // in any field. With nothing saved, the empty default never matches, so
                        // the popup shows.
                        if ( !popupObject.toString().equals(CustomPreferences.getInstance().preferences.getString("LOGINADV",""))){
                            // Loads the image from the link's "imageurl" into the popup's image
                            // view, and reveals the popup layout right away rather than waiting
                            // for the download.
                            new DownloadImageTask((ImageView) findViewById(R.id.popupImageView))
                                    .execute(popupObject.get("imageurl").toString());
                            findViewById(R.id.popupConstraintLayout).setVisibility(View.VISIBLE);
                        }
                    }


                } catch (JSONException e) {
                    Log.e("JSON ERROR?", "JSON ERROR");
                    e.printStackTrace();
                }

            }
        });
        databaseHelper.getContextLinks("LOGINADV");
    }

    public void loadStickyHeaderPopupData(){
        final ArrayList popupArray = new ArrayList();

        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object responseObject) {
                String dataString = (String) responseObject;
                try {
                    JSONObject topJSON = new JSONObject(dataString);
                    JSONArray dataArray = (JSONArray) topJSON.get("links");
                    Log.e("JSON DATA",dataArray.toString());

                    for (int i = 0; i < dataArray.length(); i++) {
                        Log.e("Row" + i, dataArray.getJSONObject(i).toString());
                        JSONObject linkJSON = dataArray.getJSONObject(i);
                        popupArray.add(linkJSON);
                    }

                    if (popupArray.size() > 0){
                        JSONObject popupObject = (JSONObject) popupArray.get(0);
                        // Saves the first "STICKYHEAD" link as JSON text. This method stores it
                        // only; nothing here displays it.
                        CustomPreferences.getInstance().editor.putString("STICKYHEAD",popupObject.toString());
                        CustomPreferences.getInstance().editor.apply();
                    }


                } catch (JSONException e) {
                    Log.e("JSON ERROR?", "JSON ERROR");
                    e.printStackTrace();
                }
            }
        });
        databaseHelper.getContextLinks("STICKYHEAD");
    }

    public void closePopupButtonPressed(View view){
        // Saving the popup's JSON marks it as seen, so the comparison in loadPopupData keeps it
        // hidden on later resumes.
        CustomPreferences.getInstance().editor.putString("LOGINADV",popupObject.toString());
        CustomPreferences.getInstance().editor.apply();
        findViewById(R.id.popupConstraintLayout).setVisibility(View.GONE);
    }

    public void popupLinkButtonPressed(View view){
        try {
            // A missing "linktype" throws here, before the popup is saved or hidden, so in that
            // case the popup stays open and nothing opens.
            String linkTypeString = popupObject.getString("linktype").toString();
            // The popup is saved as seen and hidden before any navigation, so an empty link, an
            // unknown type or a later JSON error still leaves it dismissed.
            CustomPreferences.getInstance().editor.putString("LOGINADV",popupObject.toString());
            CustomPreferences.getInstance().editor.apply();

            findViewById(R.id.popupConstraintLayout).setVisibility(View.GONE);

            // An empty "link" means dismissal only, and no screen is opened.
            if (!popupObject.getString("link").toString().equals("")) {
                if (linkTypeString.equals("PRODUCT")) {
                    String linkIdString = popupObject.getString("link").toString();

                    Intent productIntent = new Intent(HomeViewController.this
                            ,ProductDetailsViewController.class);

                    productIntent.putExtra("currentSearchPhrase", linkIdString);
                    // The product screen gets an empty Product built from an empty JSON object,
                    // with the link id passed as the search phrase instead.
                    productIntent.putExtra("productObject", new Product(new JSONObject()));
                    productIntent.putExtra("currentFilterType", "Categories");
                    startActivity(productIntent);
                } else if (linkTypeString.equals("CONTRACT")) {
                    String linkIdString = popupObject.getString("link").toString();

                    Intent productsIntent = new Intent(HomeViewController.this
                            ,ProductsViewController.class);

                    // For a contract, the id travels as the "currentContract" extra, and the
                    // Category carries only the description.
                    productsIntent.putExtra("currentContract", linkIdString);
                    productsIntent.putExtra("currentFilterType", "Categories");
                    Category c = new Category();
                    // A missing "linkdesc" throws here, after the popup was already saved and
                    // hidden, so no screen opens.
                    c.setDesc(popupObject.getString("linkdesc").toString());
                    productsIntent.putExtra("categoryObject",c);
                    startActivity(productsIntent);
                } else if (linkTypeString.equals("HIERARCHY")) {
                    String linkIdString = popupObject.getString("link").toString();
                    Intent productsIntent = new Intent(HomeViewController.this
                            ,ProductsViewController.class);

                    productsIntent.putExtra("currentFilterType", "Categories");
                    Category c = new Category();
                    c.setDesc(popupObject.getString("linkdesc").toString());
                    // For a hierarchy, the link id becomes the Category's code rather than a
                    // separate extra.
                    c.setCode(linkIdString);
                    productsIntent.putExtra("categoryObject",c);
                    startActivity(productsIntent);
                } else if (linkTypeString.equals("URL")) {
                    // The link is treated as a full URI and handed to whichever app handles
                    // ACTION_VIEW for it.
                    Uri uri = Uri.parse(popupObject.getString("link").toString());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else if (linkTypeString.equals("PROMOCODE")) {
                    String linkIdString = popupObject.getString("link").toString();

                    Intent productsIntent = new Intent(HomeViewController.this
                            ,ProductsViewController.class);

                    // For a promo code, the id goes in "currentPromocode", and the category holds
                    // just the description.
                    productsIntent.putExtra("currentPromocode", linkIdString);
                    productsIntent.putExtra("currentFilterType", "Categories");
                    Category c = new Category();
                    c.setDesc(popupObject.getString("linkdesc").toString());
                    productsIntent.putExtra("categoryObject",c);
                    startActivity(productsIntent);
                } else if (linkTypeString.equals("BRAND")) {
                    String linkIdString = popupObject.getString("link").toString();
                    Intent productsIntent = new Intent(HomeViewController.this
                            ,ProductsViewController.class);

                    // Brand links use the "Brand" filter type and pass their Category under
                    // "brandObject" instead of "categoryObject".
                    productsIntent.putExtra("currentFilterType", "Brand");
                    Category c = new Category();
                    c.setDesc(popupObject.getString("linkdesc").toString());
                    c.setCode(linkIdString);
                    productsIntent.putExtra("brandObject",c);
                    startActivity(productsIntent);
                }else {
                    // Types not matched above are only logged; the popup has already been
                    // dismissed.
                    Log.e("Unknown Link", "Couldn't identify this link");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void cartButtonPressed(View view){



        // Each press creates and adds a new cart fragment instance over the main layout.
        Fragment cartFragment = new ShoppingCartView();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Add the cart fragment on top of the main layout
        transaction.add(R.id.mainConstraintLayout, cartFragment);
        transaction.commit();

    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    protected void onResume() {
        // Runs every time the screen returns to the foreground, so a sign-in or sign-out done on
        // another screen is reflected here. For signed-in users, the three fetches are repeated on
        // every resume.
        super.onResume();

        DatabaseHelper databaseHelper = new DatabaseHelper();
        if (databaseHelper.isUserLoggedIn(getApplicationContext())){
            Log.e("Logged in","ok");
            findViewById(R.id.myOrdersConstraintLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.weeklySpecialsConstraintLayout).setVisibility(View.VISIBLE);

            TextView signInButtonLabel = findViewById(R.id.signInButtonLabel);
            signInButtonLabel.setText("My Account");

            ImageButton cartButton = findViewById(R.id.cartButton);
            cartButton.setVisibility(View.VISIBLE);

            TextView cartQuantityLabel = findViewById(R.id.cartQuantityLabel);
            cartQuantityLabel.setVisibility(View.VISIBLE);
            // The count comes from the CartHelper singleton at resume time; updateCartDetails
            // refreshes it afterwards.
            cartQuantityLabel.setText(CartHelper.getInstance().getQuantity());

            // Each of these calls sends its own request and handles the reply in its own callback,
            // so their results can arrive in any order.
            loadPopupData();
            loadStickyHeaderPopupData();
            loadUsersCurrentDetailsAndSettings();
        } else{

            Log.e("Not logged in","ok");
            // Signed-out users lose the orders, specials, cart and count controls, and the sign-in
            // label switches back.
            findViewById(R.id.myOrdersConstraintLayout).setVisibility(View.GONE);
            findViewById(R.id.weeklySpecialsConstraintLayout).setVisibility(View.GONE);

            ImageButton cartButton = findViewById(R.id.cartButton);
            cartButton.setVisibility(View.GONE);

            TextView signInButtonLabel = findViewById(R.id.signInButtonLabel);
            signInButtonLabel.setText("Sign In");

            TextView cartQuantityLabel = findViewById(R.id.cartQuantityLabel);
            cartQuantityLabel.setVisibility(View.GONE);

        }

    }

    /**
     * Copies the signed-in user's account fields from the "details" object into shared preferences
     * under keys matching the JSON field names.
     */
    private void loadUsersCurrentDetailsAndSettings(){

        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object responseObject) {


                // HERE IS THE USERS SETTING, PERMISSIONS AND CACC DATA.

                Log.e("User Data",responseObject.toString());
                try {
                    JSONObject topJSON = new JSONObject(responseObject.toString());
                    // The value of "message" is discarded, but a reply without that key throws
                    // here, so nothing is saved.
                    topJSON.get("message").toString();

                    // All fields are read before any put, so a missing field aborts the whole
                    // method before the editor is touched. Saves are all or nothing per reply.
                    JSONObject customerDetailsData = topJSON.getJSONObject("details");
                    String cacc = customerDetailsData.get("cacc").toString();
                    String customername = customerDetailsData.get("customername").toString();
                    String username = customerDetailsData.get("username").toString();
                    String firstname = customerDetailsData.get("firstname").toString();
                    String lastname = customerDetailsData.get("lastname").toString();
                    String email = customerDetailsData.get("email").toString();
                    String telephone = customerDetailsData.get("telephone").toString();
                    String jobtitle = customerDetailsData.get("jobtitle").toString();
                    String billingstreet = customerDetailsData.get("billingstreet").toString();
                    String billingpostcode = customerDetailsData.get("billingpostcode").toString();
                    String billingcity = customerDetailsData.get("billingcity").toString();
                    String billingregioncode = customerDetailsData.get("billingregioncode").toString();
                    String billingregionname = customerDetailsData.get("billingregionname").toString();
                    String billingcountrycode = customerDetailsData.get("billingcountrycode").toString();
                    String billingcountryname = customerDetailsData.get("billingcountryname").toString();
                    String custtype = customerDetailsData.get("custtype").toString();
                    String billingstreet2 = customerDetailsData.get("billingstreet2").toString();
                    // The "prices" and "orders" fields are stored as text under the same key
                    // names.
                    String allowPrices = customerDetailsData.get("prices").toString();
                    String allowOrders = customerDetailsData.get("orders").toString();

                    CustomPreferences.getInstance().editor.putString("cacc", cacc);
                    CustomPreferences.getInstance().editor.putString("customername", customername);
                    CustomPreferences.getInstance().editor.putString("username", username);
                    CustomPreferences.getInstance().editor.putString("firstname", firstname);
                    CustomPreferences.getInstance().editor.putString("lastname", lastname);
                    CustomPreferences.getInstance().editor.putString("email", email);
                    CustomPreferences.getInstance().editor.putString("telephone", telephone);
                    CustomPreferences.getInstance().editor.putString("jobtitle", jobtitle);
                    CustomPreferences.getInstance().editor.putString("cacc", cacc);
                    CustomPreferences.getInstance().editor.putString("username", username);
                    CustomPreferences.getInstance().editor.putString("billingstreet", billingstreet);
                    CustomPreferences.getInstance().editor.putString("billingpostcode", billingpostcode);
                    CustomPreferences.getInstance().editor.putString("billingcity", billingcity);
                    CustomPreferences.getInstance().editor.putString("billingregioncode", billingregioncode);
                    CustomPreferences.getInstance().editor.putString("billingregionname", billingregionname);
                    CustomPreferences.getInstance().editor.putString("billingcountrycode", billingcountrycode);
                    CustomPreferences.getInstance().editor.putString("billingcountryname", billingcountryname);
                    CustomPreferences.getInstance().editor.putString("custtype", custtype);
                    CustomPreferences.getInstance().editor.putString("billingstreet2", billingstreet2);
                    CustomPreferences.getInstance().editor.putString("prices", allowPrices);
                    CustomPreferences.getInstance().editor.putString("orders", allowOrders);
                    // A single apply writes every queued put together, asynchronously.
                    CustomPreferences.getInstance().editor.apply();

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
        databaseHelper.getUserDetails();


    }



    /**
     * Updates and shows the cart count for signed-in users. When signed out it changes nothing, so
     * it never hides the label.
     */
    public void updateCartDetails(){
        DatabaseHelper databaseHelper = new DatabaseHelper();
        if (databaseHelper.isUserLoggedIn(this)){
            TextView cartQuantityLabel = findViewById(R.id.cartQuantityLabel);
            cartQuantityLabel.setText(CartHelper.getInstance().getQuantity());
            cartQuantityLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The slider's timer thread ends with the screen.
        timer.cancel();
    }

    public void productsButtonPressed(View view){
        Intent productsPageIntent = new Intent(HomeViewController.this
                ,CategoriesViewController.class);
        startActivity(productsPageIntent);
    }

    public void myOrdersButtonPressed(View view){

        DatabaseHelper databaseHelper = new DatabaseHelper();
        // Same quoter check as in onCreate. Quoters open the quotes list, and everyone else opens
        // orders with the "filtered" extra set to "Y".
        if( databaseHelper.isQuoterUser()){
            Intent orders = new Intent(HomeViewController.this
                    ,MyQuotesViewController.class);
            startActivity(orders);
        }else{
            Intent orders = new Intent(HomeViewController.this
                    ,MyOrdersViewController.class);
            orders.putExtra("filtered","Y");
            startActivity(orders);
        }
    }

    public void weeklySpecialsButtonPressed(View view){
        Intent weeklySpecialsPageIntent = new Intent(HomeViewController.this
                ,WeeklySpecialsViewController.class);
        startActivity(weeklySpecialsPageIntent);
    }

    public void moreMenuButtonPressed(View view){
        Intent moreMenuPageIntent = new Intent(HomeViewController.this
                ,MoreMenuViewController.class);
        startActivity(moreMenuPageIntent);
    }
    public void signInButtonPressed(View view){

        DatabaseHelper databaseHelper = new DatabaseHelper();
        // Chooses the destination by the same login check onResume uses to set this button's
        // label, so "My Account" and "Sign In" match what opens.
        if (databaseHelper.isUserLoggedIn(getApplicationContext())){
            Intent myAccountPageIntent = new Intent(HomeViewController.this
                    ,MyAccountViewController.class);
            startActivity(myAccountPageIntent);
        }else{
            Intent signInPageIntent = new Intent(HomeViewController.this
                    ,SignInViewController.class);
            startActivity(signInPageIntent);
        }
    }


    public void callButtonPressed(View view){

        DatabaseHelper databaseHelper = new DatabaseHelper();
        // Signed-in users get a dialog built from the stored "crmName", "crmTelephone" and
        // "crmEmail" values, which fall back to empty strings when unset. Signed-out users are
        // sent to the contact screen.
        if (databaseHelper.isUserLoggedIn(this)){
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            // set title
            alertDialogBuilder.setTitle("Client Relationship Manager");
            // set dialog message
            alertDialogBuilder
                    .setMessage("Your client relationship manager is " + CustomPreferences.getInstance().preferences.getString("crmName",""))
                    .setCancelable(true)
                    .setPositiveButton("Call: " + CustomPreferences.getInstance().preferences.getString("crmTelephone",""),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {

                            // ACTION_DIAL opens the dialer with the number filled in but does not
                            // place the call.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts(
                                    "tel", CustomPreferences.getInstance().preferences.getString("crmTelephone",""), null));
                            startActivity(intent);
                        }
                    })
                    .setCancelable(true)
                    .setNegativeButton("Email: " + CustomPreferences.getInstance().preferences.getString("crmEmail",""),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {

                            // A plain-text send intent with the manager's address as the only
                            // recipient and an empty subject and body. The chooser lets the user
                            // pick the mail app.
                            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                            emailIntent.setType("text/plain");
                            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                                    new String[]{CustomPreferences.getInstance().preferences.getString("crmEmail","")});
                            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                            startActivity(Intent.createChooser(emailIntent, ""));
                        }
                    });

            alertDialogBuilder
                    .setCancelable(true)
                    .setNeutralButton("Cancel",new DialogInterface.OnClickListener() {
                        // Any dialog button dismisses the dialog, so this handler needs no body.
                        public void onClick(DialogInterface dialog,int id) {
                            // if this button is clicked, just close
                            // the dialog box and do nothing

                        }
                    });
            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        }else{
            Intent intent = new Intent(HomeViewController.this
                    ,ContactUsViewController.class);
            startActivity(intent);
        }

    }
    /**
     * Shows a dismissible notice with a single "Thanks" button that only closes it.
     */
    private void showDevelopmentAlert(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle("Under Development");

        // set dialog message
        alertDialogBuilder
                .setMessage("This section is currently under development")
                .setCancelable(true)
                .setNegativeButton("Thanks",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // if this button is clicked, just close
                        // the dialog box and do nothing

                    }
                });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }
}
