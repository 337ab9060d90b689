/*
 * Robolectric tests that drive the account screens (sign-in, forgotten and new logins, sign-out,
 * My Account, user details, passwords, cards, users and account applications) and check what each
 * leaves behind: saved preferences, the dialogs shown, the next screen started and the requests
 * the server received. Screens run one after another in the same test, so a sign-in early in a
 * test sets the account that later screens read. The private helpers reach into dialogs: fields
 * collects a dialog's text fields, answer fills them and presses Ok, and press clicks a button and
 * lets the main looper run its listener.
 */
package com.fendavel.legendshoppingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class AccountTest extends ShopTest {

    /**
     * Reads a stored preference, giving an empty string when the key was never written; a value
     * such as "0" for "cacc" was therefore stored, not missing.
     */
    private static String saved(String key) {
        return CustomPreferences.preferences.getString(key, "");
    }

    /** The text fields of a dialog's own view, in order. */
    private static List<EditText> fields(View view, List<EditText> found) {
        // Walks the view tree depth first, so fields come back in layout order and answer's values
        // fill them top to bottom.
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                fields(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** Fills a dialog's text fields with these values and presses its Ok. */
    private static void answer(AlertDialog dialog, String... values) {
        // The decor view holds the whole window, including the dialog's own view; passing more
        // values than there are fields throws IndexOutOfBoundsException.
        List<EditText> fields = fields(dialog.getWindow().getDecorView(), new ArrayList<>());
        for (int i = 0; i < values.length; i++) {
            fields.get(i).setText(values[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Presses a dialog button; its listener runs on the main looper. */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the tasks queued by the click, so the listener's effects, such as finishing a
        // screen, are visible to the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets a label's text directly, without opening the picker list that would normally fill it.
     */
    private static void label(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    @Test
    public void signInStoresTheSessionThePreferredAddressAndTheDetails() {
        // Harbourside lists its preferred address second.
        signIn("tom.kelly@harboursidegas.example", "Gasfit88");

        // The signed-in account number, the name of the preferred address rather than the first
        // one, the prices flag and the user's surname are all written to the preferences.
        assertEquals("100388", saved("cacc"));
        assertEquals("Lidcombe Depot", saved("shippingAddressName"));
        assertEquals("Y", saved("prices"));
        assertEquals("Kelly", saved("lastname"));
    }

    @Test
    public void anOldLoginMustCreateALoginFirst() {
        SignInViewController signIn = start(SignInViewController.class);
        type(signIn, R.id.usernameTextField, "accounts@harboursidegas.example");
        type(signIn, R.id.passwordTextField, "Legacy01");
        click(signIn, R.id.signInButton);

        AlertDialog dialog = waitForDialog("Shop Pass account required");
        // "0" in cacc means the old login left no account signed in.
        assertEquals("0", saved("cacc"));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The dialog's positive button leads on to creating a login for that account.
        assertEquals(AccountSignUpDetailsViewController.class.getName(), nextScreen(signIn).getComponent().getClassName());
    }

    @Test
    public void theAccountNumberSignsInAndItsUserCreatesALogin() {
        AccountSignInViewController accountSignIn = start(AccountSignInViewController.class);
        type(accountSignIn, R.id.usernameTextField, "100388");
        type(accountSignIn, R.id.passwordTextField, "Legacy01");
        click(accountSignIn, R.id.signInButton);
        // Sign-in replies arrive asynchronously, so the test waits until the screen has started
        // its next one before reading the stored customer name.
        waitFor(() -> shadowOf(accountSignIn).peekNextStartedActivity() != null);
        assertEquals("Harbourside Gas Fitting Pty Ltd", saved("customername"));

        // The sign-up screen is started with the Intent the account sign-in launched, so it gets
        // whatever that screen passed on.
        AccountSignUpDetailsViewController signUp = start(AccountSignUpDetailsViewController.class, nextScreen(accountSignIn));
        type(signUp, R.id.usernameTextField, "nina.hart@harboursidegas.example");
        type(signUp, R.id.firstNameTextField, "Nina");
        type(signUp, R.id.lastNameTextField, "Hart");
        type(signUp, R.id.phoneNumberTextField, "0491 570 171");
        type(signUp, R.id.passwordTextField, "Valve2024");
        type(signUp, R.id.confirmPasswordTextField, "Valve2024");
        click(signUp, R.id.createButton);
        waitForDialog("Success");

        signIn("nina.hart@harboursidegas.example", "Valve2024");
        // The new login belongs to the same account number 100388 that signed in with the old
        // credentials.
        assertEquals("100388", saved("cacc"));
    }

    @Test
    public void forgotPasswordMailsTheLoginOfTheAccountOrSaysItIsUnknown() {
        SignInViewController signIn = start(SignInViewController.class);
        click(signIn, R.id.forgotPasswordButton);
        // Account number 100234 is known, so the reply names the e-mail address of its login;
        // 100999 below is unknown.
        answer(waitForDialog("Forgot Password?"), "100234");
        AlertDialog response = waitForDialog("Response");
        assertEquals("We've sent an e-mail to jack.morrison@southerncrossplumbing.example with a link to reset your password.", dialogMessage(response));
        response.dismiss();

        click(signIn, R.id.forgotPasswordButton);
        answer(waitForDialog("Forgot Password?"), "100999");
        assertEquals("We couldn't find a login or account for \"100999\". Please check it, or call us.", dialogMessage(waitForDialog("Response")));
    }

    private static AlertDialog askForALogin(SignInViewController signIn, String email, String postcode) {
        click(signIn, R.id.legendPassButton);
        // The two values go into the dialog's fields in order: e-mail first, then postcode.
        answer(waitForDialog("Don't have a Shop Pass?"), email, postcode);
        // Both the success and the failure replies come under this same title, so callers tell
        // them apart by the message.
        return waitForDialog("Sorry. We cannot find you.");
    }

    @Test
    public void dontHaveALoginChecksTheAccountsEmailAndPostcode() {
        SignInViewController signIn = start(SignInViewController.class);
        AlertDialog reply = askForALogin(signIn, "office@southerncrossplumbing.example", "3072");
        assertEquals("We've e-mailed office@southerncrossplumbing.example a link to set up a login for Southern Cross Plumbing Pty Ltd.", dialogMessage(reply));
        reply.dismiss();

        // The same e-mail with postcode 2000 instead of 3072 does not match the account.
        reply = askForALogin(signIn, "office@southerncrossplumbing.example", "2000");
        assertTrue(dialogMessage(reply).startsWith("We couldn't find an account with the e-mail address office@southerncrossplumbing.example"));
        reply.dismiss();

        // An e-mail that has a login gets the Forgot Password button.
        reply = askForALogin(signIn, "sarah.nguyen@southerncrossplumbing.example", "3072");
        // The neutral button on this reply starts the forgotten-password request for that e-mail
        // address.
        reply.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(dialogMessage(waitForDialog("Response")).contains("sarah.nguyen@southerncrossplumbing.example"));
    }

    @Test
    public void signOutGivesAFreshGuestSessionThatIsNoQuoter() {
        signIn("chloe.bennett@pinnaclefibre.example", "Fibre2025");
        assertTrue(new DatabaseHelper().isQuoterUser());
        String signedInSession = saved("sessionid");

        MyAccountViewController myAccount = start(MyAccountViewController.class);
        click(myAccount, R.id.signOutButton);
        AlertDialog dialog = waitForDialog("Sign Out Successful");

        assertEquals("0", saved("cacc"));
        // Signing out replaces the session id with a new guest session and resets the account to
        // "0", which also ends quoter access.
        assertNotEquals(signedInSession, saved("sessionid"));
        assertFalse(new DatabaseHelper().isQuoterUser());
        // press idles the looper so the Ok listener has finished the screen before isFinishing is
        // checked.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(myAccount.isFinishing());
    }

    @Test
    public void myAccountShowsTheAccountTheUserAndTheDeliveryAddress() {
        signIn("jack.morrison@southerncrossplumbing.example", "Plumber1");
        MyAccountViewController myAccount = start(MyAccountViewController.class);

        // The billing block spells out the region (Victoria) and has no space after "Account
        // Name:", while the delivery block below uses the region code VIC.
        assertEquals("Account Number: 100234\nAccount Name:Southern Cross Plumbing Pty Ltd\n27 Gilbert Road,\nPreston, 3072, Victoria, AU", text(myAccount, R.id.billingTextField));
        assertEquals("Jack Morrison\n0491 570 110\njack.morrison@southerncrossplumbing.example", text(myAccount, R.id.userDetailsTextView));
        assertEquals("Preston Warehouse\n27 Gilbert Road,\nPreston, 3072, VIC, AU", text(myAccount, R.id.deliveryDetailsTextView));
    }

    @Test
    public void editedUserDetailsAreKeptAndShownInMyAccount() throws Exception {
        signIn("chloe.bennett@pinnaclefibre.example", "Fibre2025");
        ManageUserDetailsViewController details = start(ManageUserDetailsViewController.class);
        // Waits until the loaded details fill the form, so the typed values go in after the load
        // rather than before it.
        waitFor(() -> text(details, R.id.firstNameTextField).equals("Chloe"));
        type(details, R.id.lastNameTextView, "Bennett-Ray");
        type(details, R.id.phoneNumberTextField, "0491 570 199");
        click(details, R.id.saveButton);
        waitFor(details::isFinishing);
        assertEquals("Bennett-Ray", server.received("setUserDetails").get(0).getString("lastName"));

        // Opening the details again loads them from the server into what My Account reads.
        ManageUserDetailsViewController again = start(ManageUserDetailsViewController.class);
        waitFor(() -> text(again, R.id.lastNameTextView).equals("Bennett-Ray"));
        MyAccountViewController myAccount = start(MyAccountViewController.class);
        // The user block is name, phone and e-mail on three lines, carrying the edited surname and
        // phone.
        assertEquals("Chloe Bennett-Ray\n0491 570 199\nchloe.bennett@pinnaclefibre.example", text(myAccount, R.id.userDetailsTextView));
    }

    @Test
    public void aChangedPasswordReplacesTheOldOne() {
        signIn("ryan.walsh@pinnaclefibre.example", "Splice42");
        ChangePasswordViewController change = start(ChangePasswordViewController.class);
        type(change, R.id.currentPasswordTextField, "Splice42");
        type(change, R.id.newPasswordTextField, "Fusion77");
        type(change, R.id.confirmNewPasswordTextField, "Fusion77");
        click(change, R.id.saveButton);
        waitForDialog("Success");

        // Signing in with the new password succeeds first; the old one is then refused with the
        // generic invalid-credentials message.
        signIn("ryan.walsh@pinnaclefibre.example", "Fusion77");
        SignInViewController signIn = start(SignInViewController.class);
        type(signIn, R.id.usernameTextField, "ryan.walsh@pinnaclefibre.example");
        type(signIn, R.id.passwordTextField, "Splice42");
        click(signIn, R.id.signInButton);
        assertEquals("Invalid username or password", dialogMessage(waitForDialog("Error")));
    }

    @Test
    public void aNewPasswordMustMatchKeepTheRulesAndFollowTheRightCurrentOne() {
        signIn("chloe.bennett@pinnaclefibre.example", "Fibre2025");
        ChangePasswordViewController change = start(ChangePasswordViewController.class);
        // The current password is wrong (Fibre2024 against Fibre2025), but the match and
        // requirement checks run first and stop the save before any request is sent.
        type(change, R.id.currentPasswordTextField, "Fibre2024");
        type(change, R.id.newPasswordTextField, "Strand31");
        type(change, R.id.confirmNewPasswordTextField, "Strand13");
        click(change, R.id.saveButton);
        waitForDialog("Passwords don't match").dismiss();
        // "strand" has six characters yet no digit and no uppercase letter, so it fails the
        // requirements even though both fields match.
        type(change, R.id.newPasswordTextField, "strand");
        type(change, R.id.confirmNewPasswordTextField, "strand");
        click(change, R.id.saveButton);
        waitForDialog("Password requirements").dismiss();
        assertTrue(server.received("setUserPassword").isEmpty());

        type(change, R.id.newPasswordTextField, "Strand31");
        type(change, R.id.confirmNewPasswordTextField, "Strand31");
        click(change, R.id.saveButton);
        // With both checks passed the request is sent, the wrong current password comes back as
        // this error, and the screen stays open.
        assertEquals("Your current password is incorrect", dialogMessage(waitForDialog("Something went wrong")));
        assertFalse(change.isFinishing());
    }

    private static boolean progressShown() {
        // True while any progress dialog is still showing, that is, while a screen has left its
        // spinner up.
        return ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing());
    }

    @Test
    public void aSignOutThatCantReachTheServerSaysSo() {
        signIn("jack.morrison@southerncrossplumbing.example", "Plumber1");
        MyAccountViewController myAccount = start(MyAccountViewController.class);
        stopServer();
        click(myAccount, R.id.signOutButton);
        // A failed sign-out shows the generic retry message, takes its progress dialog down and
        // leaves account 100234 signed in.
        assertEquals("Please try again.", dialogMessage(waitForDialog("Something went wrong")));
        assertFalse(progressShown());
        assertEquals("100234", saved("cacc"));
    }

    @Test
    public void cardsStayOutOfTheLogAndACardWhoseDeleteFailsStaysListed() {
        signIn("jack.morrison@southerncrossplumbing.example", "Plumber1");
        ManageCreditCardsViewController cards = start(ManageCreditCardsViewController.class);
        ListView list = cards.findViewById(R.id.creditCardsListView);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Loading the cards must write neither the card digits nor the card's id to the log.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("4242") || log.msg.contains("CRD-100001")));

        stopServer();
        // Asks the adapter for row 0's view and clicks its delete button directly, with the server
        // down so the delete fails.
        list.getAdapter().getView(0, null, list).findViewById(R.id.cardDeleteButton).performClick();
        waitForDialog("Something went wrong");
        // A failed delete keeps the card in the adapter.
        assertEquals(1, list.getAdapter().getCount());
    }

    private static ListView usersOnScreen() {
        ManageUsersViewController users = start(ManageUsersViewController.class);
        ListView list = users.findViewById(R.id.usersListView);
        // The adapter may still be null right after start, so the wait checks for null before
        // counting rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void theMainUserSetsWhatUsersMayDoAndDeletesThem() throws Exception {
        signIn("jack.morrison@southerncrossplumbing.example", "Plumber1");
        ListView list = usersOnScreen();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.deleteButton).getVisibility());

        list.getAdapter().getView(1, null, list).findViewById(R.id.allowPricesButton).performClick();
        // One press of the prices button sends exactly one update request.
        waitFor(() -> server.received("updateUserAccoun").size() == 1);
        list.getAdapter().getView(2, null, list).findViewById(R.id.deleteImage).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);

        // A fresh screen reloads from the server, so the deletion and Sarah's prices flag "N" are
        // checked as stored, not as held in the old adapter.
        ListView again = usersOnScreen();
        assertEquals(2, again.getAdapter().getCount());
        JSONObject sarah = (JSONObject) again.getAdapter().getItem(1);
        assertEquals("sarah.nguyen@southerncrossplumbing.example", sarah.getString("username"));
        assertEquals("N", sarah.getString("prices"));

        // Other users see the list without the controls.
        signIn("sarah.nguyen@southerncrossplumbing.example", "Purchase2");
        ListView asSarah = usersOnScreen();
        assertEquals(View.GONE, asSarah.getAdapter().getView(0, null, asSarah).findViewById(R.id.deleteImage).getVisibility());
    }

    @Test
    public void anApplicationGetsTheBusinessNamesFromTheAbnAndAnAddressFromTheAddressScreen() throws Exception {
        ApplyForAccountViewController apply = start(ApplyForAccountViewController.class);
        type(apply, R.id.abnTextField, "82 604 118 379");
        // The ABN lookup fills both the registered account name and the trading name from one
        // reply.
        click(apply, R.id.abnButton);
        waitForDialog("ABN Found").dismiss();
        assertEquals("Coastline Air & Electrical Pty Ltd", text(apply, R.id.accountNameTextField));
        assertEquals("Coastline Air", text(apply, R.id.tradingNameTextField));

        click(apply, R.id.businessAddressButton);
        Intent addressRequest = nextScreen(apply);
        // The address screen runs from the request Intent the application screen started.
        ManageDeliveryAddressViewController address = start(ManageDeliveryAddressViewController.class, addressRequest);
        type(address, R.id.deliveryToNameTextField, "Coastline Air");
        // Country, region and city are labels that pickers normally fill, so label sets them
        // directly.
        label(address, R.id.countryLabel, "AU");
        label(address, R.id.regionLabel, "QLD");
        type(address, R.id.postcodeTextField, "4500");
        label(address, R.id.cityLabel, "Brendale");
        type(address, R.id.streetTextField, "4 Enterprise Drive");
        click(address, R.id.useAddressButton);
        // Results between these separately started activities are not passed on by themselves, so
        // the address screen's result code and Intent are handed to the application screen by
        // hand.
        shadowOf(apply).receiveResult(addressRequest, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
        assertEquals("4 Enterprise Drive,\nBrendale, 4500, QLD, AU", text(apply, R.id.deliveryDetailsTextView));

        type(apply, R.id.firstNameTextField, "Ellie");
        type(apply, R.id.lastNameTextView, "Moss");
        type(apply, R.id.emailTextField, "ellie.moss@coastlineair.example");
        type(apply, R.id.passwordTextField, "Cooling9");
        type(apply, R.id.confirmPasswordTextField, "Cooling9");
        click(apply, R.id.nextButton);
        waitForDialog("Success");
        // The application request sends the address as a JSON string inside its "address" field,
        // so it is parsed again to read the city.
        assertEquals("Brendale", new JSONObject(server.received("applyForAccount").get(0).getString("address")).getString("city"));
    }

    @Test
    public void anApplicationNeedsAKnownAbnMatchingPasswordsAndAnAddress() {
        ApplyForAccountViewController apply = start(ApplyForAccountViewController.class);
        type(apply, R.id.abnTextField, "11 111 111 111");
        click(apply, R.id.abnButton);
        AlertDialog unknown = waitForDialog("Couldn't fetch ABN Info");
        assertEquals("No business is registered under ABN 11 111 111 111", dialogMessage(unknown));
        unknown.dismiss();

        type(apply, R.id.passwordTextField, "Cooling9");
        type(apply, R.id.confirmPasswordTextField, "Cooling8");
        // The checks run in order: the passwords must match before a missing business address is
        // reported.
        click(apply, R.id.nextButton);
        waitForDialog("Passwords don't match").dismiss();

        type(apply, R.id.confirmPasswordTextField, "Cooling9");
        click(apply, R.id.nextButton);
        waitForDialog("Address required");
    }
}
