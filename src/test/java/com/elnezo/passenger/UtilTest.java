package com.elnezo.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.elnezo.passenger.HelperClasses.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    /**
     * The application's default preferences, which Util reads and writes in every test below.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void doublesKeepEveryBitAndAMissingKeyGivesTheDefault() {
        // The sum has many significant bits, and a delta of 0 needs every one of them back, so a
        // store that dropped precision would fail this check.
        Util.putDouble(prefs.edit(), "d", -0.1 + 51.4700001).commit();
        assertEquals(-0.1 + 51.4700001, Util.getDouble(prefs, "d", 0), 0);
        // A key that was never written must return the default passed in.
        assertEquals(51.5, Util.getDouble(prefs, "missing", 51.5), 0);
    }

    @Test
    public void clearBookingDataEmptiesTheBookingButNotTheProfile() {
        // Mixes booking keys with a profile key to show that the clear resets only the booking
        // keys.
        prefs.edit().putString("pickupt", "Heathrow Airport").putString("VIA2", "Baker Street").putInt("pos", 3)
                .putString("usernamenamet", "Ann").commit();
        Util.putDouble(prefs.edit(), "LATSTARTt", 51.47).commit();
        Util.clearBookingData(prefs);
        // A default of null proves the key is rewritten as an empty string, not removed.
        assertEquals("", prefs.getString("pickupt", null));
        assertEquals("", prefs.getString("VIA2", null));
        assertEquals(0, prefs.getInt("pos", -1));
        // The stored double must come back as 0.0, not as the default of 1, so it too is
        // overwritten rather than removed.
        assertEquals(0.0, Util.getDouble(prefs, "LATSTARTt", 1), 0);
        assertEquals("Ann", prefs.getString("usernamenamet", ""));
    }

    private void loggedInProfile(String saveLogin) {
        prefs.edit().putString("saveLogin", saveLogin).putString("username", "ann@example.com").putString("password", "pw")
                .putString("usernamenamet", "Ann").putString("customer_id", "7").putString(Constants.CITY, "London")
                .putBoolean("loggedt", true).commit();
    }

    @Test
    public void clearPreferencesKeepsTheLoginOnlyWhenItIsRemembered() {
        // With saveLogin "y", the e-mail and password must survive the clear while the rest of the
        // profile and the logged-in flag are reset.
        loggedInProfile("y");
        Util.clearPreferences(prefs);
        assertEquals("ann@example.com", prefs.getString("username", ""));
        assertEquals("pw", prefs.getString("password", ""));
        assertEquals("", prefs.getString("usernamenamet", null));
        assertEquals("", prefs.getString(Constants.CITY, null));
        assertFalse(prefs.getBoolean("loggedt", true));

        // With "N", the login itself must be cleared as well.
        loggedInProfile("N");
        Util.clearPreferences(prefs);
        assertEquals("", prefs.getString("username", null));
        assertEquals("", prefs.getString("password", null));
        assertEquals("", prefs.getString("customer_id", null));
        assertFalse(prefs.getBoolean("loggedt", true));
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void countryCodeFallsBackToTheLocalesCountryName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // An empty network country makes Util fall back to the display name of the configured
        // en-rGB locale's country; a non-empty value is returned as it is.
        shadowOf(telephony).setNetworkCountryIso("");
        assertEquals("United Kingdom", Util.getCountryCodeValue(activity));
        shadowOf(telephony).setNetworkCountryIso("gb");
        assertEquals("gb", Util.getCountryCodeValue(activity));
    }

    @Test
    public void unreadableDatesGiveZero() {
        // A dashed day-month-year text cannot be parsed and gives 0, while the same day written
        // with a short month name gives a positive time.
        assertEquals(0, Util.convertStringToMilliseconds("16-12-2026"));
        assertTrue(Util.convertStringToMilliseconds("16 Dec 2026") > 0);
    }

    @Test
    public void withoutANetworkTheConnectionCheckSaysSo() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric starts with an active network, so the check must pass before the network is
        // removed.
        assertTrue(Util.checkInternetConnection(context));
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(Util.checkInternetConnection(context));
        // A failed check must also show the internet_connection_unavailable string as a toast.
        assertEquals(context.getString(R.string.internet_connection_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(Constants.isNetworkAvailable(context));
    }
}
