/*
 * Holds the booking in progress as mutable static fields that the booking screens read and write,
 * so all of them see one set of values. The values last as long as the process, and one booking's
 * values remain until a screen overwrites them. Also holds preference keys shared with Login, and
 * a check for a connected network.
 */
package com.elnezo.passenger;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

/**
 * Booking state shared by the screens of one booking, and the keys and names they agree on.
 */
public class Constants {
    // preference keys of the profile's city and postcode
    public static final String CITY = "cityt";
    public static final String POSTCODE = "postcodet";
    // backend request type for the driver's position
    public static final String TRACK_DRIVER = "track_driver";

    public static String EXTRA_WAN_INFO = "";
    public static String FARE = "";
    public static String NUMBER = "";
    public static String OtherRef = "";
    public static String notes = "";
    public static String hours = "";
    public static String MINUTES = "";
    /**
     * A text flag with "no" as its default, not a boolean.
     */
    public static String isWheel = "no";
    // row of the chosen vehicle in BookingFinal's images: saloon, estate, mpv, executive
    public static int IMAGE_INDEX = 0;
    /**
     * These stay 0 until a screen sets them.
     */
    public static int day, month, year;
    public static double MILES = 0.0;
    public static boolean IS_DURATION = false;
    public static boolean isPayment = false;
    // pickup and drop-off come from the map picker while these are true
    public static boolean isMapPickup = true;
    public static boolean isMapdropoff = true;
    public static Bundle bundle = new Bundle();
    // the return leg's booking fields, under the keys a single trip writes to prefs
    public static Bundle bundleReturn = new Bundle();

    /**
     * True when an active network is connected; shows nothing.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null test has to
        // come before isConnected.
        return info != null && info.isConnected();
    }
}
