package com.elnezo.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        TestSupport.waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(home).getString("key", "").isEmpty());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(home).getString("key", "").isEmpty());
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
    }
}
