/*
 * Shows one level of a product catalogue: either a list of categories (or brands, new items,
 * recent purchases) or a list of products. onCreate picks which list from the intent extras, and
 * the choice is made again whenever the sector filter changes. Each loader follows the same path:
 * it replaces the backing list, binds a fresh adapter and click listener to productsListView, and
 * shows a blocking progress dialog. It then asks a new DatabaseHelper for data, and the completion
 * handler parses the JSON reply, appends items and refreshes the adapter. Tapping a category
 * starts another instance of this same activity with the filter state passed as extras, so
 * drilling down builds a stack of these screens, while tapping a product opens
 * ProductDetailsViewController.
 */
package com.fendavel.legendshoppingapp;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavel.legendshoppingapp.classes.Category;
import com.fendavel.legendshoppingapp.classes.Product;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for one catalogue level. Its filter state comes only from the launching intent and the
 * sector popup, and it is passed on to child screens so each level repeats its parent's search
 * context.
 */
public class ProductsViewController extends AppCompatActivity implements View.OnClickListener, ShoppingCartView.OnFragmentInteractionListener {
    /**
     * Backing list for the product adapter and its click listener. setupProductsListView replaces
     * it before each load, and the completion handler of loadProductData fills it.
     */
    private ArrayList<Product> productArray = new ArrayList<Product>();
    /**
     * Backing list for category-style rows, shared by the adapter, the click listener and the
     * completion handler of whichever loader ran last. Each setup method swaps in a new empty list
     * before binding.
     */
    private ArrayList<Category> categoryArray = new ArrayList<Category>();
    private ArrayAdapter<Product> arrayAdapter;
    /**
     * Promo code from the intent, empty when absent. A non-empty value forces the product list
     * whatever the filter type.
     */
    private String currentPromocode;
    /**
     * Sector filter code. Empty means no filter, and the filter button either picks a sector or
     * clears it depending on this value.
     */
    private String currentSector;
    /**
     * Contract code from the intent, empty when absent. It is sent to productSearch and passed on
     * to child screens.
     */
    private String currentContract;
    private String currentClearanceSpecials;
    /**
     * Category whose code selects the level shown; the length of that code decides between the
     * category list and the product list.
     */
    private Category currentCategory;
    /**
     * Brand filter sent with category and product searches. Only setupCategoryListView passes it
     * on to child screens.
     */
    private Category currentBrand;
    /**
     * Decides which loader runs when the category code has 6 characters or fewer. It defaults to
     * "Categories", and any unrecognised value also ends in the category list.
     */
    private String currentFilterType;
    private String currentSearchPhrase;

    /**
     * Shows the footer banner only when the stored "displayedPopupForSession" value is not "Y" and
     * a non-empty STICKYHEAD JSON string is stored. Every other path, including a parse failure,
     * hides it. Because the flag defaults to "", a device that never stored it shows the banner.
     */
    private void loadSticksFooter(){
        if ((!CustomPreferences.getInstance().preferences.getString("displayedPopupForSession", "").equals("Y"))) {
            String stickyHeaderDataString = CustomPreferences.getInstance().preferences.getString("STICKYHEAD","");
            if (!stickyHeaderDataString.equals("")) {
                try {
                    JSONObject stickyHeaderData = new JSONObject(stickyHeaderDataString);
                    ((TextView)findViewById(R.id.stickyFooterLabel)).setText(stickyHeaderData.get("linkdesc").toString());
                    findViewById(R.id.stickyFooterPopupConstraintLayout).setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    findViewById(R.id.stickyFooterPopupConstraintLayout).setVisibility(View.GONE);
                    e.printStackTrace();
                }
            } else{
                findViewById(R.id.stickyFooterPopupConstraintLayout).setVisibility(View.GONE);
            }
        } else{
            findViewById(R.id.stickyFooterPopupConstraintLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Hides the banner and stores "Y" under the flag key, so later calls to loadSticksFooter,
     * including the one in each onResume, keep it hidden while that value stays stored.
     */
    public void closeStickyFooterButtonPressed(View view){
        findViewById(R.id.stickyFooterPopupConstraintLayout).setVisibility(View.GONE);
        CustomPreferences.getInstance().editor.putString("displayedPopupForSession", "Y");
        CustomPreferences.getInstance().editor.apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.products);
        DatabaseHelper databaseHelper = new DatabaseHelper();
        // Logged-out users get no cart button or badge. updateCartDetails only ever shows them, so
        // they stay hidden until a resume finds the user logged in.
        if (databaseHelper.isUserLoggedIn(this) == false){
            ((ImageButton)findViewById(R.id.cartButton)).setVisibility( View.GONE );
            ((TextView)findViewById(R.id.cartQuantityLabel)).setVisibility( View.GONE );
        } else{
            ((TextView)findViewById(R.id.cartQuantityLabel)).setText(CartHelper.getInstance().getQuantity());
            ((TextView)findViewById(R.id.cartQuantityLabel)).setVisibility( View.VISIBLE );
        }
        // Extras are read as Serializable and turned into strings with toString, so a caller may
        // pass any Serializable under these keys.
        if (getIntent().hasExtra("currentPromocode")){
            currentPromocode = getIntent().getSerializableExtra("currentPromocode").toString();
         }else{
            currentPromocode = "";
        }
        if (getIntent().hasExtra("currentSector")){
            currentSector = getIntent().getSerializableExtra("currentSector").toString();
        }else{
            currentSector = "";
        }
        // The button label shows whether a sector filter came in with the intent.
        if (currentSector.equals("")){
            ((Button)findViewById(R.id.filterButton)).setText("Filter");
        } else{
            ((Button)findViewById(R.id.filterButton)).setText("Remove Filter");
        }
        if (getIntent().hasExtra("currentContract")){
            currentContract = getIntent().getSerializableExtra("currentContract").toString();
        }else{
            currentContract = "";
        }

        if (getIntent().hasExtra("currentClearanceSpecials")){
            currentClearanceSpecials = getIntent().getSerializableExtra("currentClearanceSpecials").toString();
        }else{
            currentClearanceSpecials = "";
        }
        // Without a category or brand extra, a new Category is used so later getCode and getDesc
        // calls have an object to work on.
        if (getIntent().hasExtra("categoryObject")){
            currentCategory = (Category)getIntent().getSerializableExtra("categoryObject");

        } else{
            currentCategory = new Category();
        }

        if (getIntent().hasExtra("brandObject")){
            currentBrand = (Category)getIntent().getSerializableExtra("brandObject");

        } else{
            currentBrand = new Category();
        }

        if (getIntent().hasExtra("currentFilterType")){
            currentFilterType = (String)getIntent().getSerializableExtra("currentFilterType");

        } else{
            currentFilterType = "Categories";
        }

        if (getIntent().hasExtra("currentSearchPhrase")){
            currentSearchPhrase = (String)getIntent().getSerializableExtra("currentSearchPhrase");

        } else{
            currentSearchPhrase = "";
        }

        // The title prefers the category description and falls back to the brand description when
        // the category description is empty.
        if (currentCategory.getDesc().equals("")){
            Log.e("Setting text", "1" + currentBrand.getDesc());
            ((TextView) findViewById(R.id.categoryNameLabel)).setText(currentBrand.getDesc());
        } else{
            Log.e("Setting text","2" + currentCategory.getDesc());
            ((TextView) findViewById(R.id.categoryNameLabel)).setText(currentCategory.getDesc());
        }

        // A category code longer than 6 characters, or any promo code, gives products; otherwise
        // the filter type decides. For example, code "1234567" (7 characters) loads products,
        // while code "12" with no promo code and filter type "Categories" loads subcategories. The
        // same branch is repeated twice in filterButtonPressed, so a change to the rule must be
        // made in all three places.
        if (currentCategory.getCode().length() > 6 || !currentPromocode.equals("")){
            setupProductsListView();
        } else { //  groups or brands or others
            // Only the filter type is left to decide here. "Categories", "Brand" and any unknown
            // value all lead to setupCategoryListView.
            if (currentFilterType.equals("NewPromocode"))
                setupProductsListView();
            else if (currentFilterType.equals("Categories"))
                setupCategoryListView();
            else if (currentFilterType.equals("Brand"))
                setupCategoryListView();
            else if (currentFilterType.equals("New"))
                loadNewData();
            else if (currentFilterType.equals("RecentPurchases"))
                loadRecentPurchasesData();
            else
                setupCategoryListView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateCartDetails();
        loadSticksFooter();
    }

    /**
     * Toggles the sector filter. With no sector set, it fetches the sector list and shows it in
     * the popup list view; with a sector set, it clears it and reloads the current list without
     * it.
     */
    public void filterButtonPressed(View view) {
        if (currentSector.equals("")){ //filter hasnt been set, show popup to come up with sectors
            // The dialog cannot be cancelled, so the screen stays blocked until the completion
            // handler dismisses it.
            final ProgressDialog progress = new ProgressDialog(this);
            progress.setTitle("Please Wait");
            progress.setMessage("Loading Data...");
            progress.setCancelable(false);
            progress.show();
            DatabaseHelper databaseHelper = new DatabaseHelper();
            databaseHelper.setCompletionHandler(new CompletionHandler() {
                @Override
                public void hande(Object returnData) {
                    // Dismissing first means the dialog closes even when the reply fails to parse;
                    // the filter is then left unchanged.
                    progress.dismiss();
                    final ArrayList<JSONObject> sectorArray = new ArrayList<JSONObject>();
                    Log.e("Country Data = ", returnData.toString());
                    try {
                        JSONObject jsonData = new JSONObject(returnData.toString());
                        // The reply must be an object whose "catlist" holds an array of sector
                        // objects. Each object is kept whole for the popup adapter.
                        JSONArray jsonArray = new JSONArray(jsonData.get("catlist").toString());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject tempJsonObject = jsonArray.getJSONObject(i);
                            sectorArray.add(tempJsonObject);
                        }
                        final ArrayAdapter<JSONObject> arrayAdapter = new SimplePopupListViewCellAdapter(ProductsViewController.this, 0, sectorArray);
                        // The popup uses R.id.listView, a separate view from productsListView, so
                        // the current catalogue list stays underneath while a sector is picked.
                        final ListView listView = findViewById(R.id.listView);
                        listView.setVisibility(View.VISIBLE);
                        ((ImageButton)findViewById(R.id.closeListViewButton)).setVisibility( View.VISIBLE );
                        listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                        listView.setAdapter(arrayAdapter);
                        AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                listView.setVisibility(View.GONE);
                                ((ImageButton)findViewById(R.id.closeListViewButton)).setVisibility( View.GONE );
                                // position indexes sectorArray directly because the popup adapter
                                // was built over this same list in the same order.
                                JSONObject tempJsonObject = sectorArray.get(position);
                                try {
                                    Log.e("Selected Sector", tempJsonObject.get("code").toString());
                                    // Only "code" becomes the filter. If reading it throws,
                                    // currentSector keeps its old value and no reload happens.
                                    String sector =  tempJsonObject.get("code").toString();
                                    tempJsonObject.get("desc").toString();
                                    currentSector = sector;
                                    ((Button)findViewById(R.id.filterButton)).setText("Remove Filter");
                                    // Reloads with the same rule as onCreate so the newly chosen
                                    // sector is sent with the next request.
                                    if (currentCategory.getCode().length() > 6 || !currentPromocode.equals("")){
                                        setupProductsListView();
                                    } else{
                                        if (currentFilterType.equals("NewPromocode"))
                                            setupProductsListView();
                                        else if (currentFilterType.equals("Categories"))
                                            setupCategoryListView();
                                        else if (currentFilterType.equals("Brand"))
                                            setupCategoryListView();
                                        else if (currentFilterType.equals("New"))
                                            loadNewData();
                                        else if (currentFilterType.equals("RecentPurchases"))
                                            loadRecentPurchasesData();
                                        else
                                            setupCategoryListView();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        listView.setOnItemClickListener(adapterViewListener);

                        ArrayAdapter<JSONObject> newArrayAdapter = (ArrayAdapter<JSONObject>) listView.getAdapter();
                        newArrayAdapter.notifyDataSetChanged();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            databaseHelper.getSectors();
        } else { //sector is set, remove filter
            // Clearing the sector before reloading makes the loaders send an empty sector.
            currentSector = "";
            ((Button)findViewById(R.id.filterButton)).setText("FILTER");
            if (currentCategory.getCode().length() > 6 || !currentPromocode.equals("")){
                setupProductsListView();
            } else{
                if (currentFilterType.equals("NewPromocode"))
                    setupProductsListView();
                else if (currentFilterType.equals("Categories"))
                    setupCategoryListView();
                else if (currentFilterType.equals("Brand"))
                    setupCategoryListView();
                else if (currentFilterType.equals("New"))
                    loadNewData();
                else if (currentFilterType.equals("RecentPurchases"))
                    loadRecentPurchasesData();
                else
                    setupCategoryListView();
                }
            }
    }

    /**
     * Shows and refreshes the badge only for a logged-in user and never hides them, so the
     * logged-out state relies on onCreate.
     */
    public void updateCartDetails(){
        DatabaseHelper databaseHelper = new DatabaseHelper();
        if (databaseHelper.isUserLoggedIn(this)){
            ((ImageButton)findViewById(R.id.cartButton)).setVisibility( View.VISIBLE );
            ((TextView)findViewById(R.id.cartQuantityLabel)).setText(CartHelper.getInstance().getQuantity());
            ((TextView)findViewById(R.id.cartQuantityLabel)).setVisibility( View.VISIBLE );
        }
    }

    /**
     * Lists the categories returned by newProductSearchWithPhrase for the current search phrase
     * and category code. Taps open a child screen with the category, filter type, phrase, promo
     * code, contract and sector, but no brand or clearance extra, so the child falls back to an
     * empty brand and "" for clearance specials.
     */
    private void loadNewData(){
        // A new list is created before the adapter so the adapter, the listener and the completion
        // handler all work on it.
        categoryArray = new ArrayList<Category>();
        ArrayAdapter<Category> arrayAdapter = new CategoryListViewCellAdapter(this, 0, categoryArray);
        ListView listView = findViewById(R.id.productsListView);
        listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        listView.setAdapter(arrayAdapter);
        AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Category tempCategory = categoryArray.get(position);
                Intent intent = new Intent(ProductsViewController.this, ProductsViewController.class);
                intent.putExtra("categoryObject", tempCategory);
                intent.putExtra("currentFilterType", currentFilterType);
                intent.putExtra("currentSearchPhrase", currentSearchPhrase);
                intent.putExtra("currentPromocode", currentPromocode);
                intent.putExtra("currentContract", currentContract);
                intent.putExtra("currentSector", currentSector);
                startActivity(intent);
            }
        };
        listView.setOnItemClickListener(adapterViewListener);
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        progress.show();
        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {
                progress.dismiss();
                // The handler expects a String reply; any other type throws ClassCastException,
                // which the JSONException catch does not handle.
                String stringData = (String) returnData;

                JSONObject jsonData;
                JSONArray categoryData;
                try {
                    jsonData = new JSONObject(stringData);
                    // Rows come from the "catlist" array. Each element becomes a Category and is
                    // appended in reply order, so list positions match array indexes.
                    categoryData = new JSONArray(jsonData.get("catlist").toString());
                    Log.e("JSON DATA", categoryData.toString());
                    for (int i = 0; i< categoryData.length(); i++) {
                        Log.e("Row" + i, categoryData.getJSONObject(i).toString());
                        Category tempCategory = new Category(categoryData.getJSONObject(i));
                        categoryArray.add(tempCategory);
                    }
                    ListView listView = findViewById(R.id.productsListView);
                    // The adapter is fetched back from the list view, so this works only while the
                    // adapter set above is still attached.
                    ArrayAdapter<Category> arrayAdapter = (ArrayAdapter<Category>) listView.getAdapter();
                    arrayAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    Log.e("JSON ERROR?", "JSON ERROR");
                    e.printStackTrace();
                }
            }
        });
        databaseHelper.newProductSearchWithPhrase(currentSearchPhrase, currentCategory.getCode());
    }


    /**
     * Same flow as loadNewData, but fills the list from getRecentPurchases, which takes no filter
     * arguments. Taps pass on the same subset of extras.
     */
    private void loadRecentPurchasesData(){
        categoryArray = new ArrayList<Category>();
        ArrayAdapter<Category> arrayAdapter = new CategoryListViewCellAdapter(this, 0, categoryArray);
        ListView listView = findViewById(R.id.productsListView);
        listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        listView.setAdapter(arrayAdapter);
        AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Category tempCategory = categoryArray.get(position);
                Intent intent = new Intent(ProductsViewController.this, ProductsViewController.class);
                intent.putExtra("categoryObject", tempCategory);
                intent.putExtra("currentFilterType", currentFilterType);
                intent.putExtra("currentSearchPhrase", currentSearchPhrase);
                intent.putExtra("currentPromocode", currentPromocode);
                intent.putExtra("currentContract", currentContract);
                intent.putExtra("currentSector", currentSector);
                startActivity(intent);
            }
        };
        listView.setOnItemClickListener(adapterViewListener);
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        progress.show();
        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {
                progress.dismiss();
                String stringData = (String) returnData;

                JSONObject jsonData;
                JSONArray categoryData;
                try {
                    jsonData = new JSONObject(stringData);
                    categoryData = new JSONArray(jsonData.get("catlist").toString());
                    Log.e("JSON DATA", categoryData.toString());
                    for (int i = 0; i< categoryData.length(); i++) {
                        Log.e("Row" + i, categoryData.getJSONObject(i).toString());
                        Category tempCategory = new Category(categoryData.getJSONObject(i));
                        categoryArray.add(tempCategory);
                    }
                    ListView listView = findViewById(R.id.productsListView);
                    ArrayAdapter<Category> arrayAdapter = (ArrayAdapter<Category>) listView.getAdapter();
                    arrayAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    Log.e("JSON ERROR?", "JSON ERROR");
                    e.printStackTrace();
                }
            }
        });
        databaseHelper.getRecentPurchases();
    }

    /**
     * Binds a category list whose taps open a child screen with the full filter state, including
     * brand and clearance specials, then starts loadCategoryData. The child receives the tapped
     * category, so a code longer than 6 characters switches that child to products.
     */
    public void setupCategoryListView(){
        categoryArray = new ArrayList<Category>();
        Log.e("Setting prod","ucts Up");
        ArrayAdapter<Category> arrayAdapter = new CategoryListViewCellAdapter(this, 0, categoryArray);
        ListView listView = findViewById(R.id.productsListView);
        listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        listView.setAdapter(arrayAdapter);
        AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Category tempCategory = categoryArray.get(position);
                Intent intent = new Intent(ProductsViewController.this, ProductsViewController.class);
                intent.putExtra("categoryObject", tempCategory);
                intent.putExtra("brandObject",currentBrand);
                intent.putExtra("currentFilterType", currentFilterType);
                intent.putExtra("currentSearchPhrase", currentSearchPhrase);
                intent.putExtra("currentPromocode", currentPromocode);
                intent.putExtra("currentContract", currentContract);
                intent.putExtra("currentClearanceSpecials", currentClearanceSpecials);
                intent.putExtra("currentSector", currentSector);
                startActivity(intent);
            }
        };
        listView.setOnItemClickListener(adapterViewListener);
        loadCategoryData();
    }

    /**
     * Binds a product list whose taps open ProductDetailsViewController with only the product and
     * the current sector, then starts loadProductData.
     */
    public void setupProductsListView(){
        productArray = new ArrayList<Product>();
        ArrayAdapter<Product> arrayAdapter = new ProductListViewCellAdapter(this, 0, productArray);
        ListView listView = findViewById(R.id.productsListView);
        listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        listView.setAdapter(arrayAdapter);

        AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Product tempProduct = productArray.get(position);
                Intent intent = new Intent(ProductsViewController.this, ProductDetailsViewController.class);
                intent.putExtra("productObject", tempProduct);
                intent.putExtra("currentSector", currentSector);
                startActivity(intent);
            }
        };
        listView.setOnItemClickListener(adapterViewListener);
        loadProductData();
    }

    /**
     * Hides the sector popup and its close button without changing currentSector.
     */
    public void closeListViewButtonPressed(View view){
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setVisibility(View.GONE);
        ((ImageButton) findViewById(R.id.closeListViewButton)).setVisibility(View.GONE);
    }

    /**
     * Finishes this level with no transition animation, returning to the previous catalogue level
     * or to the screen that opened it.
     */
    public void backButtonPressed(View view) {
        finish();
        overridePendingTransition(0,0);
    }

    /**
     * Fetches products for the current phrase, category, brand, sector, clearance specials, promo
     * code and contract, and appends them to productArray.
     */
    private void loadProductData() {
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        progress.show();
        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {
                progress.dismiss();
                String stringData = (String) returnData;

                JSONObject jsonData;
                JSONArray productData;
                try {
                    jsonData = new JSONObject(stringData);
                    // "displaytype" is read before the product array, so a reply without it throws
                    // JSONException and adds no products. Its value is copied onto every product
                    // through setGroupedProduct.
                    String groupedString = jsonData.get("displaytype").toString();
                    productData = new JSONArray(jsonData.get("productlist").toString());
                    Log.e("JSON DATA", productData.toString());
                    for (int i = 0; i< productData.length(); i++) {
                        Log.e("Row" + i, productData.getJSONObject(i).toString());
                        Product tempProduct = new Product(productData.getJSONObject(i));
                        tempProduct.setGroupedProduct(groupedString);
                        productArray.add(tempProduct);
                    }
                    ListView listView = findViewById(R.id.productsListView);
                    ArrayAdapter<Product> arrayAdapter = (ArrayAdapter<Product>) listView.getAdapter();
                    arrayAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    Log.e("JSON ERROR?", "JSON ERROR");
                    e.printStackTrace();
                }
            }
        });
        // Argument positions are fixed, and the blank strings fill positions this screen sends
        // nothing for. Adding a filter means placing it in the right slot.
        databaseHelper.productSearch(currentSearchPhrase, "", currentCategory.getCode(), currentBrand.getCode(), currentSector, "", currentClearanceSpecials, "", "", currentPromocode, currentContract, "");
    }

    /**
     * Fetches subcategories for the phrase, current category code, brand code, clearance specials
     * and sector. It appends them to the categoryArray bound by setupCategoryListView, which must
     * run first.
     */
    private void loadCategoryData(){
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        progress.show();
        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {
                progress.dismiss();
                String stringData = (String) returnData;

                JSONObject jsonData;
                JSONArray categoryData;
                try {
                    jsonData = new JSONObject(stringData);
                    categoryData = new JSONArray(jsonData.get("catlist").toString());
                    Log.e("JSON DATA", categoryData.toString());
                    for (int i = 0; i< categoryData.length(); i++) {
                        Log.e("Row" + i, categoryData.getJSONObject(i).toString());
                        Category tempCategory = new Category(categoryData.getJSONObject(i));
                        categoryArray.add(tempCategory);
                    }
                    ListView listView = findViewById(R.id.productsListView);
                    ArrayAdapter<Category> arrayAdapter = (ArrayAdapter<Category>) listView.getAdapter();
                    arrayAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    Log.e("JSON ERROR?", "JSON ERROR");
                    e.printStackTrace();
                }
            }
        });
        databaseHelper.categorySearchWithPhrase(currentSearchPhrase, currentCategory.getCode(), currentBrand.getCode(), currentClearanceSpecials, currentSector);
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Adds a ShoppingCartView fragment on top of mainConstraintLayout with no back stack entry.
     * Because add is used rather than replace, each press adds another instance.
     */
    public void cartButtonPressed(View view) {
            Fragment fragment = new ShoppingCartView();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.mainConstraintLayout, fragment)
                .commit();
    }

    /**
     * Required by ShoppingCartView.OnFragmentInteractionListener, which this class implements; it
     * takes no action on the Uri.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Opens the search screen on top of this one; no filter state is passed to it.
     */
    public void searchButtonPressed(View view){
        Intent intent = new Intent(this, SearchViewController.class);
        startActivity(intent);
    }

    /**
     * Shows a cancelable notice whose single "Thanks" button has an empty handler, so pressing it
     * only closes the dialog.
     */
    private void showDevelopmentAlert(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Under Development");
        alertDialogBuilder.setMessage("This section is currently under development");
        alertDialogBuilder.setCancelable(true)
                .setNegativeButton("Thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                    }
                });
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * NEW_TASK with CLEAR_TASK removes every activity in the task, including all nested catalogue
     * levels, so the home screen starts as the only one.
     */
    public void homeButtonPressed(View view){
        Intent intent = new Intent(this, HomeViewController.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
