/*
 * Robolectric tests of the delivery address screen for one signed-in account: choosing a country,
 * region and city from pickers, saving an address as the preferred shipping address, choosing and
 * deleting saved addresses, and a save the server refuses. Every picker shows its rows in the
 * screen's one listView, so openList presses a button, waits for that list's adapter to be
 * replaced and returns the new rows; pick then clicks the row whose "name" matches.
 */
package com.fendavel.legendshoppingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Adapter;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddressTest extends ShopTest {

    private ManageDeliveryAddressViewController screen;

    @Before
    public void openTheDeliveryAddressesOfJack() {
        signIn("jack.morrison@southerncrossplumbing.example", "Plumber1");
        screen = start(ManageDeliveryAddressViewController.class);
    }

    /** The tests delete and add addresses: each one after starts from fresh data. */
    @After
    public void freshDataForTheNextTest() {
        stopServer();
    }

    /** Presses a picker's button and waits for its list. */
    private List<JSONObject> openList(int buttonId) {
        return openList(() -> click(screen, buttonId));
    }

    private List<JSONObject> openList(Runnable press) {
        ListView list = screen.findViewById(R.id.listView);
        Adapter before = list.getAdapter();
        press.run();
        // The wait ends only once a different adapter object is set, so each press must install a
        // new adapter; the rows are read from that new one.
        waitFor(() -> list.getAdapter() != before);
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add((JSONObject) list.getAdapter().getItem(i));
        }
        return rows;
    }

    private List<String> names(List<JSONObject> rows) {
        List<String> names = new ArrayList<>();
        for (JSONObject row : rows) {
            names.add(row.optString("name"));
        }
        return names;
    }

    private void pick(int buttonId, String name) {
        // indexOf gives -1 when no row has that name, and that -1 is passed on as the position.
        int position = names(openList(buttonId)).indexOf(name);
        ListView list = screen.findViewById(R.id.listView);
        // No row view is needed: the position is also passed as the row id.
        list.performItemClick(null, position, position);
    }

    @Test
    public void aNewAddressFromThePickersBecomesThePreferredShippingAddress() {
        assertEquals("Preston Warehouse", text(screen, R.id.deliveryToNameTextField));

        // Pickers list full names but fill their labels with codes, e.g. Australia gives AU and
        // Victoria gives VIC.
        pick(R.id.countryButton, "Australia");
        assertEquals("AU", text(screen, R.id.countryLabel));
        pick(R.id.regionButton, "Victoria");
        assertEquals("VIC", text(screen, R.id.regionLabel));
        type(screen, R.id.postcodeTextField, "3175");
        pick(R.id.cityButton, "Dandenong South");
        assertEquals("Dandenong South", text(screen, R.id.cityLabel));
        type(screen, R.id.deliveryToNameTextField, "Dandenong Yard");
        type(screen, R.id.streetTextField, "12 Frankston Road");
        click(screen, R.id.useAddressButton);
        assertEquals("The selected address has now been saved.", dialogMessage(waitForDialog("Success")));

        assertEquals("Dandenong Yard", CustomPreferences.preferences.getString("shippingAddressName", ""));
        // Rows named Dandenong Yard must be preferred "Y" and every other saved address "N".
        for (JSONObject address : openList(R.id.chooseDeliveryAddressButton)) {
            assertEquals(address.optString("name").equals("Dandenong Yard") ? "Y" : "N", address.optString("preferred"));
        }
    }

    @Test
    public void aSavedAddressIsChosenAsTheShippingAddressAndDeleted() {
        List<String> saved = names(openList(R.id.chooseDeliveryAddressButton));
        // Accounts Payable is not among the choosable delivery addresses.
        assertFalse(saved.contains("Accounts Payable"));
        pick(R.id.chooseDeliveryAddressButton, "Docklands Site Office");
        // Picking a saved address fills the form, including its second street line.
        assertEquals("Gate 3", text(screen, R.id.street2TextField));
        click(screen, R.id.useAddressButton);
        waitForDialog("Success").dismiss();
        assertEquals("Docklands Site Office", CustomPreferences.preferences.getString("shippingAddressName", ""));

        // Delete acts on the address last picked, Docklands Site Office here.
        click(screen, R.id.deleteButton);
        AlertDialog deleted = waitForDialog("Success");
        assertEquals("The selected address has now been deleted.", dialogMessage(deleted));
        // Its Thanks reloads the list.
        assertFalse(names(openList(() -> deleted.getButton(DialogInterface.BUTTON_NEGATIVE).performClick())).contains("Docklands Site Office"));
    }

    @Test
    public void deleteAgainWithoutANewPickDeletesNothing() {
        pick(R.id.chooseDeliveryAddressButton, "Preston Warehouse");
        click(screen, R.id.deleteButton);
        AlertDialog deleted = waitForDialog("Success");
        openList(() -> deleted.getButton(DialogInterface.BUTTON_NEGATIVE).performClick());

        click(screen, R.id.deleteButton);
        // The latest dialog is still the closed Success dialog, so the second press showed
        // nothing, and the list below keeps Docklands as the only saved address.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("Docklands Site Office"), names(openList(R.id.chooseDeliveryAddressButton)));
    }

    @Test
    public void anAddressTheServerRefusesIsNotShownAsSaved() {
        type(screen, R.id.deliveryToNameTextField, "Preston Yard");
        // With the street cleared, the save is refused with the message shown, and the stored
        // shipping address name stays Preston Warehouse.
        type(screen, R.id.streetTextField, "");
        click(screen, R.id.useAddressButton);
        assertEquals("Please enter the name, street, city, postcode and country", dialogMessage(waitForDialog("Something went wrong")));
        assertEquals("Preston Warehouse", CustomPreferences.preferences.getString("shippingAddressName", ""));
    }
}
