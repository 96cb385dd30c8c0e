/*
 * Exercises booking end to end under Robolectric with a fresh logged-in account before every test:
 * route and estimate from map picks, place search, typed and hourly drop-offs, via points, date
 * and time checks, fares and currency, extras and return trips, payment choices, a refused
 * booking, straight-line fallbacks and DirectionsJSONParser. Screens are chained through
 * BookingFlow, and results are read from views, the default preferences and static Constants
 * fields such as MILES, which several tests zero and then wait on so they see only the next route.
 */
package com.elnezo.passenger;

import static com.elnezo.passenger.BookingFlow.bookingFinal;
import static com.elnezo.passenger.BookingFlow.choose;
import static com.elnezo.passenger.BookingFlow.jobs;
import static com.elnezo.passenger.BookingFlow.pick;
import static com.elnezo.passenger.BookingFlow.selectLocation;
import static com.elnezo.passenger.BookingFlow.tapRow;
import static com.elnezo.passenger.BookingFlow.text;
import static com.elnezo.passenger.BookingFlow.toSelectVehicle;
import static com.elnezo.passenger.BookingFlow.vehicles;
import static com.elnezo.passenger.TestSupport.type;
import static com.elnezo.passenger.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import directions.DirectionsJSONParser;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Runs before every test and also resets the Constants fields the route checks wait on.
     */
    @Before
    public void logIn() {
        BookingFlow.logIn();
    }

    @Test
    public void pickupAndDropOffFromTheMapPickerDrawTheRouteAndStoreTheEstimate() {
        // Row 0 of the pickup picker and row 0 of rvOthers give known addresses; once the route
        // arrives, MILES, the estimate, its duration part and the pickup's latitude under
        // LATSTARTt are all expected in place.
        SelectLocation screen = selectLocation();
        pick(screen, R.id.booking_select_picup, 0);
        assertEquals("Longford, Hounslow, TW6 1QG, UK", text(screen, R.id.booking_select_picup));
        pick(screen, screen.findViewById(R.id.duration), R.id.rvOthers, 0);
        assertEquals("Euston Road, London, N1 9AL, UK", text(screen, R.id.duration));
        waitFor(() -> Constants.MILES > 0);
        // Heathrow to Kings Cross is 23.9 km, 14.85 miles, half an hour at the stand-in's 48 km/h
        assertEquals(14.85, Constants.MILES, 0);
        // The estimate joins the duration and the miles with " | ".
        assertEquals("30 mins | 14.85 MILES", prefs.getString("estimatedRoutet", ""));
        assertEquals("30 mins", prefs.getString("hours", ""));
        assertEquals(51.47, com.elnezo.passenger.HelperClasses.Util.getDouble(prefs, "LATSTARTt", 0), 1e-9);
    }

    @Test
    public void theMapPickersHistoryAndCentreGiveAddressesToo() {
        SelectLocation screen = selectLocation();
        // Choosing row 2 first is expected to put that address in the picker's history, so a fresh
        // picker's first rvHistory row returns it.
        pick(screen, R.id.booking_select_picup, 2);
        // The latitude and longitude extras centre the new picker; after idling, btnMapCentre is
        // expected to return a place id for that centre.
        Intent open = new Intent(app, FullScreenMapActivity.class).putExtra("latitude", 51.53).putExtra("longitude", -0.124);
        FullScreenMapActivity map = Robolectric.buildActivity(FullScreenMapActivity.class, open).setup().get();
        tapRow(map, R.id.rvHistory, 0);
        waitFor(map::isFinishing);
        assertEquals("Bassingbourn Road, Stansted, CM24 1QW, UK", shadowOf(map).getResultIntent().getStringExtra("addressLine"));

        map = Robolectric.buildActivity(FullScreenMapActivity.class, open).setup().get();
        shadowOf(map.getMainLooper()).idle();
        map.findViewById(R.id.btnMapCentre).performClick();
        waitFor(map::isFinishing);
        assertEquals("stand-in-kings-cross", shadowOf(map).getResultIntent().getStringExtra("placeId"));
    }

    @Test
    public void placeSearchListsPredictionsAddsThePostcodeAndReturnsThePlace() {
        PlacesListActivity search = Robolectric.buildActivity(PlacesListActivity.class).setup().get();
        AutoCompleteTextView field = search.findViewById(R.id.search_place);
        waitFor(() -> field.getAdapter() != null);
        field.requestFocus();
        // The one-element array lets the filter listener's lambda set a flag that the wait
        // condition reads; a query with no match must leave the adapter empty.
        boolean[] filtered = {false};
        ((android.widget.Filterable) field.getAdapter()).getFilter().filter("Zzyzx", count -> filtered[0] = true);
        waitFor(() -> filtered[0]);
        assertEquals(0, field.getAdapter().getCount());
        // The field has focus from requestFocus above, so setText filters as typing would.
        field.setText("Heathrow");
        waitFor(() -> field.getAdapter().getCount() > 0);
        String heathrow = "Heathrow Airport, Longford, Hounslow, TW6 1QG, UK";
        assertEquals(heathrow, ((com.elnezo.passenger.data.PlaceData) field.getAdapter().getItem(0)).getPlaceText());
        // Showing the drop-down, selecting row 0 and performCompletion mimic a tap on the
        // suggestion, with the looper idled in between so the popup's posted work runs.
        field.showDropDown();
        shadowOf(search.getMainLooper()).idle();
        field.setListSelection(0);
        shadowOf(search.getMainLooper()).idle();
        field.performCompletion();
        assertEquals(heathrow, text(search, R.id.search_place));
        // Done returns the address and place id at once, while the details answer arrives later
        // and rewrites the field.
        search.findViewById(R.id.txtDone).performClick();
        Intent result = shadowOf(search).getResultIntent();
        assertEquals(heathrow, result.getStringExtra("address"));
        assertEquals("stand-in-heathrow", result.getStringExtra("placeid"));
        waitFor(() -> !text(search, R.id.search_place).equals(heathrow)); // the details answer, the postcode kept once
        String details = text(search, R.id.search_place);
        assertTrue(details.startsWith("Heathrow Airport, Longford, Hounslow, TW6 1QG,"));
        // Equal first and last indexes mean the postcode appears exactly once in the rewritten
        // text.
        assertEquals(details.indexOf("TW6 1QG"), details.lastIndexOf("TW6 1QG"));

        // The map picker's search box starts PlacesListActivity for a result; feeding the search's
        // result back makes the map finish with that address and the place's latitude 51.47.
        FullScreenMapActivity map = Robolectric.buildActivity(FullScreenMapActivity.class).setup().get();
        map.findViewById(R.id.txtSearch).performClick();
        ShadowActivity.IntentForResult request = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(PlacesListActivity.class.getName(), request.intent.getComponent().getClassName());
        shadowOf(map).receiveResult(request.intent, Activity.RESULT_OK, result);
        waitFor(map::isFinishing);
        assertEquals(result.getStringExtra("address"), shadowOf(map).getResultIntent().getStringExtra("addressLine"));
        assertEquals(51.47, shadowOf(map).getResultIntent().getDoubleExtra("latitude", 0), 1e-9);
    }

    @Test
    public void placeSearchShowsPredictionsOnlyOncePublishedAndTakesOneWithoutAComma() throws Exception {
        PlacesListActivity search = Robolectric.buildActivity(PlacesListActivity.class).setup().get();
        AutoCompleteTextView field = search.findViewById(R.id.search_place);
        waitFor(() -> field.getAdapter() != null);
        android.widget.Filter filter = ((android.widget.Filterable) field.getAdapter()).getFilter();
        boolean[] filtered = {false};
        filter.filter("Zzyzx", count -> filtered[0] = true);
        waitFor(() -> filtered[0]);
        // on a device performFiltering runs on a worker thread (here the filter runs at once): the rows
        // the drop-down shows change only when the answer is published on the UI thread
        java.lang.reflect.Method perform = filter.getClass().getDeclaredMethod("performFiltering", CharSequence.class);
        // performFiltering is protected in Filter, hence getDeclaredMethod on the concrete class
        // and setAccessible; running it without publishing must leave the count at 0.
        perform.setAccessible(true);
        perform.invoke(filter, "Heathrow");
        assertEquals(0, field.getAdapter().getCount());
        filter.filter("Heathrow");
        waitFor(() -> field.getAdapter().getCount() > 0);

        field.showDropDown();
        shadowOf(search.getMainLooper()).idle();
        // The popup must be open before the details call, so its closing is the effect observed.
        assertTrue(field.isPopupShowing());
        // a chosen suggestion without a comma: the details answer closes the list
        search.placeid = "stand-in-heathrow";
        // placeid is set first, as choosing a suggestion would, then getFormattedAddress runs with
        // text that has no comma.
        search.getFormattedAddress("Heathrow Airport");
        waitFor(() -> !field.isPopupShowing());
    }

    @Test
    public void aTypedDropOffAndAnHourlyHireNeedNoMap() {
        SelectLocation screen = selectLocation();
        pick(screen, R.id.booking_select_picup, 0);
        // edit_drop switches the drop-off to typing, which clears Constants.isMapdropoff.
        screen.findViewById(R.id.edit_drop).performClick();
        assertFalse(Constants.isMapdropoff);
        type(screen, R.id.duration, "10 Downing Street, London");
        while (shadowOf(screen).getNextStartedActivity() != null) ;
        screen.findViewById(R.id.duration).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());

        ((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(1).select();
        // Tab 1 is the hourly hire, which turns IS_DURATION on and shows a three-hour default.
        assertTrue(Constants.IS_DURATION);
        assertEquals("3 Hours (60 Km)", text(screen, R.id.duration));
        screen.findViewById(R.id.duration).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.duration_spinner)).setSelection(5);
        // Spinner position 5 is expected to give 8 hours; the looper is idled so the selection
        // callback runs before Done.
        shadowOf(screen.getMainLooper()).idle();
        dialog.findViewById(R.id.duration_done).performClick();
        assertEquals("8 Hours (160Km)", text(screen, R.id.duration));
        screen.findViewById(R.id.duration).performClick(); // reopened, then cancelled
        shadowOf(screen.getMainLooper()).idle();
        // Cancelling the reopened dialog must keep the 8-hour choice, which Continue then stores
        // as dropofft "8".
        ShadowDialog.getLatestDialog().cancel();
        screen.findViewById(R.id.continue_booking_one).performClick();
        assertEquals("8", prefs.getString("dropofft", ""));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelectVehicle.class.getName(), next.getComponent().getClassName());
        // the return leg of a hire keeps its pickup and hours
        shadowOf(screen).receiveResult(next, Activity.RESULT_OK, null);
        assertEquals("Longford, Hounslow, TW6 1QG, UK", text(screen, R.id.booking_select_picup));
        assertEquals("8 Hours (160Km)", text(screen, R.id.duration));

        ((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(0).select();
        ((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(1).select();
        // Leaving the hourly tab and coming back is expected to reset the hours, so dropofft is
        // back to "3".
        screen.findViewById(R.id.continue_booking_one).performClick();
        assertEquals("3", prefs.getString("dropofft", ""));
    }

    // pickup and drop-off picked and their route drawn, then three via rows added, none picked yet
    private SelectLocation withTheRouteAndThreeViaRows() {
        SelectLocation screen = selectLocation();
        pick(screen, R.id.booking_select_picup, 0);
        pick(screen, R.id.duration, 1);
        waitFor(() -> Constants.MILES > 0);
        for (int i = 0; i < 3; i++) {
            // After the third click the add button is expected to be GONE.
            screen.findViewById(R.id.imgAddAddress).performClick();
        }
        return screen;
    }

    @Test
    public void viaPointsReshapeTheRoute() {
        SelectLocation screen = withTheRouteAndThreeViaRows();
        // Keeps the two-point distance to compare with after the via is added and removed.
        double direct = Constants.MILES;
        assertEquals(View.GONE, screen.findViewById(R.id.imgAddAddress).getVisibility());
        shadowOf(screen.getMainLooper()).idle();
        RecyclerView vias = screen.findViewById(R.id.rvViaAddress);
        assertEquals(3, vias.getAdapter().getItemCount());
        // each row is numbered: the one shown, and the second as the list binds it
        assertEquals("Via Address 1", ((TextView) vias.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtViaAddress)).getText().toString());
        // Only the first row is laid out, so a second holder is created and bound by hand to check
        // position 1's label.
        RecyclerView.ViewHolder second = vias.getAdapter().createViewHolder(vias, 0);
        vias.getAdapter().bindViewHolder(second, 1);
        assertEquals("Via Address 2", ((TextView) second.itemView.findViewById(R.id.txtViaAddress)).getText().toString());
        // MILES is zeroed before each change so the wait below sees the recalculated route, not
        // the old value.
        Constants.MILES = 0;
        pick(screen, vias.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtViaAddress), R.id.rvOthers, 0);
        waitFor(() -> Constants.MILES > 0);
        // The via must lengthen the route by more than 10 miles; removing it must restore the
        // direct distance within 0.001 and leave two rows.
        assertTrue(Constants.MILES > direct + 10);

        Constants.MILES = 0;
        vias.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgCancel).performClick();
        waitFor(() -> Constants.MILES > 0);
        assertEquals(direct, Constants.MILES, 0.001);
        assertEquals(2, vias.getAdapter().getItemCount());
    }

    @Test
    public void removedViaRowsTakeTheirPointsOutOfTheRoute() {
        SelectLocation screen = withTheRouteAndThreeViaRows();
        double direct = Constants.MILES;
        shadowOf(screen.getMainLooper()).idle();
        RecyclerView vias = screen.findViewById(R.id.rvViaAddress);
        // Row 1 is scrolled to and laid out before its holder is read.
        vias.scrollToPosition(1);
        shadowOf(screen.getMainLooper()).idle();
        Constants.MILES = 0;
        pick(screen, vias.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txtViaAddress), R.id.rvOthers, 0);
        waitFor(() -> Constants.MILES > 0);
        double viaKingsCross = Constants.MILES;
        assertTrue(viaKingsCross > direct + 10);
        // The last request logged under "DIDIDIID" must end with the single picked via, so the two
        // empty rows add no points.
        java.util.List<ShadowLog.LogItem> requests = ShadowLog.getLogsForTag("DIDIDIID");
        assertTrue(requests.get(requests.size() - 1).msg.endsWith("&waypoints=via:51.5308,-0.1238"));

        vias.scrollToPosition(0);
        shadowOf(screen.getMainLooper()).idle();
        Constants.MILES = 0;
        // Cancelling the empty row 0 shows the add button again and keeps the via route; the rows
        // then shift up, so cancelling row 0 once more removes the picked via and restores the
        // direct distance.
        vias.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgCancel).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imgAddAddress).getVisibility());
        waitFor(() -> Constants.MILES > 0);
        assertEquals(viaKingsCross, Constants.MILES, 0.001);
        Constants.MILES = 0;
        vias.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgCancel).performClick();
        waitFor(() -> Constants.MILES > 0);
        assertEquals(direct, Constants.MILES, 0.001);
    }

    @Test
    public void aTimeTooSoonAsksToCallAndALaterOneIsTaken() {
        SelectLocation screen = selectLocation();
        Calendar now = Calendar.getInstance();
        // Accepting the date picker's default and setting the current time asks for a booking now,
        // which is expected to bring up the call message.
        screen.findViewById(R.id.btn_select_date_and_time).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(screen.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(screen.getMainLooper()).idle();
        Dialog call = ShadowDialog.getLatestDialog();
        assertEquals("For Booking less than 30 minute,Please call us", ((TextView) call.findViewById(R.id.dialog_message)).getText().toString());

        screen.findViewById(R.id.btn_select_date_and_time).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // January 15 of next year at 09:05 is accepted and shown as dd-MM-yyyy HH:mm.
        date.updateDate(now.get(Calendar.YEAR) + 1, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(screen.getMainLooper()).idle();
        time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(screen.getMainLooper()).idle();
        assertEquals("15-01-" + (now.get(Calendar.YEAR) + 1) + " 09:05", text(screen, R.id.btn_select_date_and_time));
    }

    @Test
    public void continueWithAnEmptyFieldTurnsItsHintRed() {
        SelectLocation screen = selectLocation();
        while (shadowOf(screen).getNextStartedActivity() != null) ;
        // Intents started earlier are drained first, so the null check proves Continue started
        // nothing; both empty fields get red hints instead.
        screen.findViewById(R.id.continue_booking_one).performClick();
        assertEquals(Color.RED, ((EditText) screen.findViewById(R.id.booking_select_picup)).getHintTextColors().getDefaultColor());
        assertEquals(Color.RED, ((EditText) screen.findViewById(R.id.duration)).getHintTextColors().getDefaultColor());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void selectVehicleListsTheBackendsFaresAndWantsOneChosen() {
        SelectVehicle screen = vehicles(toSelectVehicle(selectLocation()));
        RecyclerView list = screen.findViewById(R.id.vehicle_recycle_view);
        shadowOf(screen.getMainLooper()).idle();
        View saloon = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Saloon", ((TextView) saloon.findViewById(R.id.vehicle_type)).getText().toString());
        // Heathrow to Gatwick: 39.9 km = 24.79 miles; the saloon's 3.50 + 2.00 a mile
        assertEquals("\u00A3 53.09", ((TextView) saloon.findViewById(R.id.vehicle_price)).getText().toString());
        // Continue with nothing chosen only toasts; choosing row 2 sets IMAGE_INDEX to 2 and
        // stores an MPV selection before ExtraInfo opens.
        screen.findViewById(R.id.cont_layout).performClick();
        assertEquals("Please Select One Vehicle", ShadowToast.getTextOfLatestToast());
        assertEquals(ExtraInfo.class.getName(), choose(screen, 2).getComponent().getClassName());
        assertEquals(2, Constants.IMAGE_INDEX);
        assertTrue(prefs.getString("selectedVehiclet", "").contains("MPV"));

        // With the preferences cleared, as after logout, Continue is expected to ask for Login
        // first.
        com.elnezo.passenger.HelperClasses.Util.clearPreferences(prefs);
        screen.findViewById(R.id.cont_layout).performClick();
        assertEquals(Login.class.getName(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void faresComeInTheProfilesCurrency() {
        // "EUR" in the profile turns the saloon's fare into euros with the euro sign.
        prefs.edit().putString("countrycodet", "EUR").commit();
        SelectVehicle screen = vehicles(toSelectVehicle(selectLocation()));
        shadowOf(screen.getMainLooper()).idle();
        View saloon = ((RecyclerView) screen.findViewById(R.id.vehicle_recycle_view)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("\u20ac 62.11", ((TextView) saloon.findViewById(R.id.vehicle_price)).getText().toString());
    }

    @Test
    public void extraInfoKeepsTheExtrasAndAReturnTripIsBookedWithBothLegs() throws Exception {
        SelectLocation screen = selectLocation();
        Intent vehicleIntent = toSelectVehicle(screen);
        SelectVehicle vehicle = vehicles(vehicleIntent);
        Intent extraIntent = choose(vehicle, 0);
        ExtraInfo extra = Robolectric.buildActivity(ExtraInfo.class, extraIntent).setup().get();
        type(extra, R.id.extra_pickup_sign, "Ann R");
        type(extra, R.id.edit_text_flight_no, "BA123");
        type(extra, R.id.Luggage, "2");
        // radioYes asks for a return, stores the extras and finishes ExtraInfo; the results are
        // then passed back by hand through SelectVehicle to SelectLocation.
        extra.findViewById(R.id.radioYes).performClick();
        assertTrue(extra.isFinishing());
        assertEquals("BA123", prefs.getString("flightt", ""));
        assertEquals("Y", prefs.getString("returnYes", ""));
        assertEquals("Ann R", prefs.getString("optionalinfot", ""));
        shadowOf(vehicle).receiveResult(extraIntent, shadowOf(extra).getResultCode(), null);
        assertTrue(vehicle.isFinishing());
        // Gatwick's latitude is read while it is still the drop-off, to check that it becomes the
        // return leg's start.
        double gatwick = com.elnezo.passenger.HelperClasses.Util.getDouble(prefs, "LATENDt", 0);
        shadowOf(screen).receiveResult(vehicleIntent, shadowOf(vehicle).getResultCode(), null);
        // SelectLocation then shows the return header with pickup and drop-off swapped.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linearHeader).getVisibility());
        assertEquals(prefs.getString("dropofft", ""), text(screen, R.id.booking_select_picup));
        assertEquals(prefs.getString("pickupt", ""), text(screen, R.id.duration));
        waitFor(() -> !prefs.getString("hoursReturn", "").isEmpty()); // the return leg's own route
        assertEquals(gatwick, com.elnezo.passenger.HelperClasses.Util.getDouble(prefs, "LATSTARTt", 0), 1e-9);

        // Continue for the return leg fills Constants.bundleReturn, whose pickup is the outbound
        // drop-off.
        screen.findViewById(R.id.continue_booking_one).performClick();
        assertEquals(prefs.getString("dropofft", ""), Constants.bundleReturn.getString("pickupt"));
        Intent returnExtraIntent = choose(vehicles(shadowOf(screen).getNextStartedActivityForResult().intent), 1);
        ExtraInfo returnExtra = Robolectric.buildActivity(ExtraInfo.class, returnExtraIntent).setup().get();
        // The return's ExtraInfo hides the return question; its own luggage replaces the
        // outbound's while the optional info carries over.
        assertEquals(View.GONE, returnExtra.findViewById(R.id.linearReturn).getVisibility());
        type(returnExtra, R.id.Luggage, "3");
        returnExtra.findViewById(R.id.layout_cont).performClick();
        assertEquals("3", Constants.bundleReturn.getString("luggage"));
        assertEquals("Ann R", Constants.bundleReturn.getString("optionalinfot"));

        BookingFinal booking = Robolectric.buildActivity(BookingFinal.class, shadowOf(returnExtra).getNextStartedActivity()).setup().get();
        // BookingFinal shows both legs, each with its own vehicle class.
        assertEquals(View.VISIBLE, booking.findViewById(R.id.linearReturnLayout).getVisibility());
        assertEquals(prefs.getString("pickupt", ""), text(booking, R.id.booking_final_pickup));
        assertEquals(prefs.getString("dropofft", ""), text(booking, R.id.booking_final_pickup_return));
        assertEquals("Saloon", text(booking, R.id.booking_final_vehicle_class));
        assertEquals("Estate", text(booking, R.id.booking_final_vehicle_class_return));
        // the saloon's 53.09 and the estate's 4.00 + 2.30 x 24.79 = 61.02
        assertEquals("\u00a3 114.11", text(booking, R.id.final_fare));

        // Captured before Book so it can be compared with the third stored job.
        String returnPickup = Constants.bundleReturn.getString("pickupt");
        Dialog before = ShadowDialog.getLatestDialog();
        booking.findViewById(R.id.booking_book_btn).performClick();
        thanked(before);
        JSONArray jobs = jobs();
        // Entry 1 is the outbound saloon and entry 2 the estate return from the swapped pickup,
        // paid in cash.
        assertEquals(3, jobs.length());
        assertEquals("Saloon", jobs.getJSONObject(1).getString("vehicle_type"));
        assertEquals(returnPickup, jobs.getJSONObject(2).getString("pickup"));
        assertEquals("Estate", jobs.getJSONObject(2).getString("vehicle_type"));
        assertEquals("cash", jobs.getJSONObject(2).getString("payment_type"));
    }

    /**
     * Holds until a new dialog with a message replaces the one passed in, then checks that it
     * thanks the user for the booking.
     */
    private void thanked(Dialog before) {
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString().startsWith("Thank you for your booking"));
    }

    @Test
    public void extraInfoStoresTheOptionalLinesWithoutTheLastBreak() {
        ExtraInfo extra = Robolectric.buildActivity(ExtraInfo.class).setup().get();
        // The leading spaces are trimmed and the two lines are joined with <br/>.
        type(extra, R.id.extra_pickup_sign, "  Ann R");
        type(extra, R.id.extra_notes, "Gate 4");
        extra.findViewById(R.id.radioNo).performClick();
        assertEquals("Ann R<br/>Gate 4", prefs.getString("optionalinfot", ""));
    }

    @Test
    public void anAddressWithAHashKeepsTheFaresCurrency() {
        prefs.edit().putString("countrycodet", "EUR").commit();
        SelectLocation screen = selectLocation();
        // The result is delivered by hand with a '#' in the address, skipping the picker; the
        // hourly tab then needs no drop-off.
        Intent unit = new Intent().putExtra("latitude", 51.47).putExtra("longitude", -0.4543)
                .putExtra("addressLine", "Unit #4, Longford, Hounslow, TW6 1QG, UK");
        screen.findViewById(R.id.booking_select_picup).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, unit);
        ((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(1).select();
        screen.findViewById(R.id.continue_booking_one).performClick();
        SelectVehicle vehicle = vehicles(shadowOf(screen).getNextStartedActivityForResult().intent);
        shadowOf(vehicle.getMainLooper()).idle();
        View saloon = ((RecyclerView) vehicle.findViewById(R.id.vehicle_recycle_view)).findViewHolderForAdapterPosition(0).itemView;
        // three hours at the saloon's 30.00, in euros
        assertEquals("\u20ac 105.30", ((TextView) saloon.findViewById(R.id.vehicle_price)).getText().toString());
    }

    @Test
    public void payBothOffersPayInCarAndPayNowOpensPayment() throws Exception {
        BookingFinal booking = bookingFinal("payboth");
        booking.findViewById(R.id.booking_book_btn).performClick();
        // "payboth" brings up a choice dialog: "Pay in car" books in cash at 53.09 and clears
        // pickupt, while "paynow" opens PaymentActivity with the fare as a float extra.
        Dialog options = ShadowDialog.getLatestDialog();
        BookingFlow.tapButton(options, "Pay in car");
        thanked(options);
        JSONArray jobs = jobs();
        assertEquals(2, jobs.length());
        assertEquals("Saloon", jobs.getJSONObject(1).getString("vehicle_type"));
        assertEquals("53.09", jobs.getJSONObject(1).getString("fare"));
        assertEquals("cash", jobs.getJSONObject(1).getString("payment_type"));
        assertEquals("", prefs.getString("pickupt", ""));

        booking = bookingFinal("paynow");
        booking.findViewById(R.id.booking_book_btn).performClick();
        Intent payment = shadowOf(booking).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals(53.09f, payment.getFloatExtra("totalPrice", 0), 0.001);
    }

    @Test
    public void aPayLaterBookingTheBackendRefusesSaysWhyAndFreesBook() {
        BookingFinal booking = bookingFinal("paylater");
        prefs.edit().putString("pickupt", "").commit(); // the stand-in refuses a booking without a pickup
        View book = booking.findViewById(R.id.booking_book_btn);
        book.performClick();
        // The progress bar hiding marks the answer's arrival; the reason is toasted and Book is
        // clickable again.
        waitFor(() -> booking.findViewById(R.id.progressBar_booking_final).getVisibility() != View.VISIBLE);
        assertEquals("A booking needs a pickup and a destination", ShadowToast.getTextOfLatestToast());
        assertTrue(book.isClickable());
    }

    @Test
    public void withoutARouteTheEstimateIsTheStraightLine() {
        SelectLocation screen = selectLocation();
        pick(screen, R.id.booking_select_picup, 0);
        // A point in open sea has no route, so only the estimate is written; the test holds until
        // it mentions MILES.
        Intent atSea = new Intent().putExtra("latitude", 50.0).putExtra("longitude", -20.0).putExtra("addressLine", "Atlantic");
        screen.findViewById(R.id.duration).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, atSea);
        waitFor(() -> prefs.getString("estimatedRoutet", "").contains("MILES"));
        // 1,385 km as the crow flies at 11 m/s: 2,099 minutes
        assertEquals("34 Hours 59 MINUTES | 861 MILES", prefs.getString("estimatedRoutet", ""));
        // MILES stays 0 because no route arrived; the 2,099 minutes split as 34 × 60 + 59 in the
        // estimate.
        assertEquals(0.0, Constants.MILES, 0);
    }

    @Test
    public void aFailedRouteDownloadAlsoFallsBackToTheStraightLine() throws Exception {
        SelectLocation screen = selectLocation();
        pick(screen, R.id.booking_select_picup, 0);
        pick(screen, screen.findViewById(R.id.duration), R.id.rvOthers, 0);
        waitFor(() -> Constants.MILES > 0);
        // The default factory is process-wide, so it is saved and restored in finally or every
        // later HTTPS request would fail.
        javax.net.ssl.SSLSocketFactory trusted = javax.net.ssl.HttpsURLConnection.getDefaultSSLSocketFactory();
        javax.net.ssl.SSLContext trustsNoOne = javax.net.ssl.SSLContext.getInstance("TLS");
        trustsNoOne.init(null, new javax.net.ssl.TrustManager[0], null); // so the route download fails
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(trustsNoOne.getSocketFactory());
        try {
            Intent gatwick = new Intent().putExtra("latitude", 51.1537).putExtra("longitude", -0.1821).putExtra("addressLine", "Gatwick");
            screen.findViewById(R.id.duration).performClick();
            shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, gatwick);
            waitFor(() -> prefs.getString("estimatedRoutet", "").contains("MINUTES"));
        } finally {
            javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
        }
        // Heathrow to Gatwick, 40 km as the crow flies
        assertEquals("1 Hours 1 MINUTES | 25 MILES", prefs.getString("estimatedRoutet", ""));
        // Just over 60 minutes at 11 m/s is shown as 61, split into 1 hour and 1 minute, and kept
        // in Constants.MINUTES as "61.0".
        assertEquals("61.0", Constants.MINUTES);
    }

    @Test
    public void withoutTheLocationPermissionTheScreenStillTakesTouches() {
        // With fine location denied, the window must still become touchable and picks must work;
        // the screen is built directly, without Home.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        SelectLocation screen = Robolectric.buildActivity(SelectLocation.class).setup().get();
        waitFor(() -> (screen.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0);
        pick(screen, R.id.booking_select_picup, 0);
        assertEquals("Longford, Hounslow, TW6 1QG, UK", text(screen, R.id.booking_select_picup));
    }

    @Test
    public void at2340TheDefaultBookingTimeIsTomorrowAt0010() {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        long now = System.currentTimeMillis(), day = 24 * 3600000L;
        // Chooses a zone offset within ±12 hours that makes local time 23:40: the target less the
        // UTC time of day, plus a day to stay positive and half a day to centre the modulo. At
        // 10:00 UTC: 85,200,000 − 36,000,000 + 86,400,000 + 43,200,000 = 178,800,000, mod
        // 86,400,000 = 6,000,000, less 43,200,000 = −37,200,000 ms, i.e. UTC−10:20, where it is
        // 23:40.
        long offset = ((23 * 60 + 40) * 60000L - now % day + day + day / 2) % day - day / 2; // it is 23:40 there
        // The default zone affects every later Calendar, so it is restored in finally.
        java.util.TimeZone.setDefault(new java.util.SimpleTimeZone((int) offset, "late"));
        try {
            SelectLocation screen = Robolectric.buildActivity(SelectLocation.class).setup().get();
            Calendar later = Calendar.getInstance();
            later.add(Calendar.MINUTE, 30);
            // Thirty minutes after 23:40 is 00:10 the next day; only the first 13 characters,
            // "dd-MM-yyyy HH", are compared, and Constants.day must already be the next day's
            // date.
            assertEquals(new java.text.SimpleDateFormat("dd-MM-yyyy HH").format(later.getTime()),
                    text(screen, R.id.btn_select_date_and_time).substring(0, 13));
            assertEquals(later.get(Calendar.DAY_OF_MONTH), Constants.day);
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    public void theParserGivesDistanceDurationAndEveryDecodedPoint() throws Exception {
        // two steps: (38.5, -120.2) to (40.7, -120.95), then on to (43.252, -126.453)
        JSONObject answer = new JSONObject("{\"routes\":[{\"legs\":[{\"distance\":{\"text\":\"12.3 km\"},"
                + "\"duration\":{\"text\":\"1 hour 5 mins\"},\"steps\":["
                + "{\"polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC\"}},{\"polyline\":{\"points\":\"_mqNvxq`@\"}}]}]}]}");
        // Only route 0 is read; its list holds distance, duration, then one entry per decoded
        // point, five in all.
        java.util.List<java.util.HashMap<String, String>> path = new DirectionsJSONParser().parse(answer).get(0);
        assertEquals("12.3 km", path.get(0).get("distance"));
        assertEquals("1 hour 5 mins", path.get(1).get("duration"));
        assertEquals(5, path.size());
        assertEquals("38.5", path.get(2).get("lat"));
        assertEquals("-120.95", path.get(3).get("lng"));
        // Each step's polyline is decoded from zero, so the third point holds the second step's
        // offset, 2.552, rather than 43.252.
        assertEquals("2.552", path.get(4).get("lat"));
        // An empty routes array gives an empty list, not an error.
        assertEquals(0, new DirectionsJSONParser().parse(new JSONObject("{\"routes\":[]}")).size());
    }
}
