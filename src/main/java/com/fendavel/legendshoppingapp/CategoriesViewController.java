/*
 * Shows a list of product groups that can be switched between categories, brands, new items and
 * recent purchases, and opens ProductsViewController for the tapped entry. Each load method builds
 * a fresh categoryArray and binds it to a new CategoryListViewCellAdapter on productsListView. It
 * then shows a blocking progress dialog and asks a new DatabaseHelper for data. The completion
 * handler parses the response's "catlist" array into Category objects, appends them to that list
 * and refreshes the adapter. The filter button fills a separate popup list with sectors; the
 * chosen code goes into currentSector, which is sent with the category search and, with
 * currentFilterType, as extras to the next screen. Resuming refreshes the cart controls and the
 * sticky footer from CustomPreferences.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavel.legendshoppingapp.classes.Category;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both interface callbacks, onClick and onFragmentInteraction, have empty bodies, so nothing
 * routed through them changes this screen.
 */
public class CategoriesViewController extends AppCompatActivity implements View.OnClickListener, ShoppingCartView.OnFragmentInteractionListener {

    /**
     * Backing list of the current CategoryListViewCellAdapter. Each load method replaces it, and
     * the click listeners read this field at tap time, so a tapped position indexes whichever list
     * was loaded last.
     */
    private ArrayList<Category> categoryArray = new ArrayList<Category>();
    // This string will hold either Categories, Brand, New or RecentPurchases and will be passed to the next vc.
    private String currentFilterType;
    /**
     * Sector code picked from the filter popup; the empty string means no sector is applied. It is
     * the last argument of the category search and is sent as an extra to ProductsViewController.
     */
    private String currentSector;

    /**
     * Last adapter created by a load method; the completion handlers fetch the adapter from the
     * ListView rather than reading this field.
     */
    private ArrayAdapter<Category> arrayAdapter;

    @Override
    public void onClick(View v) {

    }


    /**
     * Uses add rather than replace, so each press puts another new ShoppingCartView into
     * mainConstraintLayout on top of what it already holds.
     */
    public void cartButtonPressed(View view) {

        Fragment cartFragment = new ShoppingCartView();
        getSupportFragmentManager().beginTransaction().add(R.id.mainConstraintLayout, cartFragment).commit();

    }


    @Override
    public void onFragmentInteraction(Uri uri) {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both fields are reset on every create, so the dispatch below takes the Categories branch
        // at startup and the sector filter starts cleared.
        currentFilterType = "Categories";
        currentSector = "";


        // The layout must be set before any findViewById call below, or those lookups find no
        // views.
        setContentView(R.layout.categories);

        // All four tab labels get the same bold typeface from one helper instance.
        BasicFontHelper fontHelper = new BasicFontHelper(this);
        ((TextView) findViewById(R.id.productsButton)).setTypeface(fontHelper.getBoldFontForObject());
        ((TextView) findViewById(R.id.brandsButton)).setTypeface(fontHelper.getBoldFontForObject());
        ((TextView) findViewById(R.id.newButton)).setTypeface(fontHelper.getBoldFontForObject());
        ((TextView) findViewById(R.id.filterButton)).setTypeface(fontHelper.getBoldFontForObject());


        DatabaseHelper databaseHelper = new DatabaseHelper();
        boolean result = databaseHelper.isUserLoggedIn(this);
        // When logged out, the cart label and button are hidden here. updateCartDetails shows
        // them again once the user has signed in.
        if (result == false) {
            ((TextView) findViewById(R.id.cartQuantityLabel)).setVisibility(View.GONE);
            ((ImageButton) findViewById(R.id.cartButton)).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.cartQuantityLabel)).setText(CartHelper.getInstance().getQuantity());
            ((TextView) findViewById(R.id.cartQuantityLabel)).setVisibility(View.VISIBLE);
        }


        // Picks the loader that matches currentFilterType; any value other than the four known
        // ones falls back to the category list.
        if (currentFilterType.equals("Categories")) {
            loadCategoryData();
        } else if (currentFilterType.equals("Brand")) {
            loadBrandData();
        } else if (currentFilterType.equals("New")) {
            loadNewData();
        } else if (currentFilterType.equals("RecentPurchases")) {
            loadRecentPurchasesData();
        }
        else {
            loadCategoryData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate and on every return to this screen, so a sign-in done on
        // another screen shows the cart controls here.
        updateCartDetails();

        // Sticky Footer
        // Check if the sticky footer popup needs to be displayed.
        loadSticksFooter();

    }


    // This event will display a list of sectors for the user to select, when the user selects one
    // we will display the view for a certain sector. When the user hits the Remove filter button the sector field will be
    // reset and the app will load all the items again.
    public void filterButtonPressed(View view) {

        // An empty sector means no filter is active, so the press opens the sector picker;
        // otherwise the same button clears the filter.
        if (currentSector.equals("") == true) {

            final ProgressDialog progress = new ProgressDialog(this);
            progress.setTitle("Please Wait");
            progress.setMessage("Loading Data...");
            progress.setCancelable(false);
            // Not cancelable, so the user cannot close it; it stays until the completion handler
            // dismisses it.
            progress.show();

            DatabaseHelper databaseHelper = new DatabaseHelper();
            databaseHelper.setCompletionHandler(new CompletionHandler() {
                @Override
                public void hande(Object returnData) {

                    // Dismissed before parsing, so the dialog closes even when the response cannot
                    // be parsed.
                    progress.dismiss();
                    final ArrayList sectorArray = new ArrayList<JSONObject>();

                    Log.e("Country Data = ", returnData.toString());

                    try {

                        // Expects an object with a "catlist" array; each element is kept as a raw
                        // JSONObject for the popup adapter. A JSONException here skips the whole
                        // popup setup, so the picker never appears.
                        JSONObject jsonData = new JSONObject(returnData.toString());
                        JSONArray jsonArray = new JSONArray(jsonData.get("catlist").toString());

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject tempJsonObject = jsonArray.getJSONObject(i);
                            sectorArray.add(tempJsonObject);
                        }

                        // The popup uses R.id.listView, a list separate from productsListView, and
                        // shows its close button with it.
                        final ArrayAdapter<JSONObject> arrayAdapter = new SimplePopupListViewCellAdapter(CategoriesViewController.this, 0, sectorArray);
                        final ListView listView = findViewById(R.id.listView);
                        listView.setVisibility(View.VISIBLE);
                        ((ImageButton) findViewById(R.id.closeListViewButton)).setVisibility(View.VISIBLE);

                        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                        listView.setAdapter(arrayAdapter);

                        android.widget.AdapterView.OnItemClickListener adapterViewListener = new android.widget.AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {

                                // The popup is hidden before the selected entry is read, so it
                                // closes even when that entry cannot be used.
                                listView.setVisibility(View.GONE);
                                ((ImageButton) findViewById(R.id.closeListViewButton)).setVisibility(View.GONE);

                                // Positions map straight into sectorArray because the popup
                                // adapter was built over that list.
                                JSONObject tempJsonObject = (JSONObject) sectorArray.get(position);
                                try {
                                    Log.e("Selected Sector", tempJsonObject.get("code").toString());

                                    // The "code" value becomes the filter. A missing "code" or
                                    // "desc" key throws, which leaves currentSector and the button
                                    // text unchanged.
                                    String sector = tempJsonObject.get("code").toString();
                                    tempJsonObject.get("desc").toString();

                                    currentSector = sector;


                                    // Update the text of the filter button to say remove filter.
                                    ((Button) findViewById(R.id.filterButton)).setText("REMOVE FILTER");

                                    // Based on the current filter type we display the data again.
                                    if (currentFilterType.equals("Brand") == true) {
                                        // SHOW BRAND DATA
                                        loadBrandData();
                                    } else if (currentFilterType.equals("Categories") == true) {
                                        // SHOW CATEGORY DATA
                                        loadCategoryData();
                                    } else if (currentFilterType.equals("New") == true) {
                                        // SHOW NEW DATA
                                        loadNewData();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        };

                        listView.setOnItemClickListener(adapterViewListener);


                        // This is the adapter set just above; the call asks the popup to redraw
                        // with the parsed sectors.
                        ArrayAdapter<JSONObject> arrayAdapter2 = (ArrayAdapter<JSONObject>)listView.getAdapter();
                        arrayAdapter2.notifyDataSetChanged();



                    } catch (JSONException e) {

                        e.printStackTrace();
                    }


                }
            });
            // Sent after setCompletionHandler, so the handler is in place when the sector list
            // comes back.
            databaseHelper.getSectors();
        }
        else
        {
            // Clear the sector and reset the text of the filter button.
            currentSector = "";
            ((Button) findViewById(R.id.filterButton)).setText("FILTER");

            // Based on the current filter type we display the data again.
            if (currentFilterType.equals("Brand") == true) {
                // SHOW BRAND DATA
                loadBrandData();
            } else if (currentFilterType.equals("Categories") == true) {
                // SHOW CATEGORY DATA
                loadCategoryData();
            } else if (currentFilterType.equals("New") == true) {
                // SHOW NEW DATA
                loadNewData();
            }
        }



    }



    // This function will update the text of the cart quantity label.
    public void updateCartDetails() {

        // Only ever shows the cart controls. When the user is logged out it changes nothing and
        // leaves them as onCreate set them.
        DatabaseHelper databaseHelper = new DatabaseHelper();
        boolean result = databaseHelper.isUserLoggedIn(this);
        if (result == true) {

            ((ImageButton) findViewById(R.id.cartButton)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.cartQuantityLabel)).setText(CartHelper.getInstance().getQuantity());
            ((TextView) findViewById(R.id.cartQuantityLabel)).setVisibility(View.VISIBLE);

        }

    }


    /**
     * Hides the sector popup without touching currentSector or the filter button text.
     */
    public void closeListViewButtonPressed(View view) {
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setVisibility(View.GONE);
        ((ImageButton) findViewById(R.id.closeListViewButton)).setVisibility(View.GONE);
    }

    public void backButtonPressed(View view) {

        // Closes this screen and returns to the activity beneath it.
        finish();


    }


    /**
     * Loads top-level categories narrowed by currentSector. The adapter is bound to the new empty
     * list first, so the handler only has to add rows and notify.
     */
    private void loadCategoryData() {

        categoryArray = new ArrayList<Category>();
        arrayAdapter = new CategoryListViewCellAdapter(this, 0 , categoryArray);
        ListView listView = (ListView)findViewById(R.id.productsListView);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setAdapter(arrayAdapter);

        android.widget.AdapterView.OnItemClickListener adapterViewListener = new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {

                // The tapped Category, the current filter type and the sector are handed to
                // ProductsViewController as extras.
                Category tempCategory = categoryArray.get(position);

                Intent intent = new Intent(CategoriesViewController.this, ProductsViewController.class);
                intent.putExtra("categoryObject", tempCategory);
                intent.putExtra("currentFilterType",currentFilterType);
                intent.putExtra("currentSector",currentSector);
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

                // The response is treated as a JSON string holding a "catlist" array, and each
                // element becomes one Category.
                String stringData = (String)returnData;


                try {

                    JSONObject jsonData = new JSONObject (stringData);
                    JSONArray categoryData = new JSONArray (jsonData.get("catlist").toString());

                    Log.e ("JSON DATA",categoryData.toString());

                    // Rows are added to the categoryArray field, the list the adapter holds, so a
                    // notify is enough to show them. If another load starts before this reply
                    // arrives, the field already points to that newer list and these rows land
                    // there.
                    for (int i = 0; i < categoryData.length(); i++) {

                        Log.e("Row" + i, categoryData.getJSONObject(i).toString());
                        Category tempCategory = new Category(categoryData.getJSONObject(i));
                        categoryArray.add(tempCategory);
                    }


                    // With exactly one top-level category the screen goes straight to its
                    // children. For example, a catlist with one entry whose code is C starts a
                    // second search with C as the hierarchy argument, and that search replaces
                    // both list and adapter. With zero or several entries the rows are simply
                    // shown.
                    if (categoryArray.size() == 1)
                    {
                        loadCategoryDataWithHier(categoryArray.get(0).getCode());
                    }
                    else
                    {


                        ListView listView = (ListView)findViewById(R.id.productsListView);
                        ArrayAdapter<Category> arrayAdapter = (ArrayAdapter<Category>)listView.getAdapter();
                        arrayAdapter.notifyDataSetChanged();

                    }




                } catch (JSONException e) {
                    // On a parse failure the list stays as far as it got, often empty; the dialog
                    // is already gone.
                    Log.e("JSON ERROR?","JSON ERROR");
                    e.printStackTrace();
                }








            }
        });
        // Only the fifth argument carries a value here, currentSector.
        databaseHelper.categorySearchWithPhrase("","","","",currentSector);

    }




    /**
     * Same flow as loadCategoryData, but passes hier as the second search argument and has no
     * single-result shortcut, so it cannot recurse.
     */
    private void loadCategoryDataWithHier(String hier) {

        categoryArray = new ArrayList<Category>();
        arrayAdapter = new CategoryListViewCellAdapter(this, 0 , categoryArray);
        ListView listView = (ListView)findViewById(R.id.productsListView);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setAdapter(arrayAdapter);

        android.widget.AdapterView.OnItemClickListener adapterViewListener = new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {

                Category tempCategory = categoryArray.get(position);


                Intent intent = new Intent(CategoriesViewController.this, ProductsViewController.class);
                intent.putExtra("categoryObject", tempCategory);
                intent.putExtra("currentFilterType",currentFilterType);
                intent.putExtra("currentSector",currentSector);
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

                String stringData = (String)returnData;


                try {

                    JSONObject jsonData = new JSONObject (stringData);
                    JSONArray categoryData = new JSONArray (jsonData.get("catlist").toString());

                    Log.e ("JSON DATA",categoryData.toString());

                    for (int i = 0; i < categoryData.length(); i++) {

                        Log.e("Row" + i, categoryData.getJSONObject(i).toString());
                        Category tempCategory = new Category(categoryData.getJSONObject(i));
                        categoryArray.add(tempCategory);
                    }



                    // Don't open the view: the one subcategory is listed like any other.
                    if (categoryArray.size() == 1)
                    {
                        ((ArrayAdapter<Category>)((ListView)findViewById(R.id.productsListView)).getAdapter()).notifyDataSetChanged();
                    }

                    else
                    {


                        ListView listView = (ListView)findViewById(R.id.productsListView);
                        ArrayAdapter<Category> arrayAdapter = (ArrayAdapter<Category>)listView.getAdapter();
                        arrayAdapter.notifyDataSetChanged();

                    }




                } catch (JSONException e) {
                    Log.e("JSON ERROR?","JSON ERROR");
                    e.printStackTrace();
                }








            }
        });
        // hier goes in the slot where loadCategoryData passes an empty string.
        databaseHelper.categorySearchWithPhrase("",hier,"","",currentSector);

    }




    // This function displays or doesn't display the sticky footer.
    private void loadSticksFooter() {

        // Sticky Footer
        // Check if the sticky footer popup needs to be displayed.
        // The footer shows only when displayedPopupForSession is not "Y" and STICKYHEAD holds
        // non-empty JSON with a "linkdesc" key. Any other case hides it.
        String popupDisplayed = CustomPreferences.getInstance().preferences.getString("displayedPopupForSession","");
        if (popupDisplayed.equals("Y") == false) {


            // The empty-string default covers a missing key and leads to the else branch that
            // hides the footer.
            String stickyHeaderDataString = CustomPreferences.getInstance().preferences.getString("STICKYHEAD","");
            if (stickyHeaderDataString.equals("") == false) {

                try {

                    // Malformed JSON or a missing "linkdesc" key both throw JSONException and land
                    // in the catch below.
                    JSONObject stickyHeaderData = new JSONObject(stickyHeaderDataString);
                    ((TextView)findViewById(R.id.stickyFooterLabel)).setText(stickyHeaderData.get("linkdesc").toString());
                    findViewById(R.id.stickyFooterPopupConstraintLayout).setVisibility(View.VISIBLE);


                } catch (JSONException e) {

                    findViewById(R.id.stickyFooterPopupConstraintLayout).setVisibility(View.GONE);
                    e.printStackTrace();
                }

            } else {

                findViewById(R.id.stickyFooterPopupConstraintLayout).setVisibility(View.GONE);

            }



        } else {

            findViewById(R.id.stickyFooterPopupConstraintLayout).setVisibility(View.GONE);

        }







    }


    public void closeStickyFooterButtonPressed(View view) {


        findViewById(R.id.stickyFooterPopupConstraintLayout).setVisibility(View.GONE);
        // Update the sharedpreferences so it's not displayed again during this session.
        // Once "Y" is stored, loadSticksFooter hides the footer on every later resume until the
        // value is changed elsewhere.
        CustomPreferences.getInstance().editor.putString("displayedPopupForSession","Y");
        CustomPreferences.getInstance().editor.apply();
    }


    /**
     * Lists brands using the same "catlist" key and Category type as categories; currentSector is
     * not sent with this search.
     */
    private void loadBrandData() {


        categoryArray = new ArrayList<Category>();
        arrayAdapter = new CategoryListViewCellAdapter(this, 0 , categoryArray);
        ListView listView = (ListView)findViewById(R.id.productsListView);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setAdapter(arrayAdapter);

        android.widget.AdapterView.OnItemClickListener adapterViewListener = new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {

                Category tempCategory = categoryArray.get(position);



                Intent intent = new Intent(CategoriesViewController.this, ProductsViewController.class);
                // categoryObject gets an empty Category from the no-argument constructor, and the
                // tapped row goes under brandObject instead.
                intent.putExtra("categoryObject", new Category());
                intent.putExtra("brandObject", tempCategory);
                intent.putExtra("currentFilterType",currentFilterType);
                intent.putExtra("currentSector",currentSector);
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


                String stringData = (String)returnData;


                try {

                    JSONObject jsonData = new JSONObject (stringData);
                    JSONArray categoryData = new JSONArray (jsonData.get("catlist").toString());

                    Log.e ("JSON DATA",categoryData.toString());

                    for (int i = 0; i < categoryData.length(); i++) {

                        Log.e("Row" + i, categoryData.getJSONObject(i).toString());
                        Category tempCategory = new Category(categoryData.getJSONObject(i));
                        categoryArray.add(tempCategory);


                    }



                    // No single-result shortcut here: one row is listed like any number of rows.
                    ListView listView = (ListView)findViewById(R.id.productsListView);
                    ArrayAdapter<Category> arrayAdapter = (ArrayAdapter<Category>)listView.getAdapter();
                    arrayAdapter.notifyDataSetChanged();




                } catch (JSONException e) {
                    Log.e("JSON ERROR?","JSON ERROR");
                    e.printStackTrace();
                }








            }
        });
        databaseHelper.brandSearchWithPhrase("");

    }


    /**
     * New items load as Category rows; the tapped one is sent as categoryObject, and its code is
     * logged before the screen opens.
     */
    private void loadNewData() {


        categoryArray = new ArrayList<Category>();
        arrayAdapter = new CategoryListViewCellAdapter(this, 0 , categoryArray);
        ListView listView = (ListView)findViewById(R.id.productsListView);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setAdapter(arrayAdapter);

        android.widget.AdapterView.OnItemClickListener adapterViewListener = new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {

                Category tempCategory = categoryArray.get(position);


                Intent intent = new Intent(CategoriesViewController.this, ProductsViewController.class);
                intent.putExtra("categoryObject", tempCategory);
                intent.putExtra("currentFilterType",currentFilterType);
                intent.putExtra("currentSector",currentSector);
                Log.e("SENDING HIER", "" + tempCategory.getCode());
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


                String stringData = (String)returnData;

                try {

                    JSONObject jsonData = new JSONObject (stringData);
                    JSONArray categoryData = new JSONArray (jsonData.get("catlist").toString());

                    Log.e ("JSON DATA",categoryData.toString());

                    for (int i = 0; i < categoryData.length(); i++) {

                        Log.e("Row" + i, categoryData.getJSONObject(i).toString());
                        Category tempCategory = new Category(categoryData.getJSONObject(i));
                        categoryArray.add(tempCategory);


                    }



                    ListView listView = (ListView)findViewById(R.id.productsListView);
                    ArrayAdapter<Category> arrayAdapter = (ArrayAdapter<Category>)listView.getAdapter();
                    arrayAdapter.notifyDataSetChanged();




                } catch (JSONException e) {
                    Log.e("JSON ERROR?","JSON ERROR");
                    e.printStackTrace();
                }








            }
        });
        // currentSector is not passed to this search.
        databaseHelper.newProductSearchWithPhrase("","");

    }




    /**
     * This view is reached only through recentPurchasesButtonPressed, because onCreate always sets
     * the filter type to Categories.
     */
    private void loadRecentPurchasesData() {




        categoryArray = new ArrayList<Category>();
        arrayAdapter = new CategoryListViewCellAdapter(this, 0 , categoryArray);
        ListView listView = (ListView)findViewById(R.id.productsListView);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setAdapter(arrayAdapter);

        android.widget.AdapterView.OnItemClickListener adapterViewListener = new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {

                Category tempCategory = categoryArray.get(position);


                Intent intent = new Intent(CategoriesViewController.this, ProductsViewController.class);
                intent.putExtra("categoryObject", tempCategory);
                intent.putExtra("currentFilterType",currentFilterType);
                intent.putExtra("currentSector",currentSector);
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


                String stringData = (String)returnData;

                try {

                    JSONObject jsonData = new JSONObject (stringData);
                    JSONArray categoryData = new JSONArray (jsonData.get("catlist").toString());

                    Log.e ("JSON DATA",categoryData.toString());

                    for (int i = 0; i < categoryData.length(); i++) {

                        Log.e("Row" + i, categoryData.getJSONObject(i).toString());
                        Category tempCategory = new Category(categoryData.getJSONObject(i));
                        categoryArray.add(tempCategory);


                    }



                    ListView listView = (ListView)findViewById(R.id.productsListView);
                    ArrayAdapter<Category> arrayAdapter = (ArrayAdapter<Category>)listView.getAdapter();
                    arrayAdapter.notifyDataSetChanged();




                } catch (JSONException e) {
                    Log.e("JSON ERROR?","JSON ERROR");
                    e.printStackTrace();
                }








            }
        });
        // Takes no phrase or sector argument.
        databaseHelper.getRecentPurchases();

    }


    public void searchButtonPressed(View view) {


        // Opens the search screen on top of this one and passes it no extras.
        Intent intent = new Intent(this, SearchViewController.class);
        startActivity(intent);


    }


    // This function shows the alert.
    private void showDevelopmentAlert() {

        // The dialog is cancelable and the Thanks button has an empty listener, so both ways
        // simply close it.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Under Development");
        alertDialogBuilder.setMessage("This section is currently under development");
        alertDialogBuilder.setCancelable(true).setNegativeButton("Thanks",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {

            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    public void homeButtonPressed(View view) {

        Intent intent = new Intent(this, HomeViewController.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the current task, this one included,
        // and starts HomeViewController as the new root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);


    }





    /**
     * Each tab handler sets currentFilterType before loading, so the filter button and the extras
     * sent on a tap follow the tab now shown. currentSector is kept across tab changes.
     */
    public void brandButtonPressed(View view) {

        currentFilterType = "Brand";
        loadBrandData();

    }

    public void categoriesButtonPressed(View view) {

        currentFilterType = "Categories";
        loadCategoryData();

    }

    public void newButtonPressed(View view) {

        currentFilterType = "New";
        loadNewData();

    }

    public void recentPurchasesButtonPressed(View view) {

        currentFilterType = "RecentPurchases";
        loadRecentPurchasesData();

    }


}
