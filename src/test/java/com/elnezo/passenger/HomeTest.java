/*
 * Robolectric tests drive the Home activity through its bottom navigation bar. One checks the five
 * tab titles in order, that a "key" preference gets filled in after start-up, and that coarse
 * location permission is requested. The other checks that a tab needing sign-in falls back to the
 * home tab when its dialog is cancelled, and opens once a login succeeds.
 */
package com.elnezo.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Test
    public void homeShowsItsFiveTabsAndStoresTheBackendsKey() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        Menu tabs = ((BottomNavigationView) home.findViewById(R.id.bottomBar)).getMenu();
        String[] titles = {"Home", "Rides", "Payment", "Profile", "Support"};
        assertEquals(titles.length, tabs.size());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getItem(i).getTitle().toString());
        }
        // The key is stored asynchronously, so the test polls the default preferences until the
        // value is non-empty before asserting on it.
        TestSupport.waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(home).getString("key", "").isEmpty());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(home).getString("key", "").isEmpty());
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void aDismissedSignInGoesBackToHomeAndASignInOpensTheTabAskedFor() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        BottomNavigationView bar = home.findViewById(R.id.bottomBar);
        bar.setSelectedItemId(R.id.tab_payment);
        // Choosing the payment tab while signed out shows a dialog; cancelling it and draining the
        // main looper must put the selection back on the home tab.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(home.getMainLooper()).idle();
        assertEquals(R.id.tab_home_check, bar.getSelectedItemId());

        bar.setSelectedItemId(R.id.tab_profile);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(home.getMainLooper()).idle();
        Intent login = shadowOf(home).getNextStartedActivityForResult().intent;
        // The user is marked logged in before RESULT_OK is delivered for the started login intent;
        // the test then expects the profile tab selected and a ProfileFragment in the content
        // container.
        TestSupport.loggedIn();
        shadowOf(home).receiveResult(login, Activity.RESULT_OK, null);
        shadowOf(home.getMainLooper()).idle();
        assertEquals(R.id.tab_profile, bar.getSelectedItemId());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.contentContainer) instanceof ProfileFragment);
    }
}
