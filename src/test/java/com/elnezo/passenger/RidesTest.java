/*
 * Robolectric tests of the rides tab, the driver-tracking map, the feedback screen and the support
 * tab, all run against the backend over HTTP. Each test starts with a fresh logged-in account and
 * puts jobs on the backend directly with book, which skips the app's booking screens. It then
 * builds Home, switches the bottom bar and waits, with trips or TestSupport.waitFor, for the
 * asynchronous requests to fill the list. Before a click, queued activity starts are drained, so
 * the assertion that follows reads only the intent that click started.
 */
package com.elnezo.passenger;

import static com.elnezo.passenger.BookingFlow.prefs;
import static com.elnezo.passenger.BookingFlow.tapRow;
import static com.elnezo.passenger.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class RidesTest {
    /**
     * Runs before every test, so each test has a new customer in the preferences whose name and
     * mobile number are what book sends with every job.
     */
    @Before
    public void logIn() {
        BookingFlow.logIn();
    }

    // a job on the backend for the logged-in customer, days from today; returns its id
    private String book(int days, String pickup) throws Exception {
        // The date is today shifted by days: -1 gives yesterday and 1 gives tomorrow, sent as
        // dd-MM-yyyy with a fixed time of 10:30.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, days);
        // Name and mobile are read from the preferences the login saved, so the job belongs to the
        // logged-in customer. TestSupport.backend encodes the spaces in the query, and the new id
        // is read from DATA.job_id of the answer.
        return TestSupport.backend("type=customer_makebooking&name=" + prefs().getString("usernamenamet", "")
                + "&mobile_no=" + prefs().getString("MOBILE_NOt", "") + "&pickup=" + pickup
                + "&destination=Paddington Station&job_date=" + new SimpleDateFormat("dd-MM-yyyy").format(date.getTime())
                + "&job_time=10:30&vehicle_type=Estate&fare=41.20").getJSONObject("DATA").getString("job_id");
    }

    /**
     * setup() takes Home through create, start and resume. Idling the main looper after selecting
     * the tab lets the fragment switch run before the caller looks up the tab's views.
     */
    private Home ridesTab() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bottomBar)).setSelectedItemId(R.id.tab_rides);
        shadowOf(home.getMainLooper()).idle();
        return home;
    }

    /**
     * Returns once the list has rows or the empty layout is showing, so it ends however the load
     * turns out. Callers must check which case they got, and a caller expecting several rows must
     * wait for the full count.
     */
    private RecyclerView trips(Home home) {
        RecyclerView list = home.findViewById(R.id.upcoming_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() > 0
                || home.findViewById(R.id.upcoming_noitem_layout).getVisibility() == View.VISIBLE);
        return list;
    }

    @Test
    public void ridesListOnlyTheTripsStillToCome() throws Exception {
        // The past job is booked first, so a list showing only one row proves the date filter and
        // not just booking order.
        book(-1, "Heathrow Airport, Longford, Hounslow");
        book(1, "Euston Road, London, N1 9AL, UK");
        Home home = ridesTab();
        RecyclerView list = trips(home);
        assertEquals(1, list.getAdapter().getItemCount());
        tapRow(home, R.id.upcoming_recycler_view, 0);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Euston Road, London, N1 9AL, UK", ((TextView) row.findViewById(R.id.trip_pickup)).getText().toString());
        assertEquals("Paddington Station", ((TextView) row.findViewById(R.id.trip_destination)).getText().toString());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The expected text is built from the same one-day Calendar shift as book, using the
        // default locale's month name, so the test does not depend on the day it runs.
        assertEquals(new SimpleDateFormat("dd MMM yyyy").format(tomorrow.getTime()) + " , 10:30",
                ((TextView) row.findViewById(R.id.trip_date_time)).getText().toString());
        assertEquals("Estate", ((TextView) row.findViewById(R.id.trip_vehicle)).getText().toString());
        assertEquals("41.20", ((TextView) row.findViewById(R.id.trip_fare)).getText().toString());
    }

    @Test
    public void withNoTripsTheBookButtonOpensSelectLocation() {
        Home home = ridesTab();
        trips(home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.upcoming_noitem_layout).getVisibility());
        while (shadowOf(home).getNextStartedActivity() != null) ;
        home.findViewById(R.id.upcoming_book_btn).performClick();
        assertEquals(SelectLocation.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutANetworkRidesSayToCheckTheConnection() {
        ConnectivityManager connectivity = (ConnectivityManager) BookingFlow.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app must not load, and the dialog it shows during ridesTab's
        // setup is the latest one.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ridesTab();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Check Internet Connection", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
    }

    @Test
    public void aPagePreloadedOutOfSightLoadsWhenShownAndThenShowsTripsBookedSince() throws Exception {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        RidesFragment rides = new RidesFragment();
        // With the hint false, the fragment must not load. The check passes if there is no dialog
        // at all, or if the latest dialog is not the one with the message view.
        rides.setUserVisibleHint(false); // as a pager does for a page next to the shown one
        home.getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, rides).commitNow();
        shadowOf(home.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog == null || dialog.findViewById(R.id.dialog_message) == null);

        // Making the page visible must trigger the first load, which shows the empty layout
        // because nothing is booked yet.
        rides.setUserVisibleHint(true);
        RecyclerView list = trips(home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.upcoming_noitem_layout).getVisibility());
        book(1, "Euston Road, London, N1 9AL, UK");
        // Showing the page again after a booking must fetch again. If only the first showing
        // loaded, the count would stay 0 and waitFor would time out.
        rides.setUserVisibleHint(true);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.upcoming_noitem_layout).getVisibility());
    }

    @Test
    public void trackingTheDriverShowsThemAtThePickupOrSaysWhyNot() throws Exception {
        // Two jobs: the first pickup is expected to resolve to map coordinates, and the second
        // pickup is expected not to.
        book(2, "Euston Road, London, N1 9AL, UK");
        book(3, "Nowhere Lane");
        Home home = ridesTab();
        RecyclerView list = trips(home);
        // trips returns at the first row, so this waits for both jobs before row positions are
        // used.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        tapRow(home, R.id.upcoming_recycler_view, 0);
        while (shadowOf(home).getNextStartedActivity() != null) ;
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.trip_track).performClick();
        // The track request is asynchronous, so this waits until an intent is queued. The map is
        // then built from that same intent, so it receives its extras.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent driver = shadowOf(home).getNextStartedActivity();
        DriverLocationActivity map = Robolectric.buildActivity(DriverLocationActivity.class, driver).setup().get();
        shadowOf(map.getMainLooper()).idle();
        // Kings Cross, whose address is Euston Road, London
        assertEquals(51.5308, map.driver.getPosition().latitude, 1e-9);
        assertEquals(-0.1238, map.driver.getPosition().longitude, 1e-9);

        tapRow(home, R.id.upcoming_recycler_view, 1);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.trip_track).performClick();
        // For a pickup with no coordinates, the app shows a toast and must not start the map,
        // which the peek then confirms.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(shadowOf(home).peekNextStartedActivity() == null);
    }

    private FeedBackActivity feedback(String jobId) {
        // FeedBackActivity reads the job id from the extra named "key".
        Intent intent = new Intent(BookingFlow.app(), FeedBackActivity.class).putExtra("key", jobId);
        return Robolectric.buildActivity(FeedBackActivity.class, intent).setup().get();
    }

    @Test
    public void feedbackKeepsRatingsOfAtLeastOneAndGoesHome() throws Exception {
        FeedBackActivity feedback = feedback(book(-1, "Heathrow Airport, Longford, Hounslow"));
        RatingBar driver = feedback.findViewById(R.id.rbDriverRating);
        // Setting 0 after 4 must leave the bar at 1, so the driver rating can never be sent as
        // zero.
        driver.setRating(4);
        driver.setRating(0);
        assertEquals(1, driver.getRating(), 0);
        ((RatingBar) feedback.findViewById(R.id.rbServiceRating)).setRating(5);
        ((TextView) feedback.findViewById(R.id.etComments)).setText("Very punctual");
        feedback.findViewById(R.id.btnDone).performClick();
        // Done sends the rating, and success must finish the screen and start Home.
        waitFor(feedback::isFinishing);
        assertEquals(Home.class.getName(), shadowOf(feedback).getNextStartedActivity().getComponent().getClassName());

        // A job id the backend does not know makes the rating request fail, so the screen must
        // show the error toast and stay open.
        FeedBackActivity unknown = feedback("999999");
        unknown.findViewById(R.id.btnDone).performClick();
        waitFor(() -> "Error Retriveing Data".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(unknown.isFinishing());
    }

    @Test
    public void supportDialsTheOffice() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bottomBar)).setSelectedItemId(R.id.tab_support);
        shadowOf(home.getMainLooper()).idle();
        while (shadowOf(home).getNextStartedActivity() != null) ;
        home.findViewById(R.id.support_call_uk).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:01632 960111", call.getData().toString());
        home.findViewById(R.id.support_call_us).performClick();
        assertEquals("tel:+1 (555)0100123", shadowOf(home).getNextStartedActivity().getData().toString());
    }
}
