/*
 * A splash screen that shows a branded image and opens home 3 seconds after each start, while it
 * starts session setup in the background. With no stored "cacc", it logs in with empty credentials
 * and saves the session and contact fields from the reply into CustomPreferences. With a stored
 * "cacc" other than "0", it loads delivery addresses and stores the preferred one, or else the
 * first one. Both replies arrive through a CompletionHandler, and nothing waits for them before
 * the redirect. Every create also resets two session keys.
 */
package com.fendavel.legendshoppingapp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashViewController extends AppCompatActivity {

    // Holds the pending redirect to home, so that leaving this screen can take it back.
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting is set up before anything else in onCreate runs.
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.splash);

        ImageView splashImageView = (ImageView) findViewById(R.id.splashImageView);

        splashImageView.setImageResource(R.drawable.splash_icon);

        // The "PCWI" app domain gets a white background behind the icon; every other domain uses
        // colorBase.
        if (getString(R.string.app_domain).toString().equals("PCWI")) {
            splashImageView.setBackgroundColor(Color.WHITE);
        } else {
            splashImageView.setBackgroundColor(getResources().getColor(R.color.colorBase));
        }

        // AUTO LOGIN
        DatabaseHelper databaseHelper = new DatabaseHelper();
        // do we have a saved cacc?
          if (CustomPreferences.getInstance().preferences.getString("cacc", "").equals("") ||
                  CustomPreferences.getInstance().preferences.getString("cacc", "").equals(null)) {
            // When "cacc" is absent, getString returns the default "", so a first launch takes
            // this branch. The handler is set before logUserIn so that the reply has a receiver.
            databaseHelper.setCompletionHandler(new CompletionHandler() {
                @Override
                public void hande(Object returnData) {
                    // response
                    Log.e("Login Data", returnData.toString());

                    // parse the data that comes back
                    try {
                        // Every field is read before the first put, so a missing key throws before
                        // anything reaches the editor, and no partial session is saved.
                        JSONObject jsonObject = new JSONObject(returnData.toString());

                        // the message fields must be present
                        jsonObject.get("message").toString();
                        // These values are discarded; the reads only require both keys to exist,
                        // because get throws JSONException when a key is missing.
                        jsonObject.get("newUsernameReqd").toString();

                        // now we have the custSess object
                        JSONObject custSess = jsonObject.getJSONObject("custSess");

                        String sessionId = custSess.get("sessionid").toString();
                        String checkKey = custSess.get("key").toString();
                        String cacc = custSess.get("cacc").toString();
                        String username = custSess.get("username").toString();
                        String contactName = custSess.get("name").toString();
                        String contactEmail = custSess.get("email").toString();

                        JSONObject sessConst = jsonObject.getJSONObject("sessConst");
                        String crmName = sessConst.get("crmName").toString();
                        String crmEmail = sessConst.get("crmEmail").toString();
                        String crmTelephone = sessConst.get("crmTelephone").toString();

                        // Save the information
                        CustomPreferences.getInstance().editor.putString("sessionid",sessionId);
                        CustomPreferences.getInstance().editor.putString("key",checkKey);
                        CustomPreferences.getInstance().editor.putString("cacc",cacc);
                        CustomPreferences.getInstance().editor.putString("username",username);
                        CustomPreferences.getInstance().editor.putString("name",contactName);
                        CustomPreferences.getInstance().editor.putString("email",contactEmail);
                        CustomPreferences.getInstance().editor.putString("crmName",crmName);
                        CustomPreferences.getInstance().editor.putString("crmEmail",crmEmail);
                        CustomPreferences.getInstance().editor.putString("crmTelephone",crmTelephone);
                        // One apply stores all nine values together, asynchronously.
                        CustomPreferences.getInstance().editor.apply();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Logs in with an empty username and password, passing this activity as the last
            // argument.
            databaseHelper.logUserIn("","",this);
        } else {
             // A stored "cacc" of "0" skips the address load; any other non-empty value triggers
             // it.
             if (!CustomPreferences.getInstance().preferences.getString("cacc", "").equals("0")) {
                 this.loadUserAddress();
             }
        }

        // These keys are cleared on every create, whichever branch ran. They are cleared right
        // after the request was sent, not after its reply.
        CustomPreferences.getInstance().editor.putString("displayedPopupForSession","");
        CustomPreferences.getInstance().editor.putString("STICKYHEAD", "");
        CustomPreferences.getInstance().editor.apply();
    }

    /**
     * Fetches the account's addresses and stores one of them as the shipping address under the
     * "shippingAddress*" preference keys.
     */
    private void loadUserAddress() {
        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {
                // response
                Log.e("AddressData", returnData.toString());

// parse the data that comes back
                try {
                    // The reply must be a JSON array of address objects; anything else throws and
                    // nothing is stored.
                    JSONArray jsonArray = new JSONArray(returnData.toString());
                    boolean hasPreferredAddress = false;

                    for (int i=0;i<jsonArray.length();i++) {
                        JSONObject tempJsonObject = jsonArray.getJSONObject(i);
                        // Only the first entry whose "preferred" is "Y" is stored, and break stops
                        // the search there. For example, preferred values "N", "Y", "Y" store the
                        // second entry. An entry with no "preferred" key throws here and ends the
                        // whole parse, fallback included.
                        if (tempJsonObject.get("preferred").toString().equals("Y")) {
                            String shippingAddressName = tempJsonObject.get("name").toString();
                            String shippingAddressStreet = tempJsonObject.get("street").toString();
                            String shippingAddressStreet2 = tempJsonObject.get("street2").toString();
                            String shippingAddressCity = tempJsonObject.get("city").toString();
                            String shippingAddressPostcode = tempJsonObject.get("postcode").toString();
                            String shippingAddressRegion = tempJsonObject.get("region").toString();
                            String shippingAddressCountry = tempJsonObject.get("country").toString();
                            String shippingAddressPrefered = tempJsonObject.get("preferred").toString();

                            CustomPreferences.getInstance().editor.putString("shippingAddressName",shippingAddressName);
                            CustomPreferences.getInstance().editor.putString("shippingAddressStreet",shippingAddressStreet);
                            CustomPreferences.getInstance().editor.putString("shippingAddressStreet2",shippingAddressStreet2);
                            CustomPreferences.getInstance().editor.putString("shippingAddressCity",shippingAddressCity);
                            CustomPreferences.getInstance().editor.putString("shippingAddressPostcode",shippingAddressPostcode);
                            CustomPreferences.getInstance().editor.putString("shippingAddressRegion",shippingAddressRegion);
                            CustomPreferences.getInstance().editor.putString("shippingAddressCountry",shippingAddressCountry);
                            CustomPreferences.getInstance().editor.putString("shippingAddressPrefered",shippingAddressPrefered);
                            CustomPreferences.getInstance().editor.apply();
                            hasPreferredAddress = true;
                            break;
                        }
                    }

                    // now we haven't got a default - use the first address
                    if (!hasPreferredAddress) {
                    // This loop breaks after its first pass, so it stores only element 0. An empty
                    // array stores nothing and leaves any earlier shipping address in place.
                    for (int i=0;i<jsonArray.length();i++) {
                        JSONObject tempJsonObject = jsonArray.getJSONObject(i);
                            String shippingAddressName = tempJsonObject.get("name").toString();
                            String shippingAddressStreet = tempJsonObject.get("street").toString();
                            String shippingAddressStreet2 = tempJsonObject.get("street2").toString();
                            String shippingAddressCity = tempJsonObject.get("city").toString();
                            String shippingAddressPostcode = tempJsonObject.get("postcode").toString();
                            String shippingAddressRegion = tempJsonObject.get("region").toString();
                            String shippingAddressCountry = tempJsonObject.get("country").toString();
                            String shippingAddressPrefered = tempJsonObject.get("preferred").toString();

                            CustomPreferences.getInstance().editor.putString("shippingAddressName",shippingAddressName);
                            CustomPreferences.getInstance().editor.putString("shippingAddressStreet",shippingAddressStreet);
                            CustomPreferences.getInstance().editor.putString("shippingAddressStreet2",shippingAddressStreet2);
                            CustomPreferences.getInstance().editor.putString("shippingAddressCity",shippingAddressCity);
                            CustomPreferences.getInstance().editor.putString("shippingAddressPostcode",shippingAddressPostcode);
                            CustomPreferences.getInstance().editor.putString("shippingAddressRegion",shippingAddressRegion);
                            CustomPreferences.getInstance().editor.putString("shippingAddressCountry",shippingAddressCountry);
                            CustomPreferences.getInstance().editor.putString("shippingAddressPrefered",shippingAddressPrefered);
                            CustomPreferences.getInstance().editor.apply();
                            break;
                    }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Requests the addresses with the "DEL" argument; the handler above receives the reply.
        databaseHelper.getClientAddresses("DEL");
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Start home activity
        // Posted on every onStart, and removed on onStop, so each return to this screen schedules
        // the redirect 3000 ms later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // redirect to home
                goHome();
            }
        }, 3000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The null token removes every pending callback and message, so leaving within 3 seconds
        // cancels the redirect until onStart posts it again.
        handler.removeCallbacksAndMessages(null);
    }

    void goHome(){
        // redirect to home; the splash leaves the back stack, so back from home leaves the app
        startActivity(new Intent(this, HomeViewController.class));
        finish();
    }
}
