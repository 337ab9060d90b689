package com.fendavel.legendshoppingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/**
 * Base of the screen tests: the shop server stand-in runs in this JVM with fresh data for each test
 * class, on the port of the app's server_url, and each test starts signed out with an empty cart.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {

    protected static ShopServer server;

    /** The screens that start() opened in this test. */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * Stops the server stand-in. A test that calls it gets from then on the reply that DatabaseHelper
     * gives when the server can't be reached ({"message":"..."}); the next test starts a fresh one.
     */
    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    @Before
    public void signedOutWithEmptyCart() {
        if (server == null) {
            // Fresh data for each test class, on the port of the app's server_url setting.
            server = ShopServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
        }
        CustomPreferences.getInstance();
        CustomPreferences.editor.clear().commit();
        CartHelper.getInstance().clearCart();
    }

    /**
     * Closes the test's screens, as leaving them would: the slider timers of Home and Weekly
     * Specials end with them instead of posting page changes into the next test.
     */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
    }

    /** Runs the main looper until the condition holds (server replies arrive there), at most 10 s. */
    protected static void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for the screen");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for a support AlertDialog with this title to show, and returns it. */
    protected static AlertDialog waitForDialog(String title) {
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog instanceof AlertDialog && dialog.isShowing() && title.equals(dialogTitle((AlertDialog) dialog));
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String dialogTitle(AlertDialog dialog) {
        TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        return title == null ? null : title.getText().toString();
    }

    protected static String dialogMessage(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Starts the screen from a parcelled copy of the intent, as Android hands it between screens. */
    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, parcelled(intent)).setup();
        screens.add(controller);
        return controller.get();
    }

    /** The intent as another screen gets it on a device: written to a parcel and read back. */
    protected static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    /** The screen that the activity started last. */
    protected static Intent nextScreen(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Signs in through the Sign In screen, as a user would. */
    protected static void signIn(String username, String password) {
        SignInViewController signIn = start(SignInViewController.class);
        type(signIn, R.id.usernameTextField, username);
        type(signIn, R.id.passwordTextField, password);
        click(signIn, R.id.signInButton);
        AlertDialog dialog = waitForDialog("Sign In Successful");
        assertEquals("You have successfully been signed in", dialogMessage(dialog));
        dialog.dismiss();
    }
}
