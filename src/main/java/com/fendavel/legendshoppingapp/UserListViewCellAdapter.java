/*
 * Builds one ListView row per user record, reading each record's fields from a JSONObject in the
 * list given to the constructor. When the adapter was made with mainUser set, every row also shows
 * a delete control and two Y/N toggles for the "prices" and "orders" flags. A toggle tap flips the
 * flag in the record, restyles the row and sends the username with both flags to DatabaseHelper. A
 * delete tap goes through deleteButtonPressed, which asks the server to remove the user and drops
 * the row only on a successful reply. All edits act on the shared list, so the ListView shows them
 * after notifyDataSetChanged.
 */
package com.fendavel.legendshoppingapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavel.legendshoppingapp.classes.Invoice;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserListViewCellAdapter extends ArrayAdapter {


    private Context context;
    /**
     * Same list object that is passed to super, so removing from it here removes the row the
     * adapter serves. Each element is one user record with keys such as username, prices and
     * orders.
     */
    private List<JSONObject> userList;
    private Invoice currentInvoice;
    /**
     * Set once for the whole adapter, not per row: true shows the delete and permission controls
     * on every cell, false hides them.
     */
    private boolean mainUser;

    /**
     * The resource id only reaches super. getView inflates user_list_view_cell itself, so that
     * layout decides how a row looks.
     */
    public UserListViewCellAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List objects, boolean mainUser) {
        super(context, resource, objects);

        this.context = context;
        this.userList = objects;
        this.mainUser = mainUser;

    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // position and jsonObject are final because the click listeners below capture them. The
        // toggles edit this very object, so the list sees the change without a copy.
        final JSONObject jsonObject = this.userList.get(position);

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh view is inflated on every call and convertView is not reused, so each call binds
        // new listeners to the current position.
        View view = inflater.inflate(R.layout.user_list_view_cell, null);

        // JSONObject.get throws JSONException for a missing key, which skips every label after
        // that point; the partly filled view is still returned.
        try {

            TextView nameLabel = (TextView) view.findViewById(R.id.nameLabel);
            nameLabel.setText(jsonObject.get("firstname").toString() + jsonObject.get("lastname").toString());

            if (mainUser) {

                ImageView deleteImage = (ImageView) view.findViewById(R.id.deleteImage);
                deleteImage.setVisibility(View.VISIBLE);

                ImageButton deleteButton = (ImageButton) view.findViewById(R.id.deleteImage);
                deleteButton.setVisibility(View.VISIBLE);

                ConstraintLayout extraButtonsConstraintLayout = (ConstraintLayout) view.findViewById(R.id.extraButtonsConstraintLayout);
                extraButtonsConstraintLayout.setVisibility(View.VISIBLE);

                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        deleteButtonPressed(position);

                    }
                });

                final TextView allowPricesLabel = (TextView) view.findViewById(R.id.allowPriceLabel);
                final Button allowPricesSwitch = (Button) view.findViewById(R.id.allowPricesButton);
                final ConstraintLayout allowPricesConstraintLayout = (ConstraintLayout) view.findViewById(R.id.allowPricesConstraintView);

                // A flag counts as on only when it equals "Y"; any other value, "N" included, gets
                // the off look. On is white text over a filled colorBase background, off is
                // colorBase text inside the border_layout drawable.
                if (jsonObject.get("prices").equals("Y")) {

                    allowPricesLabel.setTextColor(Color.WHITE);
                    allowPricesConstraintLayout.setBackgroundColor(context.getResources().getColor(R.color.colorBase));

                }
                else {

                    allowPricesLabel.setTextColor(context.getResources().getColor(R.color.colorBase));
                    allowPricesConstraintLayout.setBackground(context.getResources().getDrawable(R.drawable.border_layout));

                }
                allowPricesSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {

                            // The flag is read from the record, not from the view, so each tap
                            // flips whatever was last stored: "Y" becomes "N" and the reverse.
                            if (jsonObject.get("prices").equals("Y")) {

                                allowPricesLabel.setTextColor(context.getResources().getColor(R.color.colorBase));
                                allowPricesConstraintLayout.setBackground(context.getResources().getDrawable(R.drawable.border_layout));
                                jsonObject.put("prices", "N");

                                // Putting the same, already changed object back at position leaves
                                // the list's size and order as they were.
                                userList.remove(position);
                                userList.add(position, jsonObject);

                                DatabaseHelper databaseHelper = new DatabaseHelper();

                                // The reply is ignored, so the row keeps its new look whatever the
                                // server answers.
                                databaseHelper.setCompletionHandler(new CompletionHandler() {
                                    @Override
                                    public void hande(Object stringData) {

                                        return;

                                    }
                                });

                                JSONObject tempJsonObject = userList.get(position);

                                // One call carries the username with both flags, so the flag not
                                // being toggled is resent with its stored value.
                                databaseHelper.updateUserAccoun(tempJsonObject.get("username").toString(), tempJsonObject.get("prices").toString(), tempJsonObject.get("orders").toString());

                            } else {

                                allowPricesLabel.setTextColor(Color.WHITE);
                                allowPricesConstraintLayout.setBackgroundColor(context.getResources().getColor(R.color.colorBase));
                                jsonObject.put("prices", "Y");

                                userList.remove(position);
                                userList.add(position, jsonObject);

                                DatabaseHelper databaseHelper = new DatabaseHelper();

                                databaseHelper.setCompletionHandler(new CompletionHandler() {
                                    @Override
                                    public void hande(Object stringData) {

                                        return;

                                    }
                                });

                                JSONObject tempJsonObject = userList.get(position);

                                databaseHelper.updateUserAccoun(tempJsonObject.get("username").toString(), tempJsonObject.get("prices").toString(), tempJsonObject.get("orders").toString());

                            }

                        }
                        catch (JSONException e) {

                            e.printStackTrace();

                        }

                    }
                });

                final Button allowOrdersButton = (Button) view.findViewById(R.id.allowOrdersButton);
                final ConstraintLayout allowOrdersConstraintLayout = (ConstraintLayout) view.findViewById(R.id.allowOrdersConstraintView);
                final TextView allowOrdersLabel = (TextView) view.findViewById(R.id.allowOrderLabel);

                // Same Y/N rule and styling as the prices toggle, applied to the "orders" flag.
                if (jsonObject.get("orders").equals("Y")) {

                    allowOrdersLabel.setTextColor(Color.WHITE);
                    allowOrdersConstraintLayout.setBackgroundColor(context.getResources().getColor(R.color.colorBase));

                }
                else {

                    allowOrdersLabel.setTextColor(context.getResources().getColor(R.color.colorBase));
                    allowOrdersConstraintLayout.setBackground(context.getResources().getDrawable(R.drawable.border_layout));

                }
                allowOrdersButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {

                            // Mirrors the prices handler: flip "orders", restyle, write the record
                            // back and send all three fields to the server.
                            if (jsonObject.get("orders").equals("Y")) {

                                allowOrdersLabel.setTextColor(context.getResources().getColor(R.color.colorBase));
                                allowOrdersConstraintLayout.setBackground(context.getResources().getDrawable(R.drawable.border_layout));
                                jsonObject.put("orders", "N");

                                userList.remove(position);
                                userList.add(position, jsonObject);

                                DatabaseHelper databaseHelper = new DatabaseHelper();

                                databaseHelper.setCompletionHandler(new CompletionHandler() {
                                    @Override
                                    public void hande(Object stringData) {

                                        return;

                                    }
                                });

                                JSONObject tempJsonObject = userList.get(position);

                                databaseHelper.updateUserAccoun(tempJsonObject.get("username").toString(), tempJsonObject.get("prices").toString(), tempJsonObject.get("orders").toString());

                            } else {

                                allowOrdersLabel.setTextColor(Color.WHITE);
                                allowOrdersConstraintLayout.setBackgroundColor(context.getResources().getColor(R.color.colorBase));
                                jsonObject.put("orders", "Y");

                                userList.remove(position);
                                userList.add(position, jsonObject);

                                DatabaseHelper databaseHelper = new DatabaseHelper();

                                databaseHelper.setCompletionHandler(new CompletionHandler() {
                                    @Override
                                    public void hande(Object stringData) {

                                        return;

                                    }
                                });

                                JSONObject tempJsonObject = userList.get(position);

                                databaseHelper.updateUserAccoun(tempJsonObject.get("username").toString(), tempJsonObject.get("prices").toString(), tempJsonObject.get("orders").toString());

                            }

                        }
                        catch (JSONException e) {

                            e.printStackTrace();

                        }

                    }
                });

            }
            else {

                // Rows of a non-main adapter hide the delete controls and the permission area with
                // GONE, so those take no space.
                ImageView deleteImage = (ImageView) view.findViewById(R.id.deleteImage);
                deleteImage.setVisibility(View.GONE);

                Button deleteButton = (Button) view.findViewById(R.id.deleteButton);
                deleteButton.setVisibility(View.GONE);

                ConstraintLayout extraButtonsConstraintLayout = (ConstraintLayout) view.findViewById(R.id.extraButtonsConstraintLayout);
                extraButtonsConstraintLayout.setVisibility(View.GONE);

            }

            // These lines are filled outside the mainUser branch, so every row shows email, job
            // title, username and telephone, each after a fixed prefix.
            TextView emailLabel = (TextView) view.findViewById(R.id.dateSentLabel);
            emailLabel.setText("Email: " + jsonObject.get("email").toString());
            TextView jobTitleLabel = (TextView) view.findViewById(R.id.deliveryNumberLabel);
            jobTitleLabel.setText("Job Title: " + jsonObject.get("jobtitle").toString());
            TextView usernameLabel = (TextView) view.findViewById(R.id.sentFromLabel);
            usernameLabel.setText("Username: " + jsonObject.get("username").toString());
            TextView phoneLabel = (TextView) view.findViewById(R.id.orderedOnLabel);
            phoneLabel.setText("Phone: " + jsonObject.get("telephone").toString());

        }
        catch (JSONException e) {

            e.printStackTrace();

        }

        return view;

    }

    /**
     * Shows a progress dialog the user cannot cancel, asks the server to delete the user at index
     * by username, and removes the row when the server reports success.
     */
    private void deleteButtonPressed(final int index) {

        // The dialog can't be cancelled, so the user waits until the completion handler dismisses
        // it.
        final ProgressDialog progress = new ProgressDialog(context);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        progress.show();

        DatabaseHelper databaseHelper = new DatabaseHelper();

        // The handler is attached before the request is made, so it is already in place when the
        // reply comes.
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object stringData) {

                // The row is removed only when the reply's "message" is empty, the server's success
                // signal. Otherwise the message, or a request to try again when the reply can't be
                // read, is shown and the row stays.
                progress.dismiss();

                String message = UtilityHelper.replyMessage(stringData);

                if (message.equals("")) {
                    // index was fixed when the row was built. Removing it shifts later records up
                    // by one, and notifyDataSetChanged redraws the list so each row is rebuilt
                    // with its new position.
                    userList.remove(index);
                    notifyDataSetChanged();
                }
                else {
                    UtilityHelper.displayErrorAlert(context, "Something went wrong", message);
                }

            }
        });

        // The username is the only field taken from the record; it is the key passed to
        // deleteUserAccount.
        JSONObject tempJsonObject = this.userList.get(index);

        try {
            databaseHelper.deleteUserAccount(tempJsonObject.get("username").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
