/*
 * Tests drive the fibre quoter and the four gas regulator quoters as a user would. pick opens a
 * picker and taps the row whose JSON name matches, type fills fields, and Next leads to Request
 * Quote. Submissions are checked in the last request the server received under the call name and,
 * for the appliance quote, in the orders the server stores. Signing in decides whether a
 * submission is accepted, and missing checks that each screen names its first missing field. The
 * last test checks that a picker still loading closes its dialog along with the screen.
 */
package com.fendavel.legendshoppingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The fibre quoter and the four gas regulator quoters, through their screens and Request Quote.
 */
public class QuotersTest extends ShopTest {

    /** Opens a picker and taps the row showing this text. */
    private static void pick(Activity screen, int button, String row) {
        click(screen, button);
        ListView list = screen.findViewById(R.id.listView);
        // Picker options load after the click, so the test waits until the list is shown.
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Picker rows are JSONObjects, and a row is matched by its name field, not by the
            // visible text.
            if (((JSONObject) list.getAdapter().getItem(i)).optString("name").equals(row)) {
                // A fresh row view from getView is passed because the list may not have laid out
                // any children yet.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        // The loop ends on the first match, so reaching this line means no row has that name.
        throw new AssertionError(row + " is not offered");
    }

    /** Next, then submit on Request Quote: the request as the stand-in received it. */
    private static JSONObject submit(Activity screen, String quoteType, String call) {
        click(screen, R.id.nextButton);
        Intent intent = nextScreen(screen);
        // Next must mark the quote type on the Intent, because Request Quote sends each type to a
        // different call.
        assertEquals(quoteType, intent.getStringExtra("gasQuoteType"));
        RequestQuoteViewController quote = start(RequestQuoteViewController.class, intent);
        // The typed note comes back as the stored order's header note in the appliance test.
        type(quote, R.id.notesTextField, "Gate code 4410");
        click(quote, R.id.submitRequestButton);
        assertEquals("Your quote has successfully been submitted. We'll be in touch.", dialogMessage(waitForDialog("Quote successful")));
        // Only the last request under the call name is returned, so earlier submissions in the
        // same run don't affect the result.
        List<JSONObject> received = server.received(call);
        return received.get(received.size() - 1);
    }

    private static void missing(Activity screen, int button, String message) {
        click(screen, button);
        // The fibre quoter uses a different title for its validation dialog than the gas screens
        // do.
        AlertDialog dialog = waitForDialog(screen instanceof FibreQuoterViewController ? "All Fields Required" : "Missing Field");
        assertEquals(message, dialogMessage(dialog));
        // The dialog is dismissed so that it does not remain open over the screen for the next
        // step.
        dialog.dismiss();
    }

    /**
     * Every Gas Guard field is filled except the stop-button count, and buttonAndLabel Yes makes
     * that count required.
     */
    private static void fillGasGuard(Activity screen) {
        pick(screen, R.id.applicationButton, "Commercial Kitchen");
        pick(screen, R.id.gasTypeButton, "Natural Gas");
        type(screen, R.id.maximumGasPressureTextField, "5");
        pick(screen, R.id.maxGasPressureButton, "kPa");
        type(screen, R.id.normalGasPressureTextField, "2.75");
        pick(screen, R.id.normalGasPressureButton, "kPa");
        type(screen, R.id.gasFlowTextField, "450");
        pick(screen, R.id.gasFlowButton, "MJ/h");
        pick(screen, R.id.pipeDiameterButton, "DN32 (1 1/4 in)");
        pick(screen, R.id.powerSupplyButton, "240V AC");
        pick(screen, R.id.fireServiceButton, "24V DC");
        pick(screen, R.id.valvePositionButton, "Yes");
        pick(screen, R.id.supplyTypeButton, "Medium Pressure (7 - 210 kPa)");
        pick(screen, R.id.buttonAndLabelButton, "Yes");
        // Gas leak is No, so the detector count typed below is not required.
        pick(screen, R.id.gasLeakButton, "No");
        type(screen, R.id.gasLeakDetectorsTextField, "4");
        // The gas checks count goes into the view with the gasChecksLabel id.
        type(screen, R.id.gasChecksLabel, "1");
    }

    @Test
    public void fibreQuoterPricesTheChosenCableOrSaysWhyNot() {
        FibreQuoterViewController screen = start(FibreQuoterViewController.class);
        pick(screen, R.id.cableButton, "TBI - Tight Buffered Indoor");
        pick(screen, R.id.aConnectorButton, "ST");
        pick(screen, R.id.bConnectorButton, "SC");
        pick(screen, R.id.fibreButton, "OS2 - Singlemode 9/125");
        pick(screen, R.id.coresButton, "12");
        pick(screen, R.id.oversleeveEndsButton, "2");
        pick(screen, R.id.pullingEndsButton, "1");
        type(screen, R.id.lengthTextField, "50");
        // The first attempt pairs ST connectors with OS2 fibre, which the server refuses and
        // explains.
        click(screen, R.id.getPriceButton);
        AlertDialog refused = waitForDialog("Something went wrong");
        assertEquals("ST connectors don't suit OS2 fibre", dialogMessage(refused));
        refused.dismiss();

        // Choosing again replaces the earlier A-connector choice, as its label shows.
        pick(screen, R.id.aConnectorButton, "LC");
        assertEquals("LC", text(screen, R.id.connectorALabel));
        // 150 + 198 + 44 + 45 = 437, the cable run, terminations, oversleeve ends and pulling ends
        // in the order of the comment below.
        click(screen, R.id.getPriceButton);
        // 50 m x (1.20 + 12 x 0.15) x 1.00 + 12 x (8.50 + 8.00) + 2 x 22.00 + 1 x 45.00
        assertEquals("The price for your selected fibre cable is $437.00 AUD", dialogMessage(waitForDialog("Request successful")));
    }

    @Test
    public void applianceRegulatorQuoteIsSubmittedAndKept() throws Exception {
        signIn("jack.morrison@southerncrossplumbing.example", "Plumber1");
        GasRegulatorApplianceViewController screen = start(GasRegulatorApplianceViewController.class);
        pick(screen, R.id.gasTypeButton, "Natural Gas");
        // Each pressure has its own unit picker, so the normal inlet goes in mbar while the others
        // use kPa.
        type(screen, R.id.maximumInletPressureTextField, "7");
        pick(screen, R.id.maxInletPressureButton, "kPa");
        type(screen, R.id.normalInletPressureTextField, "30");
        pick(screen, R.id.normalInletPressureButton, "mbar");
        type(screen, R.id.outletPressureTextField, "1.13");
        pick(screen, R.id.outletPressureButton, "kPa");
        type(screen, R.id.capacityTextField, "200");
        pick(screen, R.id.capacityButton, "MJ/h");
        type(screen, R.id.numberRequiredTextField, "2");

        JSONObject request = submit(screen, "Appliance", "createApplianceRfqGasTypeCode");
        assertEquals("Natural Gas", request.getString("gasTypeCode"));
        assertEquals("30 mbar", request.getString("normalInletPressureAmount") + " " + request.getString("normalInletPressureUnit"));
        assertEquals("200 MJ/h", request.getString("capacityAmount") + " " + request.getString("capacityFlowRate"));
        // This screen has no pipe size field, so the request sends an empty string.
        assertEquals("", request.getString("pipeSize"));
        // The newest stored order is this quote, kept under the signed-in account's customer
        // number with status 1.
        JSONArray orders = server.data().object("orders").getJSONArray("orders");
        JSONObject quote = orders.getJSONObject(orders.length() - 1);
        assertEquals("100234 quote 1 Gate code 4410", quote.getString("cacc") + " " + quote.getString("kind") + " "
                + quote.getString("status") + " " + quote.getJSONObject("header").getString("note"));
        // The number required becomes the ordered quantity of the first item line.
        assertEquals("2", quote.getJSONArray("itms").getJSONObject(0).getString("qtyOrdered"));
    }

    @Test
    public void gasGuardQuoteSendsEachChoiceUnderItsOwnName() throws Exception {
        signIn("tom.kelly@harboursidegas.example", "Gasfit88");
        GasRegulatorsGasGuardViewController screen = start(GasRegulatorsGasGuardViewController.class);
        fillGasGuard(screen);
        // The stop-button count becomes required because buttonAndLabel is Yes.
        type(screen, R.id.stopButtonsRequiredTextField, "2");

        JSONObject request = submit(screen, "GasGuard", "createGasGuardRfq");
        assertEquals("24V DC", request.getString("fireServiceVoltage"));
        assertEquals("Yes", request.getString("voltageFreeValvePosition"));
        assertEquals("Medium Pressure (7 - 210 kPa)", request.getString("gasGuardGasCheckSupplyStage"));
        // The 0 is the leak detector count, sent as zero despite the typed 4 because gas leak is
        // No; 2 is the stop-button count and 1 the gas checks count.
        assertEquals("0 2 1", request.getString("gasLeakDetectorsRequired") + " " + request.getString("emergencyStopButtonsRequired")
                + " " + request.getString("gasGuardGasChecksRequired"));
    }

    @Test
    public void lpgFirstStageQuoteIsRefusedSignedOutAndTakenSignedIn() throws Exception {
        // This quoter starts signed out.
        GasRegulatorsLpgFirstStageViewController screen = start(GasRegulatorsLpgFirstStageViewController.class);
        pick(screen, R.id.tankCylinderButton, "190kg Tank");
        pick(screen, R.id.regulatorTypeButton, "Automatic Changeover");
        pick(screen, R.id.outletButton, "140 kPa");
        type(screen, R.id.capacityTextField, "150");
        pick(screen, R.id.capacityUnitButton, "MJ/h");
        click(screen, R.id.nextButton);
        RequestQuoteViewController quote = start(RequestQuoteViewController.class, nextScreen(screen));
        click(quote, R.id.submitRequestButton);
        AlertDialog refused = waitForDialog("Something went wrong");
        // Validation passes, and Request Quote itself refuses because no one is signed in.
        assertEquals("Please sign in to request a quote", dialogMessage(refused));
        refused.dismiss();

        signIn("tom.kelly@harboursidegas.example", "Gasfit88");
        // After signing in, the same Request Quote screen submits again without being reopened.
        click(quote, R.id.submitRequestButton);
        waitForDialog("Quote successful");
        List<JSONObject> received = server.received("createLpgFirstStageRfq");
        JSONObject request = received.get(received.size() - 1);
        // This call names the unit field flowRate, while the appliance call uses capacityFlowRate.
        assertEquals("150 MJ/h", request.getString("capacityAmount") + " " + request.getString("flowRate"));
        assertEquals("190kg Tank", request.getString("tankCylinder"));
    }

    @Test
    public void lpgSecondStageQuoteIsSubmitted() throws Exception {
        signIn("tom.kelly@harboursidegas.example", "Gasfit88");
        GasRegulatorsLpgSecondStageViewController screen = start(GasRegulatorsLpgSecondStageViewController.class);
        pick(screen, R.id.regulatorTypeButton, "Second Stage with Over-Pressure Shut-Off");
        pick(screen, R.id.gasTypeButton, "LPG");
        type(screen, R.id.maximumInletPressureTextField, "140");
        pick(screen, R.id.maxInletPressureButton, "kPa");
        type(screen, R.id.normalInletPressureTextField, "70");
        pick(screen, R.id.normalInletPressureButton, "kPa");
        type(screen, R.id.outletPressureTextField, "2.75");
        pick(screen, R.id.outletPressureButton, "kPa");
        type(screen, R.id.capacityTextField, "300");
        pick(screen, R.id.capacityButton, "MJ/h");
        pick(screen, R.id.pipeSizeButton, "DN25 (1 in)");
        type(screen, R.id.numberRequiredTextField, "1");

        // The picked regulator type, gas type and pipe size reach the request unchanged.
        JSONObject request = submit(screen, "SecondStage", "createLpgSecondStageRfq");
        assertEquals("Second Stage with Over-Pressure Shut-Off", request.getString("gasRegType"));
        assertEquals("LPG", request.getString("gasTypeCode"));
        assertEquals("DN25 (1 in)", request.getString("pipeSize"));
    }

    @Test
    public void eachQuoterNamesTheFirstMissingField() {
        // The fibre quoter gives one message for any gap, while the gas screens name their first
        // required field.
        missing(start(FibreQuoterViewController.class), R.id.getPriceButton, "Please fill in all of the available fields");
        missing(start(GasRegulatorApplianceViewController.class), R.id.nextButton, "Please select your Gas Type");
        missing(start(GasRegulatorsGasGuardViewController.class), R.id.nextButton, "Please select your Application");
        missing(start(GasRegulatorsLpgFirstStageViewController.class), R.id.nextButton, "Please select your Tank or Cylinder");
        GasRegulatorsLpgSecondStageViewController second = start(GasRegulatorsLpgSecondStageViewController.class);
        missing(second, R.id.nextButton, "Please select your Regulator");
        // Failed validation starts no next screen.
        assertNull(nextScreen(second));
    }

    @Test
    public void gasGuardCountsAreNeededOnlyWhenWanted() {
        GasRegulatorsGasGuardViewController screen = start(GasRegulatorsGasGuardViewController.class);
        fillGasGuard(screen);
        // Buttons and labels is Yes and the stop-button count is blank, so that count is reported
        // first.
        missing(screen, R.id.nextButton, "Please enter how many Emergency Stop Buttons you require");
        pick(screen, R.id.buttonAndLabelButton, "No");
        pick(screen, R.id.gasLeakButton, "Yes");
        // Switching gas leak to Yes with an empty detector count moves the failure to detectors.
        type(screen, R.id.gasLeakDetectorsTextField, "");
        missing(screen, R.id.nextButton, "Please enter how many Gas Leak Detectors you require");
        type(screen, R.id.gasLeakDetectorsTextField, "3");
        // A single space still counts as missing.
        type(screen, R.id.gasChecksLabel, " ");
        missing(screen, R.id.nextButton, "Please enter how many Gas Guard or Gas Checks you require");
        type(screen, R.id.gasChecksLabel, "2");
        click(screen, R.id.nextButton);
        // With each required count present, Next goes through as a GasGuard quote.
        assertEquals("GasGuard", nextScreen(screen).getStringExtra("gasQuoteType"));
    }

    @Test
    public void aPickerStillLoadingClosesItsDialogWithTheScreen() {
        // setup takes the screen through create, start and resume, so the destroy below ends a
        // fully running screen.
        ActivityController<GasRegulatorsLpgFirstStageViewController> screen =
                Robolectric.buildActivity(GasRegulatorsLpgFirstStageViewController.class).setup();
        click(screen.get(), R.id.outletButton);
        // The newest dialog is the picker's loading dialog, shown while its options are fetched.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Pausing, stopping and destroying before the options arrive must dismiss that dialog
        // along with the screen.
        screen.pause().stop().destroy();
        assertFalse(loading.isShowing());
    }
}
