/*
 * Shows one saved cart and lets the user check out, rename and save, delete, or close it. onCreate
 * parses the cart JSON passed under "cartDetails". onViewCreated builds the row listeners and asks
 * DatabaseHelper for the cart's items by its "reference". The completion handler refills the
 * shared CartHelper cart, binds its list to the ListView and refreshes the totals through
 * updateNumbers. updateNumbers casts the host activity to ManageCartsViewController. Each request
 * first shows a progress dialog that cannot be cancelled and that its completion handler
 * dismisses.
 */
package com.fendavel.legendshoppingapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavel.legendshoppingapp.classes.CartItem;
import com.fendavel.legendshoppingapp.classes.Product;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so the four header buttons wired in onCreateView share
 * the single switch in onClick.
 */
public class CartDetailsView extends Fragment implements View.OnClickListener{

    /**
     * Replaced in loadCartItemsData by CartHelper's own list. The adapter and this field then
     * point at the list CartHelper mutates, until the next clearCart swaps in a new one.
     */
    private ArrayList<CartItem> cartItemsArray = new ArrayList<>();
    /**
     * Parsed from the "cartDetails" argument, and its "reference" value names the cart in every
     * request. It stays null when there are no arguments or the JSON fails to parse.
     */
    private JSONObject currentCart;

    /**
     * Set in onAttach from the host context and cleared in onDetach, so it is only non-null while
     * attached.
     */
    private OnFragmentInteractionListener mListener;

    private ArrayAdapter<CartItem> cartItemsArrayAdapter;

    /**
     * Kept so updateNumbers can find the total and quantity labels. It is assigned in onCreateView
     * before updateNumbers first runs.
     */
    private View parentview;

    /**
     * Both listeners go to the list adapter in loadCartItemsData and only refresh the totals. They
     * are built in onViewCreated before the fetch whose handler uses them.
     */
    private View.OnClickListener buttonOnClickListener;
    private View.OnClickListener deleteButtonOnClickListener;

    public CartDetailsView() {
        // Required empty public constructor
    }

    /**
     * Ignores both parameters and sets an empty Bundle, so a fragment made here carries no
     * "cartDetails" and currentCart stays null.
     */
    public static CartDetailsView newInstance(String param1, String param2) {
        CartDetailsView fragment = new CartDetailsView();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must put the cart JSON string under "cartDetails". A parse failure is only
        // printed.
        if (getArguments() != null) {
            try {
                currentCart = new JSONObject(getArguments().getString("cartDetails"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refreshes the host activity's cart details and this view's labels from CartHelper. When the
     * "prices" preference is "N", the formatted total is overwritten with "-". The quantity label
     * shows the number of cart lines, not the sum of units, because getQuantity returns the list
     * size.
     */
    private void updateNumbers(){
        ((ManageCartsViewController)getActivity()).updateCartDetails();
        ((TextView) parentview.findViewById(R.id.cartTotal)).setText("$" + CartHelper.getInstance().getTotal());
        if(CustomPreferences.getInstance().preferences.getString("prices", "").equals("N")){
            ((TextView) parentview.findViewById(R.id.cartTotal)).setText("-");
        }
        ((TextView) parentview.findViewById(R.id.quantityLabel)).setText(CartHelper.getInstance().getQuantity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cart_details_view, container, false);
        parentview = view;
        // Runs before the cart is fetched, so it first shows whatever CartHelper already held. The
        // fetch handler calls it again once the items are loaded.
        updateNumbers();

        view.findViewById(R.id.checkoutButton).setOnClickListener(this);
        view.findViewById(R.id.saveCartButton).setOnClickListener(this);
        view.findViewById(R.id.deleteImage).setOnClickListener(this);
        view.findViewById(R.id.backButton).setOnClickListener(this);

        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement the interface fails at once with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here, before setupCartDetails is called below, so the fields are set by the time
        // its handler builds the adapter with them.
        buttonOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateNumbers();
                Log.e("Button Pressed", "Wooo");
            }
        };
        deleteButtonOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateNumbers();
                Log.e("Button Pressed", "Wooo");
            }
        };

        // Starts the fetch only after the view exists, because the handler needs getView for the
        // ListView.
        setupCartDetails();
    }

    /**
     * Binds the ListView to CartHelper's own list, so row actions that change quantities act on
     * the shared cart. It uses getView, so it must run after onCreateView has returned.
     */
    private void loadCartItemsData(){
        cartItemsArray = CartHelper.getInstance().cartItemsArray;
        ArrayAdapter<CartItem> menuListViewAdapter = new CartItemsListViewCellAdapter(getContext(), 0, cartItemsArray, buttonOnClickListener, null, deleteButtonOnClickListener);
        ListView menuList = (ListView)getView().findViewById(R.id.cartItemsListView);
        menuList.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        menuList.setAdapter(menuListViewAdapter);
        Log.e("Cart Items", "= " + cartItemsArray.toString());
        menuListViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.checkoutButton:
                // An "orders" preference of "N" blocks checkout with an alert whose Ok button does
                // nothing beyond closing it. Any other value opens checkout.
                if(CustomPreferences.getInstance().preferences.getString("orders", "").equals("N")){
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                    // set title
                    alertDialogBuilder.setTitle("Cannot Checkout");
                    // set dialog message
                    alertDialogBuilder.setMessage("Your account has not been verified to create orders. Please contact your account owner.");
                    // set dialog message
                    alertDialogBuilder
                            .setCancelable(true)
                            .setNegativeButton("Ok",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {

                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }else{
                    // Removes this fragment before starting the checkout activity. The loaded
                    // items stay in CartHelper.
                    getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();

                    Intent intent = new Intent(getContext(), CheckoutOrderDetailsViewController.class);
                    startActivity(intent);
                }
                break;
            case R.id.saveCartButton:
                saveShoppingCartButtonPressed();
                break;
            case R.id.deleteImage:
                deleteCartButtonPressed();
                break;
            case R.id.backButton:
                // Closing only removes the fragment. CartHelper keeps the items loaded for this
                // cart.
                getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
                break;
        }
    }

    /**
     * Asks DatabaseHelper to delete the cart by its reference and removes this fragment once the
     * reply parses as JSON. A reply that is not JSON is only logged and the fragment stays.
     * CartHelper's items are not cleared here.
     */
    private void deleteCartButtonPressed(){
        // Show Loading Data view
        final ProgressDialog progress = new ProgressDialog(getContext());
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progress.show();
        // Create Database Instance
        DatabaseHelper databaseHelper = new DatabaseHelper();
        // Add Completion Handler
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {
                progress.dismiss();
                // The reply is cast to String, so a reply of any other type throws
                // ClassCastException here.
                String stringData = (String) returnData;
                try {
                    JSONObject jsonData = new JSONObject(stringData);
                    // Uses CartDetailsView.this because a plain this inside the handler refers to
                    // the anonymous CompletionHandler.
                    getActivity().getSupportFragmentManager().beginTransaction().remove(CartDetailsView.this).commit();
                }catch (JSONException e){
                    // Error
                    Log.e("JSON ERROR?", "JSON ERROR");
                    e.printStackTrace();
                }
            }
        });
        try {
            // The handler is set before the request so it is in place when the reply comes.
            // currentCart must be non-null here. If "reference" is missing, the JSONException is
            // only printed and no request is sent.
            databaseHelper.deleteCart(currentCart.get("reference").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadCartDetails(){

    }

    /**
     * Fetches the cart's items by reference, then rebuilds CartHelper's cart from the reply's
     * "items" array, one CartItem per entry.
     */
    private void setupCartDetails(){
        // Show Loading Data view
        final ProgressDialog progress = new ProgressDialog(getContext());
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progress.show();
        // Create Database Instance
        DatabaseHelper databaseHelper = new DatabaseHelper();
        // Add Completion Handler
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {
                // Dismiss Loading Data Dialog
                progress.dismiss();
                // Create Json Object from Json String
                JSONObject jsonData = null;
                try {
                    // toString lets the reply parse whatever object type the helper delivers.
                    jsonData = new JSONObject(returnData.toString());
                    // Reset Cart Items Array
                    CartHelper.getInstance().clearCart();
                    JSONArray itemsArray = (JSONArray) jsonData.get("items");
                    for(int i = 0; i < itemsArray.length(); i++){
                        JSONObject currentProductData = (JSONObject)itemsArray.get(i);
                        // The Product is built from the whole entry, then its description is set
                        // from "description". "qty" is passed on as a string.
                        Product cartItemProduct = new Product(currentProductData);
                        cartItemProduct.setDesc(currentProductData.getString("description"));
                        CartItem tempCartItem = new CartItem(cartItemProduct, currentProductData.getString("qty"));
                        // Use CartHelper to add item and not only to the cartItemsArray instance list.
                        // Add Product
                        CartHelper.getInstance().addProductToCart(tempCartItem);
                        // The log shows the passed item. After a merge, the cart line holds the
                        // combined quantity instead.
                        Log.e("Added Product", tempCartItem.CartItemToJson().toString());
                    }

                    // Binds after the loop so the adapter sees the finished list. updateNumbers
                    // then shows the new total and line count.
                    loadCartItemsData();
                    updateNumbers();

                } catch (JSONException e) {
                    // An error partway through the items leaves the lines added so far in
                    // CartHelper, without rebinding the list or refreshing the numbers.
                    e.printStackTrace();
                }
            }
        });
        // Send Request
        try {
            databaseHelper.getCartDetails(currentCart.get("reference").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prompts for a cart reference, prefilled with the current one. A blank entry, with spaces
     * removed for the check, shows a second alert whose Ok reopens this prompt. The user loops
     * until a name is given or the prompt is cancelled.
     */
    private void saveShoppingCartButtonPressed(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        // set title
        alertDialogBuilder.setTitle("Save Cart");
        // set dialog message
        alertDialogBuilder.setMessage("Please enter a reference for your cart.");
        // create EditText
        final EditText et = new EditText(getContext());


        try {
            // Prefills with the current reference. A JSONException leaves the field empty, and a
            // null currentCart throws NullPointerException.
            et.setText(currentCart.get("reference").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        alertDialogBuilder.setView(et);
        // set dialog message
        alertDialogBuilder
                .setCancelable(true)
                .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                    }
                });
        // set dialog message
        alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton("Save",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // Check that a cart name was entered
                        if(et.getText().toString().replace(" ", "").equals("")){
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                            // set title
                            alertDialogBuilder.setTitle("Cart Nane Required");
                            alertDialogBuilder.setMessage("Please enter a name for your cart");
                            // set dialog message
                            alertDialogBuilder
                                    .setCancelable(true)
                                    .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,int id) {
                                            saveShoppingCartButtonPressed();
                                        }
                                    });
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }else{
                            // Sends the text as typed. Only the emptiness check ignores spaces, so
                            // " A " is saved with its spaces.
                            saveShoppingCart(et.getText().toString());
                        }
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * Sends the typed reference through DatabaseHelper.updateCart and shows a confirmation once
     * the reply parses as JSON. The reply is only logged, so any JSON object counts as success.
     */
    private void saveShoppingCart(String cartRef){
        // Show Loading Data view
        final ProgressDialog progress = new ProgressDialog(getContext());
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progress.show();
        // Create Database Instance
        DatabaseHelper databaseHelper = new DatabaseHelper();
        // Add Completion Handler
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {
                String stringData = (String) returnData;
                progress.dismiss();
                try {
                    JSONObject jsonData = new JSONObject(stringData);
                    Log.e("Cart Response", jsonData.toString());
                    // Create Alert Dialog
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                    // set title
                    alertDialogBuilder.setTitle("Cart Saved");
                    // set dialog message
                    alertDialogBuilder.setMessage("Your cart has successfully been saved");
                    // set dialog message
                    alertDialogBuilder
                            .setCancelable(true)
                            .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {

                                }
                            });
                    // Show Alert Dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                }catch (JSONException e){
                    //Error
                    Log.e("JSON ERROR?", "JSON ERROR");
                    e.printStackTrace();
                }
            }
        });
        // Only the name typed in the prompt is passed. The cart's current reference from
        // currentCart is not sent with it.
        databaseHelper.updateCart(cartRef);
    }

    private void showDevelopmentAlert(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        // set title
        alertDialogBuilder.setTitle("Under Development");
        // set dialog message
        alertDialogBuilder.setMessage("This section is currently under development");
        // set dialog message
        alertDialogBuilder
                .setCancelable(true)
                .setNegativeButton("Thanks",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Implemented by the host activity. onAttach enforces this, and onButtonPressed forwards a
         * Uri through it.
         */
        void onFragmentInteraction(Uri uri);
    }
}
