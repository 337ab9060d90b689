/*
 * Runs a search screen with three modes: products, categories and brands. The current mode is a
 * string in currentFilterType, which the tab buttons set and the keyboard search action reads to
 * pick a loader. Each loader hides the keyboard, binds a fresh list and adapter to the shared list
 * view, shows a blocking progress dialog, then asks a new DatabaseHelper for results. Its
 * completion handler parses the JSON reply, fills the list field, refreshes the adapter and shows
 * or hides a no-results image. A barcode scan feeds the scanned text into a product search as the
 * item code. Login state decides whether the customer-code bar and cart controls appear.
 */
package com.fendavel.legendshoppingapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavel.legendshoppingapp.classes.Category;
import com.fendavel.legendshoppingapp.classes.Product;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the shopping cart fragment's listener interface so the cart can be shown on top of
 * this screen.
 */
public class SearchViewController extends AppCompatActivity implements View.OnClickListener, ShoppingCartView.OnFragmentInteractionListener{


    /**
     * Each press adds a new cart fragment instance into the main layout with add rather than
     * replace, so repeated presses stack fragments.
     */
    public void cartButtonPressed(View view){
        ShoppingCartView fragment = new ShoppingCartView();
        getSupportFragmentManager().beginTransaction().add(R.id.mainConstraintLayout, fragment).commit();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Backs the category and brand lists. Each category or brand load replaces this with a new
     * list, and both the click listener and the reply handler read the field when they run rather
     * than keeping their own copy.
     */
    private ArrayList<Category> categoryArray = new ArrayList<Category>();
    /**
     * Backs the product lists. It is replaced on each product or barcode load, and taps index into
     * whatever list the field holds at tap time.
     */
    private ArrayList<Product> productArray = new ArrayList<Product>();
    private ArrayAdapter<Category> arrayAdapter;

    /**
     * Launches the scanner activity; the scanned text comes back through onActivityResult.
     */
    public void barcodeButtonPressed(View view){
        new IntentIntegrator(this).initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null when the request code is not the scanner's, which is
        // how scanner results are told apart from other activity results.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // Null contents means the user left the scanner without a code, so the search field
            // and list are left as they were.
            if (result.getContents() == null) {
                Log.d("MainActivity", "Cancelled scan");
            } else {
                Log.d("MainActivity", "Scanned");
                // The scanned text is put into the search field first, so the barcode load reads
                // it back as the search phrase as well as passing it as the item code.
                EditText editText = (EditText) findViewById(R.id.editText);
                editText.setText(result.getContents());
                loadProductDataWithBarcode(result.getContents());

            }
        } else {
            // This is important, otherwise the result will not be passed to the fragment
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        // The visibility choice is repeated on every resume, so logging in or out on another
        // screen is reflected when the user comes back here.
        super.onResume();

        // Logged-out users lose the customer-code bar, the cart button and the quantity label.
        // Logged-in users get all three back, with the label refreshed from the CartHelper
        // singleton.
        if(new DatabaseHelper().isUserLoggedIn(this) == false) {
            ((ConstraintLayout) findViewById(R.id.customerCodeSearchConstraintView)).setVisibility(View.GONE);
            ((ImageButton) findViewById(R.id.cartButton)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.cartQuantityLabel)).setVisibility(View.GONE);
        }
        else{
            ((ConstraintLayout) findViewById(R.id.customerCodeSearchConstraintView)).setVisibility(View.VISIBLE);
            ((ImageButton) findViewById(R.id.cartButton)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.cartQuantityLabel)).setText(CartHelper.getInstance().getQuantity());
            ((TextView) findViewById(R.id.cartQuantityLabel)).setVisibility(View.VISIBLE);

        }
    }


    /**
     * Only refreshes and shows the quantity label for a logged-in user. It never hides the label,
     * so hiding is left to onResume.
     */
    public void updateCartDetails(){
        if(new DatabaseHelper().isUserLoggedIn(this) == true) {
            ((TextView) findViewById(R.id.cartQuantityLabel)).setText(CartHelper.getInstance().getQuantity());
            ((TextView) findViewById(R.id.cartQuantityLabel)).setVisibility(View.VISIBLE);

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, or those lookups return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        // Set before the listeners are attached because they call currentFilterType.equals, which
        // would throw on a null field.
        currentFilterType = "Products";

        final EditText editText = (EditText) findViewById(R.id.editText);
        final EditText customerCodeEditText = (EditText) findViewById(R.id.customerCodeTextField);

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the IME search action triggers a load. Returning false for other actions
                // lets the system handle them as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The customer-code field is cleared so a product search started here does not
                    // also filter by a leftover customer code, since loadProductSearchData reads
                    // that field.
                    customerCodeEditText.setText("");

                    // Picks the loader by mode string. A value matching none of the three loads
                    // nothing but still reports the action as handled.
                    if(currentFilterType.equals("Brand")){
                        loadBrandData();
                    }
                    else if(currentFilterType.equals("Categories")){
                        loadCategorySearchData();
                    }
                    else if(currentFilterType.equals("Products")){
                        loadProductSearchData();
                    }

                    handled = true;
                }
                return handled;
            }
        });

        customerCodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    // The customer-code search only acts in Products mode. It blanks the main
                    // field so the search phrase goes empty and the customer code alone drives the
                    // query.
                    if(currentFilterType.equals("Products")){
                        editText.setText("");
                        loadProductSearchData();
                    }

                    handled = true;
                }
                return handled;
            }
        });


    }

    /**
     * Holds one of "Products", "Categories" or "Brand". The exact strings matter because the
     * search-key listener compares them with equals.
     */
    private String currentFilterType;

    @Override
    public void onClick(View view) {

    }

    /**
     * Closes this activity and returns to whatever screen is below it in the back stack.
     */
    public void backButtonPressed(View view){
        finish();
    }


    /**
     * Reads the search field, asks for matching categories, and lists them so a tap opens the
     * products view for that category.
     */
    private  void loadCategorySearchData(){

        // Hide the keyboard if a view has focus:
        View sender = this.getCurrentFocus();
        // getCurrentFocus can be null when nothing has focus, so the keyboard is only hidden when
        // a focused view supplies a window token.
        if (sender != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(sender.getWindowToken(), 0);
        } 

        // A new list is created rather than clearing the old one, and a new adapter is bound to
        // it, so rows from the previous mode vanish at once while the request runs.
        categoryArray = new ArrayList<Category>();

        ArrayAdapter<Category> arrayAdapter = new CategoryListViewCellAdapter(
                this,
                0,
                categoryArray
        );

        ListView listView = (ListView) findViewById(R.id.productsListView);
        // Turns off the over-scroll glow on the shared list view; each loader sets it again.
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        listView.setAdapter(arrayAdapter);


        // Set barcode to an empty string
        final String barcode = new String();

        // When list cell is tapped, open the products view for the tapped category:

        AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
            // position indexes the categoryArray field as it is when tapped, which matches the
            // adapter as long as no later load has replaced the list.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Get the tapped category object:
                Category tempCategory = categoryArray.get(position);

                // Create an intent, and pass the category and search details to the destination view:
                Intent intent = new Intent(SearchViewController.this, ProductsViewController.class);
                intent.putExtra("categoryObject", tempCategory);
                intent.putExtra("currentFilterType", currentFilterType);
                // The phrase is read from the field at tap time, so editing the field after the
                // results arrive changes what is passed on.
                intent.putExtra("currentSearchPhrase", ((EditText) findViewById(R.id.editText)).getText().toString());

                SearchViewController.this.startActivity(intent);
            }
        };

        listView.setOnItemClickListener(adapterViewListener);


        // Show an activity indicator
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        // A non-cancelable dialog blocks the screen until the completion handler dismisses it.
        progress.setCancelable(false);
        progress.show();


        // Fetch the category data from the database:
        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
                                                @Override
                                                public void hande(Object returnData) {
                                                    // Dismissed before parsing, so the dialog closes
                                                    // even when the reply fails to parse.
                                                    progress.dismiss();

                                                    try {

                                                        // The reply is cast to String; only JSONException is
                                                        // caught below, so a reply of another type is not
                                                        // handled here.
                                                        String stringData = (String)returnData;

                                                        JSONObject jsonData = new JSONObject(stringData);
                                                        // The catlist value is turned back into text and
                                                        // parsed as an array. A missing key makes get throw
                                                        // JSONException, which lands in the catch.
                                                        JSONArray categoryData = new JSONArray(jsonData.get("catlist").toString());

                                                        Log.e("JSON DATA", categoryData.toString());

                                                        for (int i=0; i<categoryData.length(); i++){
                                                            Log.e("Row"+i, categoryData.getJSONObject(i).toString());
                                                            Category tempCategory = new Category(categoryData.getJSONObject(i));

                                                            // Adds to whichever list the categoryArray field
                                                            // holds when the reply arrives.
                                                            categoryArray.add(tempCategory);
                                                        }

                                                        // Reload table view:
                                                        ListView listView = (ListView) findViewById(R.id.productsListView);
                                                        // Takes the adapter from the list view instead of
                                                        // the local one. It is the same object unless
                                                        // another load has bound a newer adapter since.
                                                        ArrayAdapter<Category> arrayAdapter = (ArrayAdapter<Category>)listView.getAdapter();
                                                        arrayAdapter.notifyDataSetChanged();

                                                        // An empty result shows the no-results image, and
                                                        // any rows hide it. On a JSON error neither branch
                                                        // runs, so the image keeps its earlier state.
                                                        if(categoryArray.size() <= 0){
                                                            ((ImageView)findViewById(R.id.noResultsImageView)).setVisibility(View.VISIBLE);

                                                        }
                                                        else{

                                                            ((ImageView)findViewById(R.id.noResultsImageView)).setVisibility(View.GONE);
                                                        }

                                                    } catch (JSONException e) {
                                                        // Parse errors are only logged, leaving an empty
                                                        // list with no message to the user.
                                                        Log.e("JSON ERROR?", "JSON ERROR");
                                                        e.printStackTrace();
                                                    }

                                                }
                                            }
        );


        // The phrase is read when the request is sent, after the handler and listener are in
        // place.
        String searchPhrase = ((EditText)findViewById(R.id.editText)).getText().toString();

        databaseHelper.categorySearchWithPhrase(searchPhrase, "","", barcode , "");


    }


    /**
     * Runs a product search keyed on a scanned barcode. It does not look at or change
     * currentFilterType or the tab highlights, so the product list can appear while another tab
     * looks selected.
     */
    private  void loadProductDataWithBarcode(String barcode){

        // Hide the keyboard if a view has focus:
        View sender = this.getCurrentFocus();
        if (sender != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(sender.getWindowToken(), 0);
        }

        // A fresh product list and adapter replace whatever the view showed before, as in the
        // other loaders.
        productArray = new ArrayList<Product>();

        ArrayAdapter<Product> arrayAdapter = new ProductListViewCellAdapter(
                this,
                0,
                productArray
        );

        ListView listView = (ListView) findViewById(R.id.productsListView);
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        listView.setAdapter(arrayAdapter);


        // When list cell is tapped, open the details view for the tapped product:

        AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
            // Taps open the details view for the product at that index of the productArray field.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Get the tapped product object:
                Product tempProduct = productArray.get(position);

                // Create an intent, and pass the product and search details to the destination view:
                Intent intent = new Intent(SearchViewController.this, ProductDetailsViewController.class);
                // The details view gets the filter type "Categories"; the screen's own search
                // mode stays as its tab shows it.
                intent.putExtra("productObject", tempProduct);
                // Reads the search field when the row is tapped. After a scan that is the barcode
                // text, unless the user has edited the field since.
                intent.putExtra("currentFilterType", "Categories");
                intent.putExtra("currentSearchPhrase", ((EditText)findViewById(R.id.editText)).getText().toString());

                SearchViewController.this.startActivity(intent);
            }
        };

        listView.setOnItemClickListener(adapterViewListener);


        // Show an activity indicator
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        // Blocks interaction until the reply handler dismisses the dialog.
        progress.show();


        // Fetch the product data from the database:
        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
                                                @Override
                                                public void hande(Object returnData) {
                                                    // Dismissed first so a parse failure cannot leave
                                                    // the dialog up.
                                                    progress.dismiss();

                                                    try {

                                                        String stringData = (String)returnData;

                                                        JSONObject jsonData = new JSONObject(stringData);
                                                        // Product replies carry their rows under
                                                        // productlist. A missing key throws JSONException
                                                        // and goes to the catch.
                                                        JSONArray productData = new JSONArray(jsonData.get("productlist").toString());

                                                        Log.e("JSON DATA", productData.toString());

                                                        for (int i=0; i<productData.length(); i++){
                                                            Log.e("Row"+i, productData.getJSONObject(i).toString());
                                                            Product tempProduct = new Product(productData.getJSONObject(i));

                                                            // Each row becomes a Product built from its JSON
                                                            // object and is appended to the current productArray
                                                            // field.
                                                            productArray.add(tempProduct);
                                                        }

                                                        // Reload table view:
                                                        ListView listView = (ListView) findViewById(R.id.productsListView);
                                                        ArrayAdapter<Product> arrayAdapter = (ArrayAdapter<Product>)listView.getAdapter();
                                                        // Tells the adapter bound to the view that its list
                                                        // has grown, so the new rows are drawn.
                                                        arrayAdapter.notifyDataSetChanged();

                                                        // Shows the no-results image for zero rows and hides
                                                        // it otherwise.
                                                        if(productArray.size() <= 0){

                                                            ((ImageView)findViewById(R.id.noResultsImageView)).setVisibility(View.VISIBLE);

                                                        }
                                                        else{

                                                            ((ImageView)findViewById(R.id.noResultsImageView)).setVisibility(View.GONE);

                                                        }

                                                    } catch (JSONException e) {
                                                        // Errors are logged only, so the list stays empty
                                                        // and the image keeps its last state.
                                                        Log.e("JSON ERROR?", "JSON ERROR");
                                                        e.printStackTrace();
                                                    }

                                                }
                                            }
        );



        // For example, scanning 4006381333931 sets the field to that text, so searchPhrase and
        // itemCode both equal 4006381333931 while customerCode stays blank.
        String searchPhrase = ((EditText)findViewById(R.id.editText)).getText().toString();
        String subCategoryID = "";
        String pageNumber = "";
        String searchTypeFilter = "";
        String scanner = "";
        // The scanned code is sent as the item code; every other filter is left blank.
        String itemCode = barcode; // Special Barcode
        String brandCode = "";
        String customerCode = "";
        String itemType = "";
        String specialOrder = "";
        String weOnly = "";

        // The argument order must match productSearch's parameter list, since all are plain
        // strings and a swap would not be caught by the compiler.
        databaseHelper.productSearch(searchPhrase, customerCode, searchTypeFilter, pageNumber, subCategoryID, itemCode, brandCode,
                searchTypeFilter, scanner, itemType, specialOrder, weOnly);

    }

    /**
     * Runs the text product search used by the Products tab and by both search keys. It sends the
     * main field as the phrase and the customer-code field as the customer code.
     */
    private  void loadProductSearchData(){

        // Hide the keyboard if a view has focus:
        View sender = this.getCurrentFocus();
        // The keyboard is only hidden when some view has focus to give a window token.
        if (sender != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(sender.getWindowToken(), 0);
        }

        // Starts from an empty list, so old results disappear while the request is in flight.
        productArray = new ArrayList<Product>();

        ArrayAdapter<Product> arrayAdapter = new ProductListViewCellAdapter(
                this,
                0,
                productArray
        );

        ListView listView = (ListView) findViewById(R.id.productsListView);
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        listView.setAdapter(arrayAdapter);


        // When list cell is tapped, open the details view for the tapped product:

        AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
            // Opens product details for the tapped row of the current productArray field.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Get the tapped product object:
                Product tempProduct = productArray.get(position);

                // Create an intent, and pass the product to the destination view:
                Intent intent = new Intent(SearchViewController.this, ProductDetailsViewController.class);
                // Unlike the barcode path, only the product is passed; no filter type or search
                // phrase goes to the details view. The search mode stays "Products".
                currentFilterType = "Products";

                // Only the product object is sent, so the details view receives no filter type or
                // search phrase extras from this path.
                intent.putExtra("productObject", tempProduct);

                SearchViewController.this.startActivity(intent);
            }
        };

        // Replaces any listener set by an earlier load on the shared list view.
        listView.setOnItemClickListener(adapterViewListener);


        // Show an activity indicator
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        // The dialog cannot be dismissed by the user. Only the reply handler closes it.
        progress.show();


        // Fetch the product data from the database:
        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
                                                @Override
                                                public void hande(Object returnData) {
                                                    // Closing the dialog first means it goes away
                                                    // whether or not parsing works.
                                                    progress.dismiss();

                                                    try {

                                                        String stringData = (String)returnData;

                                                        JSONObject jsonData = new JSONObject(stringData);
                                                        // Reads the product array from productlist. A reply
                                                        // without that key throws JSONException and is
                                                        // handled by the catch.
                                                        JSONArray productData = new JSONArray(jsonData.get("productlist").toString());

                                                        Log.e("JSON DATA", productData.toString());

                                                        for (int i=0; i<productData.length(); i++){
                                                            Log.e("Row"+i, productData.getJSONObject(i).toString());
                                                            Product tempProduct = new Product(productData.getJSONObject(i));

                                                            // Appends to the productArray field as it stands
                                                            // when the reply arrives.
                                                            productArray.add(tempProduct);
                                                        }

                                                        // Reload table view:
                                                        ListView listView = (ListView) findViewById(R.id.productsListView);
                                                        ArrayAdapter<Product> arrayAdapter = (ArrayAdapter<Product>)listView.getAdapter();
                                                        // Redraws the list view from the adapter currently
                                                        // bound to it.
                                                        arrayAdapter.notifyDataSetChanged();

                                                        // Empty results show the no-results image; any rows
                                                        // hide it.
                                                        if(productArray.size() <= 0){

                                                            ((ImageView)findViewById(R.id.noResultsImageView)).setVisibility(View.VISIBLE);

                                                        }
                                                        else{

                                                            ((ImageView)findViewById(R.id.noResultsImageView)).setVisibility(View.GONE);
                                                        }

                                                    } catch (JSONException e) {
                                                        // A parse error is only logged; the empty list and
                                                        // the old image state stay as they were.
                                                        Log.e("JSON ERROR?", "JSON ERROR");
                                                        e.printStackTrace();
                                                    }

                                                }
                                            }
        );



        // With both fields blank the request goes out with an empty phrase and an empty customer
        // code.
        String searchPhrase = ((EditText)findViewById(R.id.editText)).getText().toString();
        String subCategoryID = "";
        String pageNumber = "";
        String searchTypeFilter = "";
        String scanner = "";
        String itemCode = ""; // Special Barcode
        String brandCode = "";
        // Read from the customer-code field whether or not that bar is visible. The Products
        // search key clears this field first, and the customer-code search key clears the main
        // field instead.
        String customerCode = ((EditText)findViewById(R.id.customerCodeTextField)).getText().toString();
        String itemType = "";
        String specialOrder = "";
        String weOnly = "";

        // Sends the phrase and customer code. All other filters are blank strings in the order
        // productSearch expects.
        databaseHelper.productSearch(searchPhrase, customerCode, searchTypeFilter, pageNumber, subCategoryID, itemCode, brandCode,
                searchTypeFilter, scanner, itemType, specialOrder, weOnly);

    }



    public void searchButtonPressed(View sender){
    }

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
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }
    /**
     * Starts the home screen with NEW_TASK and CLEAR_TASK, which clears the existing task so home
     * becomes its root and back does not return here.
     */
    public void homeButtonPressed(View sender){
        Intent intent = new Intent(this, HomeViewController.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

    }


    /**
     * Hides the customer-code bar, highlights the Categories tab at full opacity against 0.7 for
     * the others, then loads categories.
     */
    public void categoriesButtonPressed(View sender){

        ((ConstraintLayout) findViewById(R.id.customerCodeSearchConstraintView)).setVisibility(View.GONE);


        ((Button)findViewById(R.id.brandsButton)).setAlpha(0.7f);
        ((Button)findViewById(R.id.categoriesButton)).setAlpha(1.0f);
        ((Button)findViewById(R.id.productsButton)).setAlpha(0.7f);


        // Set before loading so later presses of the search key also route to the category loader.
        currentFilterType = "Categories";

        loadCategorySearchData();
    }
    /**
     * Same tab pattern as categories, but selects Brand mode and loads brands.
     */
    public void brandsButtonPressed(View sender){

        ((ConstraintLayout) findViewById(R.id.customerCodeSearchConstraintView)).setVisibility(View.GONE);


        ((Button)findViewById(R.id.brandsButton)).setAlpha(1.0f);
        ((Button)findViewById(R.id.categoriesButton)).setAlpha(0.7f);
        ((Button)findViewById(R.id.productsButton)).setAlpha(0.7f);


        // "Brand" is the exact string the search-key listener checks for this mode.
        currentFilterType = "Brand";
        loadBrandData();
    }
    /**
     * Shows the customer-code bar only for a logged-in user, highlights the Products tab, then
     * runs the product search.
     */
    public void productsButtonPressed(View sender){

        if(new DatabaseHelper().isUserLoggedIn(this) == false) {
            ((ConstraintLayout) findViewById(R.id.customerCodeSearchConstraintView)).setVisibility(View.GONE);
        }
        else{
            ((ConstraintLayout) findViewById(R.id.customerCodeSearchConstraintView)).setVisibility(View.VISIBLE);
        }



        ((Button)findViewById(R.id.brandsButton)).setAlpha(0.7f);
        ((Button)findViewById(R.id.categoriesButton)).setAlpha(0.7f);
        ((Button)findViewById(R.id.productsButton)).setAlpha(1.0f);

        // Restores Products mode, which both search keys act on.
        currentFilterType = "Products";
        loadProductSearchData();
    }


    /**
     * Lists brands matching the search field. Brands are held as Category objects in
     * categoryArray, so they share the category adapter and row layout.
     */
    private  void loadBrandData(){


        // Hide the keyboard if a view has focus:
        View sender = this.getCurrentFocus();
        // The keyboard is hidden only when a focused view can supply its window token.
        if (sender != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(sender.getWindowToken(), 0);
        }

        // Brand results replace any categories in the shared list field, since both modes use
        // categoryArray.
        categoryArray = new ArrayList<Category>();

        ArrayAdapter<Category> arrayAdapter = new CategoryListViewCellAdapter(
                this,
                0,
                categoryArray
        );

        ListView listView = (ListView) findViewById(R.id.productsListView);
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        listView.setAdapter(arrayAdapter);


        // When list cell is tapped, open the products view for the tapped brand:

        AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
            // The tapped brand comes from the categoryArray field at tap time.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Get the tapped brand object:
                Category tempCategory = categoryArray.get(position);

                // Create an intent, and pass the brand and search details to the destination view:
                Intent intent = new Intent(SearchViewController.this, ProductsViewController.class);

                // We are searching with brand, so pass a blank category object:
                intent.putExtra("categoryObject", new Category());
                // The products view receives an empty Category as categoryObject and the tapped
                // entry as brandObject, along with the current mode and phrase.
                intent.putExtra("brandObject", tempCategory);
                intent.putExtra("currentFilterType", currentFilterType);
                intent.putExtra("currentSearchPhrase", ((EditText) findViewById(R.id.editText)).getText().toString());

                SearchViewController.this.startActivity(intent);
            }
        };

        listView.setOnItemClickListener(adapterViewListener);


        // Show an activity indicator
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        // Blocks the screen until the brand reply arrives and the handler dismisses the dialog.
        progress.show();


        // Fetch the brand data from the database:
        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
                                                @Override
                                                public void hande(Object returnData) {
                                                    // Closed before parsing so a bad reply does not
                                                    // leave the dialog up.
                                                    progress.dismiss();

                                                    try {

                                                        String stringData = (String)returnData;

                                                        JSONObject jsonData = new JSONObject(stringData);
                                                        // Brand replies are read from the same catlist key
                                                        // as category replies. A missing key throws
                                                        // JSONException into the catch.
                                                        JSONArray categoryData = new JSONArray(jsonData.get("catlist").toString());

                                                        Log.e("JSON DATA", categoryData.toString());

                                                        for (int i=0; i<categoryData.length(); i++){
                                                            Log.e("Row"+i, categoryData.getJSONObject(i).toString());
                                                            Category tempCategory = new Category(categoryData.getJSONObject(i));

                                                            // Each brand row is built with the Category JSON
                                                            // constructor and appended to the current
                                                            // categoryArray field.
                                                            categoryArray.add(tempCategory);
                                                        }

                                                        // Reload table view:
                                                        ListView listView = (ListView) findViewById(R.id.productsListView);
                                                        ArrayAdapter<Category> arrayAdapter = (ArrayAdapter<Category>)listView.getAdapter();
                                                        // Refreshes whichever adapter the list view holds
                                                        // now.
                                                        arrayAdapter.notifyDataSetChanged();

                                                        // Zero brands shows the no-results image; any brands
                                                        // hide it.
                                                        if(categoryArray.size() <= 0){

                                                            ((ImageView)findViewById(R.id.noResultsImageView)).setVisibility(View.VISIBLE);

                                                        }
                                                        else{

                                                            ((ImageView)findViewById(R.id.noResultsImageView)).setVisibility(View.GONE);
                                                        }

                                                    } catch (JSONException e) {
                                                        // Only logged. The list stays empty and the
                                                        // no-results image keeps its earlier state.
                                                        Log.e("JSON ERROR?", "JSON ERROR");
                                                        e.printStackTrace();
                                                    }

                                                }
                                            }
        );


        String searchPhrase = ((EditText)findViewById(R.id.editText)).getText().toString();

        // Brand search takes only the phrase, unlike the category and product searches, which also
        // take blank filter arguments.
        databaseHelper.brandSearchWithPhrase(searchPhrase);


    }

}
