/*
 * Static helpers that keep no state: they store doubles in SharedPreferences, blank booking or
 * login keys, detect the country, check connectivity, parse date strings and copy required form
 * fields into request parameters. clearBookingData writes its coordinates through putDouble, so
 * read them back with getDouble.
 */
package com.elnezo.passenger.HelperClasses;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.elnezo.passenger.Constants;
import com.elnezo.passenger.R;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {
    /**
     * SharedPreferences has no double type, so the value is stored as its 64-bit pattern in a
     * long; getDouble reverses this exactly.
     */
    public static SharedPreferences.Editor putDouble(final SharedPreferences.Editor edit, final String key, final double value) {
        return edit.putLong(key, Double.doubleToRawLongBits(value));
    }

    /**
     * The default is encoded the same way, so a missing key returns defaultValue unchanged.
     */
    public static double getDouble(final SharedPreferences prefs, final String key, final double defaultValue) {
        return Double.longBitsToDouble(prefs.getLong(key, Double.doubleToLongBits(defaultValue)));
    }

    /**
     * Booking keys are overwritten with empty values rather than removed, so a later getString
     * returns "" instead of the caller's default; commit writes synchronously.
     */
    public static void clearBookingData(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("pickupt", "");
        editor.putString("dropofft", "");

        editor.putString("DATEt", "");
        editor.putString("timet", "");
        putDouble(editor, "LATSTARTt", 0.0);
        putDouble(editor, "LANGSTARTt", 0.0);
        editor.putString("VIA1", "");
        editor.putString("VIA2", "");
        editor.putString("VIA3", "");
        editor.putInt("pos", 0);
        editor.putString("selectedVehiclet", "");
        editor.putString("pickupsignt", "");
        editor.putString("flightt", "");
        editor.putString("optionalinfot", "");
        editor.putString("estimatedRoutet", "");
        editor.putString("asap", "");
        editor.putString("estimatedRoutet", "");
        editor.putString("hours", "");
        editor.putString("notes", "");
        editor.putString("ref", "");


        editor.commit();
    }

    /**
     * Both branches blank the profile keys and set loggedt to false. Only when saveLogin is not
     * "Y" (case ignored, and a missing key counts as not) are the username and password also
     * blanked, so a remembered login survives.
     */
    public static void clearPreferences(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        String storedCheck = preferences.getString("saveLogin", "");
        if (storedCheck.equalsIgnoreCase("Y")) {
            editor.putString("usernamenamet", "");
            editor.putString("MOBILE_NOt", "");
            editor.putString("usermailt", "");
            editor.putString("useradresst", "");
            editor.putString("TITLEt", "");
            editor.putString("countrycodet", "");
            editor.putString("COUNTTRY_prefixt", "");
            editor.putString("customer_id", "");
            editor.putString("pay_time", "");
            editor.putString(Constants.CITY, "");
            editor.putString(Constants.POSTCODE, "");
            editor.putBoolean("loggedt", false);
            editor.putString(Constant.SharedPreferences_PassgengerName, "");
            editor.commit();

        } else {
            editor.putString("username", "");
            editor.putString("password", "");

            editor.putString("usernamenamet", "");
            editor.putString("MOBILE_NOt", "");
            editor.putString("usermailt", "");
            editor.putString("useradresst", "");
            editor.putString("TITLEt", "");
            editor.putString("countrycodet", "");
            editor.putString("COUNTTRY_prefixt", "");
            editor.putString("customer_id", "");
            editor.putString("pay_time", "");
            editor.putString(Constants.CITY, "");
            editor.putString(Constants.POSTCODE, "");
            editor.putBoolean("loggedt", false);
            editor.putString(Constant.SharedPreferences_PassgengerName, "");
            editor.commit();
        }


    }

    public static String getCountryCodeValue(Activity activity) {

        TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        //getNetworkCountryIso
        String countryCodeValue = manager.getNetworkCountryIso();

        // When the network reports no ISO code, the fallback returns the locale's display country
        // name instead, so callers may get either form.
        if (countryCodeValue.length() <= 0) {
            // getLocales exists from API 24; older releases read the single locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                countryCodeValue = activity.getResources().getConfiguration().getLocales().get(0).getDisplayCountry();//API 24
            else
                countryCodeValue = activity.getResources().getConfiguration().locale.getDisplayCountry();
        }

        Log.v("country_code", countryCodeValue);
        return countryCodeValue;
    }

    /**
     * Returns true only for an active network that is both available and connected; every false
     * result also shows a long toast.
     */
    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.
                getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().
                isAvailable() && cm.getActiveNetworkInfo().isConnected())
            return true;
        else
            Toast.makeText(context, R.string.internet_connection_unavailable, Toast.LENGTH_LONG).show();
        return false;
    }


    /**
     * Uses the default locale for month names and the default time zone, giving the start of that
     * day; unparseable text prints a stack trace and yields 0.
     */
    public static long convertStringToMilliseconds(String dateStr) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
        Date date;
        long dateInMillis = 0;
        try {
            date = formatter.parse(dateStr);
            dateInMillis = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateInMillis;
    }

    /**
     * Puts each field's trimmed text under its key. The first empty field is marked as required
     * and false is returned.
     */
    public static boolean putRequired(RequestParams params, EditText[] fields, String[] keys) {
        // Fields are checked in order and each valid one is put at once. With three fields where
        // the second is empty, the first key is already in params, the second is flagged and the
        // third is never read; keys needs at least fields.length entries.
        for (int i = 0; i < fields.length; i++) {
            String value = fields[i].getText().toString().trim();
            if (value.isEmpty()) {
                fields[i].setError("Required");
                return false;
            }
            params.put(keys[i], value);
        }
        return true;
    }
}
