/*
 * Checks what the launcher screen does at start: storing the session the server gives a guest,
 * fetching a signed-in account's preferred delivery address, and moving to Home after its timer.
 * Results are read from CustomPreferences, which ShopTest clears before each test, after waiting
 * on the main looper for server replies.
 */
package com.fendavel.legendshoppingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;

import java.time.Duration;

public class SplashTest extends ShopTest {

    private static String saved(String key) {
        // A missing key reads as "", so isEmpty tells whether the screen has stored it yet.
        return CustomPreferences.preferences.getString(key, "");
    }

    @Test
    public void aFirstStartStoresTheGuestSessionItIsGiven() {
        start(SplashViewController.class);
        waitFor(() -> !saved("sessionid").isEmpty());

        assertEquals("0", saved("cacc"));
        assertFalse(saved("key").isEmpty());
        // The first sign-in call of a fresh start carries no username.
        assertEquals("", server.received("logUserIn").get(0).optString("username"));
    }

    @Test
    public void aSavedAccountGetsItsPreferredDeliveryAddress() {
        signIn("jack.morrison@southerncrossplumbing.example", "Plumber1");
        // Removing the saved address makes the wait prove the launcher fetched it again, rather
        // than finding it left over from sign-in.
        CustomPreferences.editor.remove("shippingAddressName").commit();

        start(SplashViewController.class);
        waitFor(() -> !saved("shippingAddressName").isEmpty());

        assertEquals("Y", saved("shippingAddressPrefered"));
    }

    @Test
    public void theStartReachesHomeAfterThreeSeconds() {
        SplashViewController splash = start(SplashViewController.class);
        // idleFor moves the looper clock forward 3000 ms, so the timer fires without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));

        Intent next = nextScreen(splash);
        assertEquals(HomeViewController.class.getName(), next.getComponent().getClassName());
        // Off the back stack, so back from Home leaves the app.
        assertTrue(splash.isFinishing());
        // Starting Home from the launcher's own intent checks that it opens in the signed-out
        // state.
        HomeViewController home = start(HomeViewController.class, next);
        assertEquals("Sign In", text(home, R.id.signInButtonLabel));
    }
}
