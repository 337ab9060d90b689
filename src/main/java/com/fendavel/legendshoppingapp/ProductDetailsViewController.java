/*
 * Displays one product on a details screen and handles its actions: adding to the cart, price
 * quotes, promocode checks, stock, sharing, badges, price breaks and an expandable
 * more-information list. onCreate takes the Product from the intent. When a search phrase is also
 * passed, it first searches for the product whose code equals that phrase. Either path then calls
 * loadProductDetails, loadMoreInformationData and setupGlossAnimation. Each server call goes
 * through a fresh DatabaseHelper whose CompletionHandler parses the JSON reply and updates the
 * views, and these callbacks share the currentProduct field and the moreInfoArray list behind the
 * more-information ListView. Visibility of the cart, stock and promocode areas comes from login
 * and quoter status, and onResume decides it again whenever the screen returns.
 */
package com.fendavel.legendshoppingapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.LeadingMarginSpan;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavel.legendshoppingapp.classes.CartItem;
import com.fendavel.legendshoppingapp.classes.Category;
import com.fendavel.legendshoppingapp.classes.Product;
import com.fendavel.legendshoppingapp.classes.ProductDetails;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailsViewController extends AppCompatActivity implements ShoppingCartView.OnFragmentInteractionListener, View.OnClickListener {

    /**
     * The product on screen. It is set from the productObject extra and replaced by the matching
     * search result in loadCoreProductDetails. Later callbacks give it its ProductDetails, and a
     * verified promocode gives it a new price and promocode.
     */
    private Product currentProduct;
    private String currentSearchPhrase;
    /**
     * Rows of the more-information ListView and the adapter's backing list itself. The order is
     * the product's links first, then each asset group followed by the locations fetched for it.
     * Both the clearing step in loadProductDetails and the group lookup in loadMoreInfoExtras
     * depend on the links being counted at the front.
     */
    private ArrayList<JSONObject> moreInfoArray = new ArrayList<>();
    /**
     * Whether the quantity picker is open. addToCartButtonPressed flips it, and it is set back to
     * false after an item is added to the cart.
     */
    private Boolean addingToCart = false;
    /**
     * Whether the more-information texts are expanded; each call of moreInfoButtonPressed flips
     * it.
     */
    private boolean displayingMoreData = false;
    /**
     * List copy of the product's price-break entries, rebuilt from scratch each time
     * setupPriceBreakTableView runs.
     */
    private ArrayList<JSONObject> priceBreakArrayList;
    /**
     * Set only in setupPriceBreakTableView. priceBreakButtonPressed notifies it, and the button
     * layout for that handler is made visible only on the paths that build the adapter.
     */
    public PriceBreaksRecyclerViewAdapter adapter;

    /**
     * Required by View.OnClickListener; it does nothing.
     */
    @Override
    public void onClick(View v)
    {

    }

    /**
     * Adds a new ShoppingCartView fragment over the main layout without a back-stack entry, so
     * each press adds another instance on top of any already there.
     */
    public void cartButtonPressed(View v)
    {
        Fragment myFragment = new ShoppingCartView();

        getSupportFragmentManager().beginTransaction().add(R.id.mainConstraintLayout, myFragment).commit();
    }

    /**
     * Required by the cart fragment's listener interface; it does nothing.
     */
    @Override
    public void onFragmentInteraction(Uri uri)
    {

    }

    /**
     * Runs after onCreate and again on every return to this screen, so the visibility chosen here
     * is what the user finally sees. Unlike onCreate, the logged-in branch here also shows the
     * cart button and the add-to-cart area. It also refreshes the cart count, which picks up items
     * added from other screens.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if(!new DatabaseHelper().isUserLoggedIn(this))
        {
            ConstraintLayout layout = (ConstraintLayout)findViewById(R.id.stockConstraintLayout);
            layout.setVisibility(View.GONE);
            ImageButton button = (ImageButton)findViewById(R.id.cartButton);
            button.setVisibility(View.GONE);
            ConstraintLayout cartlayout = (ConstraintLayout)findViewById(R.id.addToCartConstraintLayouy);
            cartlayout.setVisibility(View.GONE);
            TextView cartQuantityLabel = (TextView)findViewById(R.id.cartQuantityLabel);
            cartQuantityLabel.setVisibility(View.GONE);
            ConstraintLayout promocodelayout = (ConstraintLayout)findViewById(R.id.promocodeConstraintLayout);
            promocodelayout.setVisibility(View.GONE);

        }
        else
        {
            ConstraintLayout layout = (ConstraintLayout)findViewById(R.id.stockConstraintLayout);
            layout.setVisibility(View.VISIBLE);
            ImageButton button = (ImageButton)findViewById(R.id.cartButton);
            button.setVisibility(View.VISIBLE);
            ConstraintLayout cartlayout = (ConstraintLayout)findViewById(R.id.addToCartConstraintLayouy);
            cartlayout.setVisibility(View.VISIBLE);

            TextView cartQuantityLabel = (TextView)findViewById(R.id.cartQuantityLabel);
            cartQuantityLabel.setText(CartHelper.getInstance().getQuantity());
            cartQuantityLabel.setVisibility(View.VISIBLE);
            // As in onCreate, POA products and quoter users get no promocode entry.
            ConstraintLayout promocodelayout = (ConstraintLayout)findViewById(R.id.promocodeConstraintLayout);
            promocodelayout.setVisibility(currentProduct.getPriceVisibility().equals("POA") || new DatabaseHelper().isQuoterUser() ? View.GONE : View.VISIBLE);

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or each lookup returns null.
        setContentView(R.layout.product_details);

        if(getIntent().hasExtra("productObject"))
        {
            currentProduct = (Product)getIntent().getSerializableExtra("productObject");
            Log.e("GOT PRODUCT","FROM SEARCH = "+currentProduct.getDesc());
        }

        // The login, POA and promocode checks below read currentProduct, so the productObject
        // extra has to be present even when a search phrase is passed as well.
        if(!new DatabaseHelper().isUserLoggedIn(this))
        {
            ConstraintLayout layout = (ConstraintLayout)findViewById(R.id.stockConstraintLayout);
            layout.setVisibility(View.GONE);
            ImageButton button = (ImageButton)findViewById(R.id.cartButton);
            button.setVisibility(View.GONE);
            ConstraintLayout cartlayout = (ConstraintLayout)findViewById(R.id.addToCartConstraintLayouy);
            cartlayout.setVisibility(View.GONE);
            TextView cartQuantityLabel = (TextView)findViewById(R.id.cartQuantityLabel);
            cartQuantityLabel.setVisibility(View.GONE);
            ConstraintLayout promocodelayout = (ConstraintLayout)findViewById(R.id.promocodeConstraintLayout);
            promocodelayout.setVisibility(View.GONE);

        }
        else
        {
            ConstraintLayout layout = (ConstraintLayout)findViewById(R.id.stockConstraintLayout);
            layout.setVisibility(View.VISIBLE);

            TextView cartQuantityLabel = (TextView)findViewById(R.id.cartQuantityLabel);
            cartQuantityLabel.setText(CartHelper.getInstance().getQuantity());
            cartQuantityLabel.setVisibility(View.VISIBLE);

            ConstraintLayout promocodelayout = (ConstraintLayout)findViewById(R.id.promocodeConstraintLayout);
            promocodelayout.setVisibility(View.VISIBLE);

            // A POA product turns the action into a price-quote request: the label text changes,
            // the cart icon is hidden and no promocode can be entered.
            if(currentProduct.getPriceVisibility().equals("POA"))
            {

                TextView actionTextLabel = (TextView)findViewById(R.id.textView22);
                actionTextLabel.setText("REQUEST PRICE QUOTE");

                View cartImageView = findViewById(R.id.imageView72);
                cartImageView.setVisibility(View.GONE);

                ConstraintLayout promocodelayout2 = (ConstraintLayout)findViewById(R.id.promocodeConstraintLayout);
                promocodelayout2.setVisibility(View.GONE);


            }


        }

        // Quoter users never see the price or promocode area, whichever login branch ran above.
        if(new DatabaseHelper().isQuoterUser())
        {

            ConstraintLayout priceLayout = (ConstraintLayout)findViewById(R.id.priceConstraintLayout);
            priceLayout.setVisibility(View.GONE);

            ConstraintLayout promocodelayout = (ConstraintLayout)findViewById(R.id.promocodeConstraintLayout);
            promocodelayout.setVisibility(View.GONE);
        }


        EditText promocode = (EditText)findViewById(R.id.promocodeTextField);
// Add a TextWatcher
        promocode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the field resets the button to its verify label.
                // verifyPromocodeButtonPressed reads that label to tell a new code from one that
                // has already matched this product.
                Button promocodeButton = (Button)findViewById(R.id.promocodeButton);
                promocodeButton.setText("Verify\nPromocode");


            }
        });



        //add promocode when defaulting to it!
        if((currentProduct.getPromocode() != null) && (!currentProduct.getPromocode().trim().equals("")) && (!currentProduct.getPromocode().trim().equals("0")))
        {
            // A stored promocode is prefilled unless it is null, blank or "0". Setting the text
            // also fires the watcher above, which leaves the button in its verify state.
            EditText promocodetext = (EditText)findViewById(R.id.promocodeTextField);
            promocodetext.setText(currentProduct.getPromocode());
        }

        //initialize layout to hide views (use alpha so that it can be animated)
        ConstraintLayout addButtonOverlay = (ConstraintLayout)findViewById(R.id.addToCartButtonOverlay);
        addButtonOverlay.setAlpha(0);

        ConstraintLayout cartQuantitylayout = (ConstraintLayout)findViewById(R.id.cartQuantityConstraintLayout);
        // The quantity picker starts hidden; addToCartButtonPressed opens it.
        cartQuantitylayout.setVisibility(View.GONE);

        // With a search phrase, only the search runs here. The three detail loads start from its
        // callback once a result code matches the phrase.
        if(getIntent().hasExtra("currentSearchPhrase"))
        {
            currentSearchPhrase = (String)getIntent().getSerializableExtra("currentSearchPhrase");
            loadCoreProductDetails();
        }
        else {
            // Without a phrase, the product from the intent is loaded straight away and the phrase
            // is kept as an empty string.
            currentSearchPhrase = "";
            loadProductDetails();
            loadMoreInformationData();
            setupGlossAnimation();
        }
    }

    /**
     * Searches with currentSearchPhrase and walks the results for the first one whose code equals
     * the phrase exactly. That product replaces currentProduct and starts the same three loads as
     * the direct path in onCreate. With no exact match, or a reply that isn't valid JSON, nothing
     * is loaded and the views keep their layout defaults.
     */
    private void loadCoreProductDetails()
    {
        //do search here!
        DatabaseHelper newDb = new DatabaseHelper();
        newDb.setCompletionHandler(new CompletionHandler()
        {
            @Override
            public void hande(Object returnData)
            {

                String stringData = (String)returnData;

                try{
                    ArrayList<Product> productArray = new ArrayList<Product>();

                    JSONObject jsonData = new JSONObject(stringData);
                    // The productlist value is turned back into text and parsed again as a
                    // JSONArray.
                    JSONArray productData = new JSONArray(jsonData.get("productlist").toString());
                    Log.e("JSON DATA", productData.toString());

                    for(int i =0;i<productData.length();i++)
                    {
                        Log.e("Row"+i,productData.getJSONObject(i).toString());

                        Product tempProduct = new Product(productData.getJSONObject(i));
                        Log.e("COMPARING CODES ", " = "+tempProduct.getCode());


                        // The comparison is exact and case-sensitive: for example, a phrase "ab12"
                        // does not match a code "AB12".
                        if(tempProduct.getCode().equals(currentSearchPhrase))
                        {
                            currentProduct = tempProduct;
                            Log.e("COMPARING CODES 2"," = "+currentProduct.getCode());
                            loadProductDetails();
                            loadMoreInformationData();
                            setupGlossAnimation();
                            break;
                        }

                    }

                }

                catch(JSONException e)
                {
                    //Display Error message
                    Log.e("JSON ERROR?","JSON ERROR");
                    e.printStackTrace();
                }

            }
        });

        // The phrase goes in the first of the twelve search arguments; the other eleven are empty
        // strings.
        newDb.productSearch(currentSearchPhrase,"","","","","","","","","","","");


    }

    /**
     * Slides the gloss image from one display width left of its place to two widths right, over
     * 1500 ms, restarting from the left each time. A repeat count of 100 means 101 passes in all,
     * about 151.5 seconds. The width is the default display's full width in pixels, taken once
     * when this runs.
     */
    private void setupGlossAnimation()
    {
        ImageView img_animation = (ImageView)findViewById(R.id.glossImageView);
        Display display = getWindowManager().getDefaultDisplay();
        float displayWidth = display.getWidth();
        TranslateAnimation animation = new TranslateAnimation(-displayWidth, (displayWidth*2), 0, 0);
        animation.setDuration(1500);
        animation.setRepeatCount(100);
        animation.setRepeatMode(Animation.RESTART);
        img_animation.startAnimation(animation);
    }

    /**
     * Binds the ListView to moreInfoArray before sending the request, so the callbacks only need
     * notifyDataSetChanged to show new rows. The reply lists the product's asset groups. For each
     * group, a location request starts and the group is appended, and each location reply later
     * inserts its rows after that group.
     */
    private void loadMoreInformationData()
    {
        // Create the adapter to convert the array to views
        MoreInformationListViewCellAdapter adapter = new MoreInformationListViewCellAdapter(this, 0,moreInfoArray);
        // Attach the adapter to a ListView
        ListView listView = (ListView) findViewById(R.id.moreInformationListView);


        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setAdapter(adapter);

// pull in more information
        DatabaseHelper newDb = new DatabaseHelper();
        newDb.setCompletionHandler(new CompletionHandler()
        {
            @Override
            public void hande(Object returnData)
            {

                String stringData = (String)returnData;

                try {

                    JSONObject jsonData = new JSONObject(stringData);
                    JSONArray groupData = (JSONArray) jsonData.get("groups");

                    Log.e("JSON DATA", groupData.toString());

                    for(int i =0;i<groupData.length();i++)
                    {
                        Log.e("Row"+i,groupData.getJSONObject(i).toString());
                        JSONObject extraData = groupData.getJSONObject(i);
                        if(currentProduct.getProductDetails().getLinksArrayString().size()>0)
                        {
                            loadMoreInfoExtras(i+currentProduct.getProductDetails().getLinksArrayString().size(),extraData.get("schema").toString(),extraData.get("groupRef").toString());
                        }
                        else
                        {
                            loadMoreInfoExtras(i,extraData.get("schema").toString(),extraData.get("groupRef").toString());
                        }


                        // The group is appended right after its location request is sent.
                        // loadMoreInfoExtras looks the group up by groupRef when that reply is
                        // handled, so it needs the group to be in the list by then.
                        moreInfoArray.add(extraData);
                    }

                    Log.e("Extra data","= "+moreInfoArray);

                    ListView listView = (ListView) findViewById(R.id.moreInformationListView);
                    // The adapter was built over moreInfoArray itself, so notifying it is enough
                    // to show the appended groups.
                    ArrayAdapter<JSONObject> adapter = (ArrayAdapter<JSONObject>) listView.getAdapter();
                    adapter.notifyDataSetChanged();


                    //resize the list so it fits inside the scroll view
                    UtilityHelper.setListViewHeightBasedOnChildren((ListView) findViewById(R.id.moreInformationListView));

                }

                catch(JSONException e)
                {
                    //Display Error message
                    Log.e("JSON ERROR2?","JSON ERROR2");
                    e.printStackTrace();
                }

                // Two calls in a row run from the collapsed state. The first fills the labels,
                // marks them expanded and makes the details layout visible. The second collapses
                // them again, which leaves heading1 as a one-space line, hides the other labels
                // and sets the right arrow. This runs after a JSON error too.
                moreInfoButtonPressed(null);
                moreInfoButtonPressed(null);

            }
        });

        newDb.getProductAssetGroups(currentProduct.getCode());


    }

    /**
     * Fetches the locations of one asset group and inserts each one right after that group's entry
     * in moreInfoArray. The group is found by its groupRef, searching only past the links at the
     * front of the list.
     */
    private void loadMoreInfoExtras(final int index, String schema, String groupRef )
    {

        DatabaseHelper newDb = new DatabaseHelper();
        newDb.setCompletionHandler(new CompletionHandler()
        {
            @Override
            public void hande(Object returnData)
            {




                String stringData = (String)returnData;


                try {

                    JSONObject jsonData = new JSONObject(stringData);
                    JSONArray groupData = (JSONArray) jsonData.get("locations");

                    Log.e("JSON DATA", groupData.toString());

                    for(int i =0;i<groupData.length();i++)
                    {
                        Log.e("Row"+i,groupData.getJSONObject(i).toString());
                        JSONObject extraData = groupData.getJSONObject(i);

                        //find the position of the group this location belongs to
                        int insertIndex = 0;

                        // The search starts after the links; if no group matches, insertIndex
                        // stays 0 and the location is placed at position 1.
                        for (int d = currentProduct.getProductDetails().getLinksArrayString().size(); d <moreInfoArray.size(); d++)
                        {
                            Log.e("Checking object"," = "+moreInfoArray.get(d));
                            JSONObject moreInfoItem = moreInfoArray.get(d);

                            String groupref = moreInfoItem.get("groupRef").toString();
                            if(groupref.equals(groupRef))
                            {
                                insertIndex = d;
                                break;
                            }


                        }



                        // Example with 2 links and groups G1 at 2 and G2 at 3. A G1 location finds
                        // index 2 and goes in at 3, which pushes G2 to 4. A G2 location finds
                        // index 3, and since 3+1 is not below the size 4, it is appended. Several
                        // locations for one group each go in at the same spot, so they end up in
                        // reverse order of the reply.
                        if(currentProduct.getProductDetails().getLinksArrayString().size()>0)
                        {

                            // insertIndex already counts the links in front, so the location goes
                            // right after its group.
                            if(insertIndex+1>=moreInfoArray.size())
                            {
                                moreInfoArray.add(extraData);
                            }
                            else
                            {
                                moreInfoArray.add(insertIndex + 1, extraData);
                            }
                        }
                        else
                        {
                            moreInfoArray.add(insertIndex+1,extraData);
                        }

                    }

                    Log.e("Extra data","= "+moreInfoArray);

                    ListView listView = (ListView) findViewById(R.id.moreInformationListView);
                    ArrayAdapter<JSONObject> adapter = (ArrayAdapter<JSONObject>) listView.getAdapter();
                    // As in the group callback, notifying the adapter over moreInfoArray shows the
                    // inserted rows, and the height is recomputed so the list fits in the scroll
                    // view.
                    adapter.notifyDataSetChanged();


                    //resize the list so it fits inside the scroll view
                    UtilityHelper.setListViewHeightBasedOnChildren((ListView) findViewById(R.id.moreInformationListView));

                }

                catch(JSONException e)
                {
                    //Display Error message
                    Log.e("JSON ERROR?","JSON ERROR");
                    e.printStackTrace();
                }
            }
        });

        // The request uses the product code together with the schema and groupRef taken from the
        // group entry.
        newDb.getProductAssetLocations(currentProduct.getCode(),schema,groupRef);
    }

    /**
     * Wraps text in a SpannableString with a LeadingMarginSpan covering the whole text. The span
     * indents the first line by marginFirstLine pixels and the following lines by marginNextLines.
     */
    static SpannableString createIndentedText(String text, int marginFirstLine, int marginNextLines) {
        SpannableString result=new SpannableString(text);
        result.setSpan(new LeadingMarginSpan.Standard(marginFirstLine, marginNextLines),0,text.length(),0);
        return result;
    }

    /**
     * Verifies the entered promocode, or opens the list of all products for that code once it has
     * already matched this product. The button text records which of the two states the screen is
     * in. Input that is blank after trimming does nothing beyond hiding the keyboard.
     */
    public void verifyPromocodeButtonPressed(View v)
    {
        //VERIFY PROMOCODE AND UPDATE PRICE AND PROMOCODE ON PRODUCT
        //hide keyboard if open
        try {
            // getCurrentFocus returns null when no view has focus, and the call below then throws.
            // The empty catch lets verification carry on either way.
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        catch (Exception e)
        {

        }

        String promocode = ((EditText)findViewById(R.id.promocodeTextField)).getText().toString();

        if((!promocode.trim().equals("")))
        {


            Button button = (Button)findViewById(R.id.promocodeButton);
            String buttonString = button.getText().toString();
            // After a match the label reads "View All Products" until the field is edited, because
            // the watcher set in onCreate then resets it.
            if(buttonString.equals("View All\nProducts"))
            {
                viewAllPromocodeProductsButtonPressed();
            }
            else {

                button.setText("Verify\nPromocode");

                DatabaseHelper newDb = new DatabaseHelper();
                newDb.setCompletionHandler(new CompletionHandler() {
                    @Override
                    public void hande(Object returnData) {

                        String stringData = (String) returnData;

                        try {
                            JSONObject jsonData = new JSONObject(stringData);

                            // The reply's displaytype is copied onto every product in the list as
                            // its grouped setting.
                            String groupedString = (jsonData.get("displaytype").toString());
                            JSONArray productData = new JSONArray(jsonData.get("productlist").toString());
                            Log.e("JSON DATA", productData.toString());

                            ArrayList<Product> productArray = new ArrayList<Product>();

                            for (int i = 0; i < productData.length(); i++) {
                                Log.e("Row" + i, productData.getJSONObject(i).toString());
                                Product tempProduct = new Product(productData.getJSONObject(i));
                                tempProduct.setGroupedProduct(groupedString);
                                productArray.add(tempProduct);
                            }


                            boolean productFound = false;

                            for (Product o : productArray) {
                                // A result with this product's code gives it its price and the
                                // entered code. loadProductDetails then reloads the details with
                                // both, and the button switches to its view-all state.
                                if (o.getCode().equals(currentProduct.getCode())) {
                                    currentProduct.setPrice(o.getPrice());
                                    currentProduct.setPromocode(((EditText) findViewById(R.id.promocodeTextField)).getText().toString());
                                    button.setText("View All\nProducts");
                                    loadProductDetails();
                                    productFound = true;
                                    break;
                                }

                            }

                            // There are three outcomes: this product matched; the code matched
                            // nothing at all; or the code matched only other products, in which
                            // case the dialog offers the promocode product list.
                            if (productFound == true) {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ProductDetailsViewController.this);

                                // set title
                                alertDialogBuilder.setTitle("Product Updated");

                                // set dialog message
                                alertDialogBuilder
                                        .setMessage("We've found and updated this product with your price.")
                                        .setCancelable(false)
                                        .setPositiveButton("Thanks", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                //do nothing
                                            }
                                        });
                                // create alert dialog
                                AlertDialog alertDialog = alertDialogBuilder.create();

                                // show it
                                alertDialog.show();

                            } else if (productArray.size() <= 0) {

                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ProductDetailsViewController.this);

                                // set title
                                alertDialogBuilder.setTitle("Product not found");

                                // set dialog message
                                alertDialogBuilder
                                        .setMessage("Sorry your promo code is not valid. Please contact your sales representative or check you entered it correctly and try again")
                                        .setCancelable(false)
                                        .setPositiveButton("Thanks", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                //do nothing
                                            }
                                        });
                                // create alert dialog
                                AlertDialog alertDialog = alertDialogBuilder.create();

                                // show it
                                alertDialog.show();
                            } else {

                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ProductDetailsViewController.this);

                                // set title
                                alertDialogBuilder.setTitle("Product not found");

                                // set dialog message
                                alertDialogBuilder
                                        .setMessage("The current product isn't linked with the promocode you entered. Would you like to view all of the products that are linked with this promocode?")
                                        .setCancelable(false)
                                        .setPositiveButton("No", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                //do nothing
                                            }
                                        });
                                alertDialogBuilder.setNegativeButton("Yes, View All", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int id) {
                                        viewAllPromocodeProductsButtonPressed();


                                    }

                                });
                                // create alert dialog
                                AlertDialog alertDialog = alertDialogBuilder.create();

                                // show it
                                alertDialog.show();
                            }


                        } catch (JSONException e) {
                            //Display Error message
                            Log.e("JSON ERROR?", "JSON ERROR");
                            e.printStackTrace();
                        }

                    }
                });

                // The promocode goes in the eleventh of the twelve search arguments, and all the
                // others are empty strings.
                newDb.productSearch("", "", "", "", "", "", "", "", "", "", promocode, "");
            }
        }

    }

    /**
     * Opens ProductsViewController filtered by the text in the promocode field. The intent carries
     * filter type NewPromocode and a Category whose description is "Promocode: " followed by the
     * code.
     */
    private void viewAllPromocodeProductsButtonPressed()
    {
        String promocode = ((EditText)findViewById(R.id.promocodeTextField)).getText().toString();

            Intent intent = new Intent(this, ProductsViewController.class);
            intent.putExtra("currentContract", promocode);
            intent.putExtra("currentFilterType", "NewPromocode");

            Category tempCategory = new Category();
            tempCategory.setDesc("Promocode: "+promocode);
            intent.putExtra("categoryObject", tempCategory);

        startActivity(intent);


    }

    /**
     * Closes this screen and returns to the one below it.
     */
    public void backButtonPressed(View v)
    {
        finish();

    }



    /**
     * Fetches full details for currentProduct, sending its code, promocode, unit and price, and
     * fills every detail view from the reply. It runs on the first load and again after a
     * promocode matches, so each run rebuilds the links at the front of moreInfoArray.
     */
    private void loadProductDetails()
    {

        // The dialog can't be cancelled, so the screen stays blocked until the callback dismisses
        // it, at the end of the success path or when the reply can't be read.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progress.show();

        DatabaseHelper newDb = new DatabaseHelper();
        newDb.setCompletionHandler(new CompletionHandler()
        {
            @Override
            public void hande(Object returnData)
            {

                String stringData = (String)returnData;

                try{

                    JSONObject jsonData = new JSONObject(stringData);

                    ProductDetails productDetails = new ProductDetails(jsonData);

                    Log.e("JSON DATA", productDetails.toString());

                    // A reload (after a verified promocode) first takes out the links that the
                    // last load put in front, so they are not listed twice.
                    moreInfoArray.subList(0, currentProduct.getProductDetails().getLinksArrayString().size()).clear();

                    //setup UI
                    currentProduct.setProductDetails(productDetails);

                    // The offer block is shown only when the offer price is non-empty.
                    if(!currentProduct.getProductDetails().getOfferPrice().equals(""))
                    {
                        ConstraintLayout constraintLayout = (ConstraintLayout)findViewById(R.id.offerConstraintLayout);
                        constraintLayout.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        ConstraintLayout constraintLayout = (ConstraintLayout)findViewById(R.id.offerConstraintLayout);
                        constraintLayout.setVisibility(View.GONE);
                    }

                    final TextView specialPriceLabel = (TextView)findViewById(R.id.specialPriceLabel);
                    // The offer price shows with a dollar sign, or as "-" when the stored prices
                    // preference is "N". The same preference hides the main price further down.
                    specialPriceLabel.setText("$"+currentProduct.getProductDetails().getOfferPrice());

                    if(CustomPreferences.getInstance().preferences.getString("prices","").equals("N"))
                    {
                        specialPriceLabel.setText("-");
                    }


                    final TextView offerLabel = (TextView)findViewById(R.id.specialPriceOffer);
                    offerLabel.setText("When you purchase "+currentProduct.getProductDetails().getOfferQty()+" or more.");

                    final TextView quantityLabel = (TextView)findViewById(R.id.specialPriceQuantity);
                    quantityLabel.setText(currentProduct.getProductDetails().getOfferUnitName());


                    for(Object jsonObject :currentProduct.getProductDetails().getLinksArrayString())
                    {
                        // Each link is inserted at index 0, so the order is reversed: links A, B,
                        // C become C, B, A ahead of the groups. The number of rows at the front
                        // always equals the size of the links list, which the clear step above and
                        // loadMoreInfoExtras rely on.
                        moreInfoArray.add(0,(JSONObject)jsonObject);
                    }
                    ((ArrayAdapter<JSONObject>) ((ListView) findViewById(R.id.moreInformationListView)).getAdapter()).notifyDataSetChanged();

                    //SET UP PRICE HERE!
                    if(currentProduct.getPriceVisibility().equals("POA"))
                    {

                        TextView priceLabel = (TextView)findViewById(R.id.priceLabel);
                        priceLabel.setText("POA");
                    }
                    else {


                        TextView priceLabel = (TextView)findViewById(R.id.priceLabel);
                        priceLabel.setText("$"+currentProduct.getPrice());

                        if(CustomPreferences.getInstance().preferences.getString("prices","").equals("N"))
                        {
                            priceLabel.setText("-");
                        }
                    }

                    final TextView unitLabel = (TextView)findViewById(R.id.unitLabel);
                    unitLabel.setText(currentProduct.getUnitName());


                    final TextView productNameLabel = (TextView)findViewById(R.id.productNameLabel);
                    productNameLabel.setText(currentProduct.getDesc());

                    final TextView productCodeLabel = (TextView)findViewById(R.id.productCodeLabel);
                    productCodeLabel.setText(currentProduct.getCode() );




                    ImageView imageView = (ImageView)findViewById(R.id.productImageView);
                    // Each image is loaded by a DownloadImageTask into its view.
                    // shareButtonPressed later reads the drawable of productImageView for the mail
                    // attachment.
                    new DownloadImageTask(imageView).execute(currentProduct.getImageUrl());

                    ImageView brandImageView = (ImageView)findViewById(R.id.brandImageView);
                    new DownloadImageTask(brandImageView).execute(currentProduct.getBrandimg());

                    final TextView warrantyLabel = (TextView)findViewById(R.id.warrantyLabel);
                    warrantyLabel.setText(currentProduct.getProductDetails().getWarrantyName());

                    // Each non-empty feature adds a new line starting with a bullet. For example,
                    // with only features 1 and 3 filled in, the label reads "Features", then
                    // "•first", then "•third".
                    String featureString = "";

                    if(!currentProduct.getProductDetails().getFeature1().equals(""))
                    {
                        featureString = "\n\u2022"+createIndentedText(currentProduct.getProductDetails().getFeature1(),0,100);
                    }

                    if(!currentProduct.getProductDetails().getFeature2().equals(""))
                    {

                        featureString +="\n\u2022"+ createIndentedText(currentProduct.getProductDetails().getFeature2(),0,10);
                    }

                    if(!currentProduct.getProductDetails().getFeature3().equals(""))
                    {
                        featureString += "\n\u2022"+ createIndentedText(currentProduct.getProductDetails().getFeature3(),0,10);
                    }

                    if(!currentProduct.getProductDetails().getFeature4().equals(""))
                    {
                        featureString +=  "\n\u2022"+createIndentedText(currentProduct.getProductDetails().getFeature4(),0,10);
                    }

                    if(!currentProduct.getProductDetails().getFeature5().equals(""))
                    {
                        featureString +=  "\n\u2022"+createIndentedText(currentProduct.getProductDetails().getFeature5(),0,10);
                    }


                    // The header goes in front of whichever features are filled in.
                    if(!featureString.equals(""))
                    {
                        featureString = "Features"+featureString;
                    }

                    final TextView featuresLabel = (TextView)findViewById(R.id.featuresLabel);
                    featuresLabel.setText(featureString);




                    ImageView badge1ImageView = (ImageView)findViewById(R.id.badge1ImageView);
                    new DownloadImageTask(badge1ImageView).execute(currentProduct.getProductDetails().getBadge1ImageUrl());

                    ImageView badge2ImageView = (ImageView)findViewById(R.id.badge2ImageView);
                    new DownloadImageTask(badge2ImageView).execute(currentProduct.getProductDetails().getBadge2ImageUrl());

                    ImageView badge3ImageView = (ImageView)findViewById(R.id.badge3ImageView);
                    new DownloadImageTask(badge3ImageView).execute(currentProduct.getProductDetails().getBadge3ImageUrl());

                    ImageView badge4ImageView = (ImageView)findViewById(R.id.badge4ImageView);
                    new DownloadImageTask(badge4ImageView).execute(currentProduct.getProductDetails().getBadge4ImageUrl());

                    ImageView badge5ImageView = (ImageView)findViewById(R.id.badge5ImageView);
                    new DownloadImageTask(badge5ImageView).execute(currentProduct.getProductDetails().getBadge5ImageUrl());


                    ImageView fullscreenImageView = (ImageView)findViewById(R.id.fullscreenImageView);
                    // The large image is fetched now, so the full-screen layout that imagePressed
                    // shows already has it.
                    new DownloadImageTask(fullscreenImageView).execute(currentProduct.getProductDetails().getLargeImageUrl());

                    // The price-break button is hidden when there are no breaks, or when there is
                    // a single break with qty "1". Otherwise it is shown and the table is built.
                    // For example, breaks at 1 and 10 show it, and a single break at 10 also shows
                    // it.
                    if(currentProduct.getProductDetails().getPriceBreaks().length()>0)
                    {
                        if(currentProduct.getProductDetails().getPriceBreaks().length() == 1)
                        {
                            JSONObject priceBreak = (JSONObject)currentProduct.getProductDetails().getPriceBreaks().get(0);
                            if(priceBreak.get("qty").equals("1"))
                            {
                                View priceBreaksButtonLayout = findViewById(R.id.priceBreaksButtonConstraintLayout);
                                priceBreaksButtonLayout.setVisibility(View.GONE);
                            }
                            else
                            {
                                View priceBreaksButtonLayout = findViewById(R.id.priceBreaksButtonConstraintLayout);
                                priceBreaksButtonLayout.setVisibility(View.VISIBLE);

                                setupPriceBreakTableView();
                            }
                        }
                        else
                        {
                            View priceBreaksButtonLayout = findViewById(R.id.priceBreaksButtonConstraintLayout);
                            priceBreaksButtonLayout.setVisibility(View.VISIBLE);

                            setupPriceBreakTableView();
                        }
                    }
                    else
                    {
                        View priceBreaksButtonLayout = findViewById(R.id.priceBreaksButtonConstraintLayout);
                        priceBreaksButtonLayout.setVisibility(View.GONE);
                    }


                    // The dialog is dismissed only at the end of the success path; the catch below
                    // dismisses it on a parse error.
                    progress.dismiss();

                }

                catch(JSONException e)
                {
                    //Display Error message
                    Log.e("JSON ERROR?","JSON ERROR");
                    e.printStackTrace();
                    progress.dismiss();
                    UtilityHelper.displayErrorAlert(ProductDetailsViewController.this, "Something went wrong", "Please try again.");
                }

            }
        });

        // The reply handled above depends on all four values, so a changed price or promocode
        // gives a different detail load.
        newDb.getProductDetails(currentProduct.getCode(),currentProduct.getPromocode(),currentProduct.getUnit(),currentProduct.getPrice());
    }

    /**
     * Copies each price-break JSONObject into a new list, skipping any entry that fails to read.
     * The list then goes to a new adapter on a vertical LinearLayoutManager.
     */
    private void setupPriceBreakTableView()
    {


        priceBreakArrayList = new ArrayList<>();
        RecyclerView priceBreaksTableView = (RecyclerView) findViewById(R.id.volumePricingTableView);


        for(int i =0;i<currentProduct.getProductDetails().getPriceBreaks().length();i++)
        {
            try {
                priceBreakArrayList.add(currentProduct.getProductDetails().getPriceBreaks().getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        priceBreaksTableView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PriceBreaksRecyclerViewAdapter(priceBreakArrayList);
        priceBreaksTableView.setAdapter(adapter);



    }

    /**
     * For POA products, the product selector picks a quoter screen. NGAPP, GASGUARD, LPGSTAGE1,
     * NGLPGSTG2 and FIBRE each open their own activity. GENERAL toggles the quantity picker like a
     * priced product, and any other value opens ProductSelectorViewController. For priced
     * products, a press opens the picker (overlay at 20% alpha plus the quantity layout) and a
     * second press hides both.
     */
    public void addToCartButtonPressed(View v)
    {
        if(currentProduct.getPriceVisibility().equals("POA"))
        {
            //ITS A POA product therefore do a quote!

            //get the selector on the product screen!
            Log.e("OUR SELECTOR?","THIS ONE ="+currentProduct.getProductDetails().getProductSelector());
            if(currentProduct.getProductDetails().getProductSelector().equals("NGAPP"))
            {
                Log.e("In HERE =","1");
                Intent intent = new Intent(this, GasRegulatorApplianceViewController.class);
                startActivity(intent);

            }
            else if(currentProduct.getProductDetails().getProductSelector().equals("GASGUARD"))
            {
                Log.e("In HERE =","2");
                Intent intent = new Intent(this, GasRegulatorsGasGuardViewController.class);
                startActivity(intent);
            }
            else if(currentProduct.getProductDetails().getProductSelector().equals("LPGSTAGE1"))
            {
                Log.e("In HERE =","3");
                Intent intent = new Intent(this, GasRegulatorsLpgFirstStageViewController.class);
                startActivity(intent);
            }
            else if(currentProduct.getProductDetails().getProductSelector().equals("NGLPGSTG2"))
            {
                Log.e("In HERE =","4");
                Intent intent = new Intent(this, GasRegulatorsLpgSecondStageViewController.class);
                startActivity(intent);
            }
            else if(currentProduct.getProductDetails().getProductSelector().equals("FIBRE"))
            {
                Log.e("In HERE =","5");
                Intent intent = new Intent(this, FibreQuoterViewController.class);
                startActivity(intent);
            }
            else if(currentProduct.getProductDetails().getProductSelector().equals("GENERAL"))
            {
                Log.e("In HERE =","6");
                if(addingToCart)
                {
                    addingToCart = false;
                    ConstraintLayout addbuttonoverlay = (ConstraintLayout)findViewById(R.id.addToCartButtonOverlay);
                    addbuttonoverlay.setAlpha(0f);

                    ConstraintLayout cartQuantitylayout = (ConstraintLayout)findViewById(R.id.cartQuantityConstraintLayout);
                    cartQuantitylayout.setVisibility(View.GONE);
                }
                else
                {

                    addingToCart = true;
                    ConstraintLayout addbuttonoverlay = (ConstraintLayout)findViewById(R.id.addToCartButtonOverlay);
                    addbuttonoverlay.setAlpha(.2f);

                    ConstraintLayout cartQuantitylayout = (ConstraintLayout)findViewById(R.id.cartQuantityConstraintLayout);
                    cartQuantitylayout.setVisibility(View.VISIBLE);
                }
            }
            else
            {

                //DEFAULT PRODUCT QUOTER!
                Intent intent = new Intent(this, ProductSelectorViewController.class);
                startActivity(intent);
            }

        }
        else {
            if (addingToCart) {
                addingToCart = false;
                ConstraintLayout addbuttonoverlay = (ConstraintLayout) findViewById(R.id.addToCartButtonOverlay);
                addbuttonoverlay.setAlpha(0f);

                ConstraintLayout cartQuantitylayout = (ConstraintLayout) findViewById(R.id.cartQuantityConstraintLayout);
                cartQuantitylayout.setVisibility(View.GONE);
            } else {

                addingToCart = true;
                ConstraintLayout addbuttonoverlay = (ConstraintLayout) findViewById(R.id.addToCartButtonOverlay);
                addbuttonoverlay.setAlpha(.2f);

                ConstraintLayout cartQuantitylayout = (ConstraintLayout) findViewById(R.id.cartQuantityConstraintLayout);
                cartQuantitylayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads the number shown in currentQuantityLabel and writes it back plus one, so 3 becomes 4.
     * The label is the only place the chosen quantity is kept.
     */
    public void increaseQuantityButtonPressed(View v)
    {

        final TextView currentQuantityLabel = (TextView)findViewById(R.id.currentQuantityLabel);
        int currentquantity = Integer.parseInt(currentQuantityLabel.getText().toString());

        currentQuantityLabel.setText(String.valueOf(currentquantity+1));


    }

    /**
     * Lowers the quantity by one but never below 1: at 1 nothing changes, and at 2 it becomes 1.
     */
    public void decreaseQuantityButtonPressed(View v)
    {

        final TextView currentQuantityLabel = (TextView)findViewById(R.id.currentQuantityLabel);
        int currentquantity = Integer.parseInt(currentQuantityLabel.getText().toString());
        if(!(currentquantity<=1))
        {
            currentQuantityLabel.setText(String.valueOf(currentquantity-1));
        }
    }

    /**
     * For POA products, sends currentProduct and the chosen quantity to RequestQuoteViewController
     * as a General quote. Otherwise it adds a CartItem with the label's quantity text, closes the
     * picker and confirms with a dialog.
     */
    public void addProductToCartButtonPressed(View v)
    {
        if(currentProduct.getPriceVisibility().equals("POA"))
        {
            //SEND OVER THE PRODUCT
            Intent intent = new Intent(this, RequestQuoteViewController.class);
            intent.putExtra("gasQuoteType","General");
            intent.putExtra("quoteProduct",currentProduct);
            intent.putExtra("quoteQuantity",((TextView)findViewById(R.id.currentQuantityLabel)).getText().toString());
            startActivity(intent);
        }
        else
        {
            final TextView currentQuantityLabel = (TextView)findViewById(R.id.currentQuantityLabel);
            CartItem cartItem = new CartItem(currentProduct,currentQuantityLabel.getText().toString() );

            CartHelper.getInstance().addProductToCart(cartItem);

            addingToCart = false;
            ConstraintLayout addbuttonoverlay = (ConstraintLayout)findViewById(R.id.addToCartButtonOverlay);
            addbuttonoverlay.setAlpha(0f);

            ConstraintLayout cartQuantitylayout = (ConstraintLayout)findViewById(R.id.cartQuantityConstraintLayout);
            cartQuantitylayout.setVisibility(View.GONE);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            // set title
            alertDialogBuilder.setTitle("Success");

            // set dialog message
            alertDialogBuilder
                    .setMessage("Your item has successfully been added to the cart")
                    .setCancelable(true)
                    .setNegativeButton("Thanks",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {

                            // The cart count label refreshes only when Thanks is tapped. Closing
                            // the cancellable dialog any other way leaves the old count until
                            // updateCartDetails or onResume runs.
                            updateCartDetails();


                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        }
    }

    /**
     * Shows the current cart count from CartHelper, but only for logged-in users; for other users
     * the label stays as it is.
     */
    public void updateCartDetails()
    {
        if(new DatabaseHelper().isUserLoggedIn(this)) {
            TextView cartQuantityLabel = (TextView) findViewById(R.id.cartQuantityLabel);
            cartQuantityLabel.setText(CartHelper.getInstance().getQuantity());
            cartQuantityLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a cancellable notice that the section is under development; its button just closes the
     * dialog.
     */
    private void showDevelopmentAlert()
    {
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
     * Opens StockViewController with currentProduct passed as the currentProduct extra.
     */
    public void stockButtonPressed(View v)
    {
        Intent intent = new Intent(this, StockViewController.class);
        intent.putExtra("currentProduct", currentProduct);
        startActivity(intent);
    }


    /**
     * Toggles the more-information texts, filling the six labels from ProductDetails first.
     * Collapsing clears them, keeps heading1 visible holding a single space so one line remains,
     * and hides the other five. Expanding shows only the labels with non-blank text. When all six
     * are blank (noDetailsCount reaches 6), heading1 shows a notice instead. The arrow image is
     * swapped to match each state.
     */
    public void moreInfoButtonPressed(View v)
    {


        // DISPLAY DATA.

        final TextView heading1Label = (TextView)findViewById(R.id.heading1Label);
        final TextView heading2Label = (TextView)findViewById(R.id.heading2Label);
        final TextView heading3Label = (TextView)findViewById(R.id.heading3Label);

        final TextView para1Label = (TextView)findViewById(R.id.para1Label);
        final TextView para2Label = (TextView)findViewById(R.id.para2Label);
        final TextView para3Label = (TextView)findViewById(R.id.para3Label);

        heading1Label.setText(currentProduct.getProductDetails().getHeading1Text());
        heading2Label.setText(currentProduct.getProductDetails().getHeading2Text());
        heading3Label.setText(currentProduct.getProductDetails().getHeading3Text());

        para1Label.setText(currentProduct.getProductDetails().getPara1Text());
        para2Label.setText(currentProduct.getProductDetails().getPara2Text());
        para3Label.setText(currentProduct.getProductDetails().getPara3Text());



        if(displayingMoreData)
        {
            ImageView moreInfoArrowImageView = (ImageView)findViewById(R.id.moreInfoArrowImageView);

            moreInfoArrowImageView.setImageDrawable(getResources().getDrawable(R.drawable.right_arrow_solid_black_background));

            displayingMoreData = false;
            heading1Label.setText(" ");
            heading2Label.setText(null);
            heading3Label.setText(null);
            para1Label.setText(null);
            para2Label.setText(null);
            para3Label.setText(null);


            heading1Label.setVisibility(View.VISIBLE);
            heading2Label.setVisibility(View.GONE);
            heading3Label.setVisibility(View.GONE);
            para1Label.setVisibility(View.GONE);
            para2Label.setVisibility(View.GONE);
            para3Label.setVisibility(View.GONE);

        }
        else {

            heading1Label.setVisibility(View.VISIBLE);
            heading2Label.setVisibility(View.VISIBLE);
            heading3Label.setVisibility(View.VISIBLE);
            para1Label.setVisibility(View.VISIBLE);
            para2Label.setVisibility(View.VISIBLE);
            para3Label.setVisibility(View.VISIBLE);

            int noDetailsCount = 0;

            if(currentProduct.getProductDetails().getHeading1Text()==null || currentProduct.getProductDetails().getHeading1Text().trim().equals(""))
            {
                heading1Label.setVisibility(View.GONE);
                noDetailsCount++;
            }

            if(currentProduct.getProductDetails().getHeading2Text() == null || currentProduct.getProductDetails().getHeading2Text().trim().equals(""))
            {
                heading2Label.setVisibility(View.GONE);
                noDetailsCount++;
            }

            if(currentProduct.getProductDetails().getHeading3Text() == null || currentProduct.getProductDetails().getHeading3Text().trim().equals(""))
            {
                heading3Label.setVisibility(View.GONE);
                noDetailsCount++;
            }

            if(currentProduct.getProductDetails().getPara1Text() == null || currentProduct.getProductDetails().getPara1Text().trim().equals(""))
            {
                para1Label.setVisibility(View.GONE);
                noDetailsCount++;
            }

            if(currentProduct.getProductDetails().getPara2Text() == null || currentProduct.getProductDetails().getPara2Text().trim().equals(""))
            {
                para2Label.setVisibility(View.GONE);
                noDetailsCount++;
            }

            if(currentProduct.getProductDetails().getPara3Text() == null || currentProduct.getProductDetails().getPara3Text().trim().equals(""))
            {
                para3Label.setVisibility(View.GONE);
                noDetailsCount++;
            }

            if(noDetailsCount == 6)
            {
                heading1Label.setVisibility(View.VISIBLE);
                heading1Label.setText("No additional information available");
            }

            ImageView moreInfoArrowImageView = (ImageView)findViewById(R.id.moreInfoArrowImageView);

            moreInfoArrowImageView.setImageDrawable(getResources().getDrawable(R.drawable.white_down_arrow_small));

            displayingMoreData = true;
            // Only the expand path makes the details layout visible; collapsing leaves it visible
            // and only hides the labels inside it.
            View additionalDetailsContstraintLayout = findViewById(R.id.moreDetailsConstraintLayout);
            additionalDetailsContstraintLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows the full-screen layout, whose image was already requested in loadProductDetails.
     */
    public void imagePressed(View v)
    {
        View fullScreenConstraintLayout = findViewById(R.id.fullscreenConstraintLayout);
        fullScreenConstraintLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Hides the full-screen layout again when its image is tapped.
     */
    public void fullscreenImagePressed(View v)
    {
        View fullScreenConstraintLayout = findViewById(R.id.fullscreenConstraintLayout);
        fullScreenConstraintLayout.setVisibility(View.GONE);

    }

    /**
     * Sets the overlay to GONE at once while its alpha is animated to 0. The next badge press then
     * fades it in from zero.
     */
    public void closeBadgeDescriptionButtonPressed(View v)
    {
        View badgeDescriptionLayout = findViewById(R.id.badgeDescriptionConstraintLayout);
        badgeDescriptionLayout.animate().alpha(0f).setDuration(200).start();
        badgeDescriptionLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the badge description overlay with badge 1's text and fades it in over 200 ms, then
     * downloads the badge image again into the overlay. A badge with an empty description does
     * nothing.
     */
    public void badge1DescriptionButtonPressed(View v)
    {

        if(!currentProduct.getProductDetails().getBadge1Description().equals(""))
        {
            View badgeDescriptionLayout = findViewById(R.id.badgeDescriptionConstraintLayout);
            badgeDescriptionLayout.setVisibility(View.VISIBLE);
            badgeDescriptionLayout.animate().alpha(1f).setDuration(200).start();

            TextView badgeDescriptionLabel = (TextView)findViewById(R.id.badgeDescriptionTextView);
            badgeDescriptionLabel.setText(currentProduct.getProductDetails().getBadge1Description());

            ImageView badgeDescriptionImageView = (ImageView)findViewById(R.id.badgeDescriptionImageview);
            new DownloadImageTask(badgeDescriptionImageView).execute(currentProduct.getProductDetails().getBadge1ImageUrl());
        }

    }
    /**
     * Same as the badge 1 handler, using badge 2's description and image.
     */
    public void badge2DescriptionButtonPressed(View v)
    {

        if(!currentProduct.getProductDetails().getBadge2Description().equals(""))
        {
            View badgeDescriptionLayout = findViewById(R.id.badgeDescriptionConstraintLayout);
            badgeDescriptionLayout.setVisibility(View.VISIBLE);
            badgeDescriptionLayout.animate().alpha(1f).setDuration(200).start();

            TextView badgeDescriptionLabel = (TextView)findViewById(R.id.badgeDescriptionTextView);
            badgeDescriptionLabel.setText(currentProduct.getProductDetails().getBadge2Description());

            ImageView badgeDescriptionImageView = (ImageView)findViewById(R.id.badgeDescriptionImageview);
            new DownloadImageTask(badgeDescriptionImageView).execute(currentProduct.getProductDetails().getBadge2ImageUrl());
        }

    }
    /**
     * Same as the badge 1 handler, using badge 3's description and image.
     */
    public void badge3DescriptionButtonPressed(View v)
    {

        if(!currentProduct.getProductDetails().getBadge3Description().equals(""))
        {
            View badgeDescriptionLayout = findViewById(R.id.badgeDescriptionConstraintLayout);
            badgeDescriptionLayout.setVisibility(View.VISIBLE);
            badgeDescriptionLayout.animate().alpha(1f).setDuration(200).start();

            TextView badgeDescriptionLabel = (TextView)findViewById(R.id.badgeDescriptionTextView);
            badgeDescriptionLabel.setText(currentProduct.getProductDetails().getBadge3Description());

            ImageView badgeDescriptionImageView = (ImageView)findViewById(R.id.badgeDescriptionImageview);
            new DownloadImageTask(badgeDescriptionImageView).execute(currentProduct.getProductDetails().getBadge3ImageUrl());
        }

    }
    /**
     * Same as the badge 1 handler, using badge 4's description and image.
     */
    public void badge4DescriptionButtonPressed(View v)
    {

        if(!currentProduct.getProductDetails().getBadge4Description().equals(""))
        {
            View badgeDescriptionLayout = findViewById(R.id.badgeDescriptionConstraintLayout);
            badgeDescriptionLayout.setVisibility(View.VISIBLE);
            badgeDescriptionLayout.animate().alpha(1f).setDuration(200).start();

            TextView badgeDescriptionLabel = (TextView)findViewById(R.id.badgeDescriptionTextView);
            badgeDescriptionLabel.setText(currentProduct.getProductDetails().getBadge4Description());

            ImageView badgeDescriptionImageView = (ImageView)findViewById(R.id.badgeDescriptionImageview);
            new DownloadImageTask(badgeDescriptionImageView).execute(currentProduct.getProductDetails().getBadge4ImageUrl());
        }

    }
    /**
     * Same as the badge 1 handler, using badge 5's description and image.
     */
    public void badge5DescriptionButtonPressed(View v)
    {

        if(!currentProduct.getProductDetails().getBadge5Description().equals(""))
        {
            View badgeDescriptionLayout = findViewById(R.id.badgeDescriptionConstraintLayout);
            badgeDescriptionLayout.setVisibility(View.VISIBLE);
            badgeDescriptionLayout.animate().alpha(1f).setDuration(200).start();

            TextView badgeDescriptionLabel = (TextView)findViewById(R.id.badgeDescriptionTextView);
            badgeDescriptionLabel.setText(currentProduct.getProductDetails().getBadge5Description());

            ImageView badgeDescriptionImageView = (ImageView)findViewById(R.id.badgeDescriptionImageview);
            new DownloadImageTask(badgeDescriptionImageView).execute(currentProduct.getProductDetails().getBadge5ImageUrl());
        }

    }

    /**
     * Builds an ACTION_SEND intent and lets the user pick the app through a chooser. The subject
     * is the product name and code plus the app name. The body comes from generateBodyText, and
     * the product image is attached as a stream when it has loaded.
     */
    public void shareButtonPressed(View v)
    {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("application/image");

        //Setup email details
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[]{""});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,currentProduct.getDesc()+", "+currentProduct.getCode()+" - "+getString(R.string.app_name));






        String bodyString = "The following information has been shared from the "+getString(R.string.app_name)+" app";

        bodyString += "\n\n"+generateBodyText();

        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,bodyString);

        // attach the product image, once it has loaded
        BitmapDrawable productImage = (BitmapDrawable)((ImageView)findViewById(R.id.productImageView)).getDrawable();
        // Before the download task has set an image, the drawable is null. The bitmap is then null
        // too, getImageUri returns null, and the mail goes without an attachment.
        Bitmap bm = productImage == null ? null : productImage.getBitmap();

        emailIntent.putExtra(Intent.EXTRA_STREAM, getImageUri("productImage",bm));

        startActivity(Intent.createChooser(emailIntent, "Send mail..."));

    }


    /**
     * Returns a content Uri for the bitmap after writing it to the media store, or null when
     * inImage is null or the media store can't take it.
     */
    protected Uri getImageUri(String imgTitle, Bitmap inImage)
    {
        Uri uri = null;

        if (inImage != null)
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            // insertImage writes the bitmap to the media store under imgTitle and returns the new
            // entry's Uri as a string.
            String path = MediaStore.Images.Media.insertImage(getContentResolver(), inImage, imgTitle, null);
            // insertImage gives null when the image can't be stored (e.g. without the storage
            // permission); the mail then goes without it.
            if (path != null)
            {
                uri = Uri.parse(path);
            }
        }
        return uri;
    }

    /**
     * Builds the plain-text mail body in this order: name, code and brand; each non-empty feature
     * as a "-" line; the warranty; then each non-blank heading with its paragraph. It ends with a
     * link made of the app_website string, "/product-specs/", the product's hier value, a slash
     * and the code.
     */
    private String generateBodyText()
    {
        String productDescriptionString = "\n"+currentProduct.getDesc()+"\n - "+currentProduct.getCode()+"\n"+currentProduct.getBrandName()+"\n\nFeatures\n";

        if(!currentProduct.getProductDetails().getFeature1().equals(""))
        {
            productDescriptionString +=  "\n-"+currentProduct.getProductDetails().getFeature1();
        }

        if(!currentProduct.getProductDetails().getFeature2().equals(""))
        {
            productDescriptionString += "\n-"+currentProduct.getProductDetails().getFeature2();
        }

        if(!currentProduct.getProductDetails().getFeature3().equals(""))
        {
            productDescriptionString += "\n-"+currentProduct.getProductDetails().getFeature3();
        }

        if(!currentProduct.getProductDetails().getFeature4().equals(""))
        {
            productDescriptionString +=  "\n-"+currentProduct.getProductDetails().getFeature4();
        }

        if(!currentProduct.getProductDetails().getFeature5().equals(""))
        {
            productDescriptionString +=  "\n-"+currentProduct.getProductDetails().getFeature5();
        }

        productDescriptionString +="\n\nWarranty: "+ currentProduct.getProductDetails().getWarrantyName() +"\n\nMore Information\n";

        if(currentProduct.getProductDetails().getHeading1Text()!=null && !currentProduct.getProductDetails().getHeading1Text().trim().equals(""))
        {
            productDescriptionString += currentProduct.getProductDetails().getHeading1Text()+"\n"+currentProduct.getProductDetails().getPara1Text();
        }

        if(currentProduct.getProductDetails().getHeading2Text() != null && !currentProduct.getProductDetails().getHeading2Text().trim().equals(""))
        {
            productDescriptionString += currentProduct.getProductDetails().getHeading2Text()+"\n"+currentProduct.getProductDetails().getPara2Text();
        }

        if(currentProduct.getProductDetails().getHeading3Text() != null && !currentProduct.getProductDetails().getHeading3Text().trim().equals(""))
        {
            productDescriptionString += currentProduct.getProductDetails().getHeading3Text()+"\n"+currentProduct.getProductDetails().getPara3Text();
        }

        productDescriptionString +="\nCheck out the full product details at the following link "+this.getString(R.string.app_website)+"/product-specs/"+ currentProduct.getProductDetails().getHier()+"/"+  currentProduct.getCode();



        return productDescriptionString;

    }

    /**
     * Shows the price-break overlay and refreshes its table. adapter is set only by
     * setupPriceBreakTableView, which runs on the same paths that make this button visible.
     */
    public void  priceBreakButtonPressed(View v)
    {
        View priceBreakLayout = findViewById(R.id.priceBreakConstraintLayout);
        priceBreakLayout.setVisibility(View.VISIBLE);

        adapter.notifyDataSetChanged();
    }

    /**
     * Hides the price-break overlay; the table and its adapter are kept for the next time it
     * opens.
     */
    public void closePriceBreaksButtonPressed(View v)
    {

        View priceBreakLayout = findViewById(R.id.priceBreakConstraintLayout);
        priceBreakLayout.setVisibility(View.GONE);
    }



}
