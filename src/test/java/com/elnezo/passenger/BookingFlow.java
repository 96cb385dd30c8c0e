/*
 * Shared helpers that walk the booking screens in order: logIn prepares an account and the static
 * Constants, selectLocation opens SelectLocation from Home with a simulated fix, pick hands a
 * FullScreenMapActivity choice back, and toSelectVehicle, choose and bookingFinal chain the later
 * screens. Each helper builds the next activity from the intent the previous one started. State
 * travels through the default preferences and the static Constants fields, which is why logIn sets
 * those first.
 */
package com.elnezo.passenger;

import static com.elnezo.passenger.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * A booking as a logged-in user makes it, screen by screen, from Home's Book button.
 */
public class BookingFlow {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    // a new account, logged in, in a fresh process (Location tab, map pickers), with Home's Google key
    static void logIn() {
        // Starts from a known state: no hourly hire, map pickers for both ends and no distance
        // yet; later helpers wait for MILES to turn positive, so it must begin at 0.
        Constants.IS_DURATION = false;
        Constants.isMapPickup = true;
        Constants.isMapdropoff = true;
        Constants.MILES = 0;
        TestSupport.loggedIn();
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // Home is built only for its effect on the "key" preference; the activity itself is
        // dropped.
        Robolectric.buildActivity(Home.class).setup();
        waitFor(() -> !prefs().getString("key", "").isEmpty());
    }

    static void tapButton(Dialog dialog, String text) {
        tapButton(dialog.getWindow().getDecorView(), text);
    }

    static void tapButton(Activity activity, String text) {
        tapButton(activity.getWindow().getDecorView(), text);
    }

    /**
     * Searches every touchable view in the window for a Button whose text matches ignoring case,
     * clicks only the first match, and fails the test with an AssertionError when none does.
     */
    private static void tapButton(View screen, String text) {
        for (View view : screen.getTouchables()) {
            if (view instanceof Button && ((Button) view).getText().toString().equalsIgnoreCase(text)) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    // Home's Book button opens SelectLocation; a location fix, as a device gives it, makes its map ready
    static SelectLocation selectLocation() {
        HomeFragment fragment = new HomeFragment();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // commitNow attaches the fragment synchronously, so its view exists before the Book button
        // is clicked.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, fragment).commitNow();
        fragment.getView().findViewById(R.id.home_book_btn).performClick();
        SelectLocation screen = Robolectric.buildActivity(SelectLocation.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5074);
        fix.setLongitude(-0.1278);
        fix.setTime(System.currentTimeMillis());
        // The fix goes through the LocationManager shadow as a device update would; the helper
        // then holds until FLAG_NOT_TOUCHABLE is cleared from the window.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        waitFor(() -> (screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0);
        return screen;
    }

    static void tapRow(Activity activity, int list, int row) {
        RecyclerView rows = activity.findViewById(list);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the row
        // is scrolled to and the looper idled first.
        rows.scrollToPosition(row);
        shadowOf(activity.getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // taps the view, picks a list entry in FullScreenMapActivity and hands its result back
    static void pick(SelectLocation screen, View field, int list, int row) {
        field.performClick();
        // The picker is built from the exact request intent, and its result is delivered back with
        // that intent, so the screen gets the request code it used.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        FullScreenMapActivity map = Robolectric.buildActivity(FullScreenMapActivity.class, request.intent).setup().get();
        tapRow(map, list, row);
        waitFor(map::isFinishing);
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(map).getResultIntent());
    }

    static void pick(SelectLocation screen, int field, int row) {
        // The int form looks the field up by id and always chooses from the rvAirports list.
        pick(screen, screen.findViewById(field), R.id.rvAirports, row);
    }

    // Heathrow to Gatwick, then Continue
    static Intent toSelectVehicle(SelectLocation screen) {
        pick(screen, R.id.booking_select_picup, 0);
        pick(screen, R.id.duration, 1);
        // Continue is pressed only after the route between the two picks has set MILES.
        waitFor(() -> Constants.MILES > 0);
        screen.findViewById(R.id.continue_booking_one).performClick();
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    static SelectVehicle vehicles(Intent intent) {
        SelectVehicle screen = Robolectric.buildActivity(SelectVehicle.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.vehicle_recycle_view);
        // Holds until the adapter lists four vehicles, the count the fare tests rely on before
        // reading rows.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        return screen;
    }

    // chooses a vehicle and continues to ExtraInfo
    static Intent choose(SelectVehicle screen, int row) {
        tapRow(screen, R.id.vehicle_recycle_view, row);
        screen.findViewById(R.id.cont_layout).performClick();
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    // a single trip through ExtraInfo (no return) to BookingFinal, paid as the office says
    static BookingFinal bookingFinal(String payTime) {
        SelectVehicle vehicle = vehicles(toSelectVehicle(selectLocation()));
        ExtraInfo extra = Robolectric.buildActivity(ExtraInfo.class, choose(vehicle, 0)).setup().get();
        // radioNo declines a return; pay_time is set before BookingFinal is built from ExtraInfo's
        // started intent, so the final screen starts with the requested payment mode.
        extra.findViewById(R.id.radioNo).performClick();
        prefs().edit().putString("pay_time", payTime).commit();
        return Robolectric.buildActivity(BookingFinal.class, shadowOf(extra).getNextStartedActivity()).setup().get();
    }

    static JSONArray jobs() throws Exception {
        // Asks the server for this customer's bookings by the name and mobile stored in the
        // preferences and returns its DATA array.
        return TestSupport.backend("type=customer_mybooking&name=" + prefs().getString("usernamenamet", "")
                + "&mobile_no=" + prefs().getString("MOBILE_NOt", "")).getJSONArray("DATA");
    }
}
