/*
 * Shows the shared shopping cart as a fragment. It reads totals, quantities and the item list from
 * the CartHelper singleton, and binds a list adapter to that same item list. The adapter is
 * refreshed each time the fragment starts. Its buttons lead to checkout or a quote request, save
 * the cart under a typed reference, or just remove the fragment. The host context must implement
 * OnFragmentInteractionListener. Saving goes through DatabaseHelper, whose completion handler
 * parses a JSON reply and reports success or the server's message.
 */
package com.fendavel.legendshoppingapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavel.legendshoppingapp.classes.CartItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for its own checkout, save and hide buttons, and passes itself to the row
 * adapter.
 */
public class ShoppingCartView extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach from the host context and cleared in onDetach, so it is only non-null while
     * attached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Row listener given to the adapter; it re-runs updateNumbers so the totals follow changes
     * made inside a row.
     */
    private View.OnClickListener buttonOnClickListener;
    /**
     * Second row listener for the adapter; it currently behaves the same as buttonOnClickListener.
     */
    private View.OnClickListener buttonDeleteOnClickListener;
    /**
     * Root view from onCreateView; updateNumbers reads fragment labels through it, so it must not
     * run before this is set.
     */
    private View parentview;
    private ArrayAdapter<CartItem> cartItemsArrayAdapter;
    /**
     * Starts empty and is replaced in onViewCreated by the list object held by CartHelper.
     */
    private ArrayList<CartItem> cartItemsArray = new ArrayList<>();

    public ShoppingCartView() {
        // Required empty public constructor
    }

    /**
     * Both parameters are ignored and the arguments bundle stays empty.
     */
    public static ShoppingCartView newInstance(String param1, String param2) {
        ShoppingCartView fragment = new ShoppingCartView();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    /**
     * Writes the cart quantity into the activity's cartQuantityLabel and makes it visible, so it
     * needs an attached activity. It also fills this fragment's total and quantity labels. For
     * example, a total of 12.5 shows "$12.5", but shows "-" when the prices preference is "N".
     */
    public void updateNumbers()
    {
        //in activity
        ((TextView) getActivity().findViewById(R.id.cartQuantityLabel)).setText(CartHelper.getInstance().getQuantity());
        ((TextView) getActivity().findViewById(R.id.cartQuantityLabel)).setVisibility(View.VISIBLE);

        //in fragment
        ((TextView) parentview.findViewById(R.id.cartTotal)).setText("$" + CartHelper.getInstance().getTotal());

        // The default is the empty string, so a missing prices preference still shows the total.
        if (CustomPreferences.getInstance().preferences.getString("prices", "").equals("N")) {
            ((TextView) parentview.findViewById(R.id.cartTotal)).setText("-");
        }

        ((TextView) parentview.findViewById(R.id.quantityLabel)).setText(CartHelper.getInstance().getQuantity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shopping_cart_view, container, false);
        // Must be assigned before updateNumbers, which reads labels through parentview.
        parentview = view;
        updateNumbers();

        view.findViewById(R.id.checkoutButton).setOnClickListener(this);
        view.findViewById(R.id.saveCartButton).setOnClickListener(this);
        view.findViewById(R.id.hideCartButton).setOnClickListener(this);

        // Quoter users get no price section, and the checkout button is relabelled; onClick sends
        // the same users to the quote screen.
        if (new DatabaseHelper().isQuoterUser()) {
            ((ConstraintLayout) view.findViewById(R.id.priceConstraintLayout)).setVisibility(View.GONE);
            ((Button) view.findViewById(R.id.checkoutButton)).setText("REQUEST QUOTE");
        }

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
        // Any host that does not implement the listener fails at attach time rather than later
        // when onButtonPressed runs.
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


        this.buttonOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateNumbers();
                Log.e("Button Pressed", "Wooo");
            }
        };

        this.buttonDeleteOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateNumbers();
                Log.e("Button Pressed", "Wooo");
            }
        };

        // The adapter is built on the helper's own list object, so edits to that list show once
        // the adapter is notified.
        cartItemsArray = CartHelper.getInstance().cartItemsArray;
        // The fragment itself is also handed to the adapter along with both row listeners.
        ArrayAdapter<CartItem> arrayAdapter = new CartItemsListViewCellAdapter(this.getContext(), 0, cartItemsArray, buttonOnClickListener, this, this.buttonDeleteOnClickListener); //this pulls the item info from the cartItemsArray
        // getView() is non-null here because onViewCreated runs after onCreateView has returned
        // the inflated view.
        ListView listView = (ListView) getView().findViewById(R.id.cartItemsListView);
        listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);

        listView.setAdapter(arrayAdapter);
    }

    /**
     * The adapter is fetched back from the ListView rather than stored in a field, and the cast
     * relies on onViewCreated having set it. Reassigning cartItemsArray here does not change the
     * list the adapter holds; notifyDataSetChanged redraws from the adapter's own list.
     */
    private void loadCartItemsData() //reloads the items from the cart and notifies the listview adapter that it needs to update
    {
        cartItemsArray = CartHelper.getInstance().cartItemsArray;
        Log.e("Cart Items", "= "+ cartItemsArray.toString());


        ListView listView = (ListView) getView().findViewById(R.id.cartItemsListView);
        ArrayAdapter<CartItem> arrayAdapter = (ArrayAdapter<CartItem>) listView.getAdapter();

        arrayAdapter.notifyDataSetChanged();
    }

        /**
         * On first display onStart follows onViewCreated, so the ListView already has its adapter
         * when loadCartItemsData reads it.
         */
        @Override
    public void onStart() {
        super.onStart();
        loadCartItemsData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.checkoutButton:
                // The orders check comes first, so a blocked account sees this dialog even if it
                // is also a quoter user.
                if (CustomPreferences.getInstance().preferences.getString("orders", "").equals("N")) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.getContext());
                    alertDialogBuilder.setTitle("Cannot Checkout");
                    alertDialogBuilder.setMessage("Your account has not been verified to create orders. Please contact your account owner.");
                    alertDialogBuilder.setCancelable(true)
                            .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else if (new DatabaseHelper().isQuoterUser()) {
                    // The fragment is removed from the activity before the quote screen is
                    // started.
                    getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
                    Intent activityIntent = new Intent(this.getContext(), RequestQuoteViewController.class);
                    startActivity(activityIntent);

                } else {
                    // Non-quoter users with orders allowed go to the checkout details screen after
                    // the fragment is removed.
                    getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
                    Intent activityIntent = new Intent(this.getContext(), CheckoutOrderDetailsViewController.class);
                    startActivity(activityIntent);
                }
                break;
            case R.id.saveCartButton:
                    saveShoppingCartButtonPressed();
                break;
            case R.id.hideCartButton:
                // Hiding only removes the fragment; the cart data in CartHelper is left as it is.
                getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
                break;

        }
    }

    /**
     * Prompts for a cart reference in an EditText dialog. Only spaces are stripped for the blank
     * check, so "  " counts as empty, while text made only of other whitespace is accepted.
     */
    private void saveShoppingCartButtonPressed() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.getContext());
        alertDialogBuilder.setTitle("Save Cart");
        alertDialogBuilder.setMessage("Please enter a reference for your cart.");

        final EditText et = new EditText(this.getContext());
        alertDialogBuilder.setView(et);

        alertDialogBuilder.setCancelable(true)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        alertDialogBuilder.setCancelable(true)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (et.getText().toString().replace(" ", "").equals("")) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                            alertDialogBuilder.setTitle("Cart Nane Required");
                            alertDialogBuilder.setMessage("Please enter a name for your cart");
                            alertDialogBuilder.setCancelable(true)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Re-opens the prompt with a new, empty EditText, so
                                            // any earlier input is not kept.
                                            saveShoppingCartButtonPressed();
                                        }
                                    });
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();


                        } else {
                            // Sends the text exactly as typed, without removing its spaces.
                            saveShoppingCart(et.getText().toString());
                        }

                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Shows a non-cancelable progress dialog and sends the save request. The handler dismisses the
     * dialog before parsing, so it closes for both a valid and an unparseable reply.
     */
    private void saveShoppingCart(String cartRef) {
        final ProgressDialog progress = new ProgressDialog(this.getContext());
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        progress.show();

        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {
                String stringData = (String) returnData;
                progress.dismiss();
                try {
                    // A JSON object with no or an empty "message" is a successful save; any other
                    // message is the server's reason the cart was not saved.
                    JSONObject json = new JSONObject(stringData);
                    Log.e("Cart Response", json.toString());
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                    alertDialogBuilder.setTitle("Cart Saved");
                    alertDialogBuilder.setMessage("Your cart has successfully been saved");
                    // optString gives "" for a missing key, so {} keeps the success text.
                    // {"message":"Invalid"} switches the title to "Something went wrong" and shows
                    // "Invalid".
                    if (!json.optString("message").equals("")) {
                        alertDialogBuilder.setTitle("Something went wrong");
                        alertDialogBuilder.setMessage(json.get("message").toString());
                    }
                    alertDialogBuilder.setCancelable(true)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();


                } catch (JSONException e) {
                    // A reply that is not a JSON object ends here and shows a generic retry alert
                    // instead of a result.
                    Log.e("JSON ERROR?", "JSON ERROR");
                    e.printStackTrace();
                    UtilityHelper.displayErrorAlert(getContext(), "Something went wrong", "Please try again.");
                }


            }
        });
        // The completion handler is set before the request starts, so it is in place when the
        // reply arrives.
        databaseHelper.updateCart(cartRef);
    }


    /**
     * Builds a one-button dialog whose button only closes it.
     */
    private void showDevelopmentAlert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.getContext());
        alertDialogBuilder.setTitle("Under Development");
        alertDialogBuilder.setMessage("This section is currently under development");
        alertDialogBuilder.setCancelable(true)
                .setNegativeButton("Thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Implemented by the host context, which onButtonPressed notifies with a Uri.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
