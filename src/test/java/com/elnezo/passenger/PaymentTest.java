/*
 * Robolectric tests exercise card payments against the backend that TestSupport.backend queries.
 * They cover adding, listing and deleting saved cards on Home's payment tab, paying for a booking
 * through PaymentActivity, the drop-in flow started from SelectPaymentMethod, and BookingFinal's
 * handling of Worldpay results. A login runs before each test, and shared helpers fill and save
 * the card dialog, open the tab, and count the cards the backend holds for the stored customer.
 * Most checks poll with waitFor because the backend's answers arrive asynchronously and reach the
 * screens later.
 */
package com.elnezo.passenger;

import static com.elnezo.passenger.BookingFlow.bookingFinal;
import static com.elnezo.passenger.BookingFlow.choose;
import static com.elnezo.passenger.BookingFlow.jobs;
import static com.elnezo.passenger.BookingFlow.prefs;
import static com.elnezo.passenger.BookingFlow.selectLocation;
import static com.elnezo.passenger.BookingFlow.tapButton;
import static com.elnezo.passenger.BookingFlow.tapRow;
import static com.elnezo.passenger.BookingFlow.toSelectVehicle;
import static com.elnezo.passenger.BookingFlow.vehicles;
import static com.elnezo.passenger.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.braintreepayments.api.dropin.DropInActivity;
import com.braintreepayments.api.dropin.DropInResult;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.worldpay.ResponseCard;
import com.worldpay.ResponseError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    @Before
    public void logIn() {
        BookingFlow.logIn();
    }

    // fills in and saves the add-card dialog that the tap opened
    private CollectCardInfoActivity addCard(View tap, String number) {
        tap.performClick();
        CollectCardInfoActivity dialog = (CollectCardInfoActivity) ShadowDialog.getLatestDialog();
        // Expiry month, year and CVC are fixed and only the number varies, so the caller decides
        // whether the save should be accepted; values line up by index with the field ids below.
        String[] values = {number, "12", "2031", "123"};
        int[] fields = {R.id.card_number, R.id.card_exp_month, R.id.card_exp_year, R.id.card_cvc};
        for (int i = 0; i < fields.length; i++) {
            ((TextView) dialog.findViewById(fields[i])).setText(values[i]);
        }
        dialog.findViewById(R.id.card_save).performClick();
        // The dialog is returned even if it is still showing, so callers can check whether the
        // save closed it.
        return dialog;
    }

    private int cards() throws Exception {
        // Counts the DATA array of the card list the backend returns for the stored customer_id,
        // giving the server-side count independently of what any screen shows.
        return TestSupport.backend("type=card_list&customer_id=" + prefs().getString("customer_id", "")).getJSONArray("DATA").length();
    }

    private Home paymentTab() {
        // Builds a new Home on each call, so two calls give two independent screens with their own
        // card lists, as the stale-card test needs.
        return paymentTab(Robolectric.buildActivity(Home.class).setup());
    }

    private Home paymentTab(ActivityController<Home> screen) {
        Home home = screen.get();
        ((BottomNavigationView) home.findViewById(R.id.bottomBar)).setSelectedItemId(R.id.tab_payment);
        // The progress bar is in the payment fragment's layout, so it is null until the fragment
        // is attached; the wait ends only once it exists and has been hidden after the first load.
        waitFor(() -> home.findViewById(R.id.mProgressBar) != null && home.findViewById(R.id.mProgressBar).getVisibility() == View.GONE);
        return home;
    }

    @Test
    public void paymentTabAddsListsAndDeletesCards() throws Exception {
        Home home = paymentTab();
        // With no cards the add-card prompt is visible; it is hidden once a card is listed and
        // shown again after the last card is deleted.
        assertEquals(View.VISIBLE, home.findViewById(R.id.linearAddCard).getVisibility());

        home.findViewById(R.id.btnAddCard).performClick();
        Dialog empty = ShadowDialog.getLatestDialog();
        // Saving the empty dialog must fail locally with a "Required" error on the number field.
        empty.findViewById(R.id.card_save).performClick();
        assertEquals("Required", ((TextView) empty.findViewById(R.id.card_number)).getError().toString());
        empty.dismiss();

        // This number differs from the accepted one only in its last digit; the refusal shows as a
        // toast, the dialog stays open and the static cardAdded flag stays false.
        CollectCardInfoActivity bad = addCard(home.findViewById(R.id.btnAddCard), "4242424242424241");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(bad.isShowing());
        assertFalse(CollectCardInfoActivity.cardAdded);
        bad.dismiss();

        CollectCardInfoActivity good = addCard(home.findViewById(R.id.btnAddCard), "4242424242424242");
        // A successful save closes the dialog, after which the list must reload with exactly one
        // row.
        waitFor(() -> !good.isShowing());
        RecyclerView list = home.findViewById(R.id.recyclerView_payment_fragment);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        tapRow(home, R.id.recyclerView_payment_fragment, 0);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The row shows only the last four digits of the number and the brand name.
        assertEquals("4242", ((TextView) row.findViewById(R.id.textView_card_number)).getText().toString());
        assertEquals("Visa", ((TextView) row.findViewById(R.id.textView_card_type)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.linearAddCard).getVisibility());

        row.findViewById(R.id.btn_delete_card).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.linearAddCard).getVisibility());
        // Deleting the only row must empty the list, restore the prompt and leave no cards on the
        // backend.
        assertEquals(0, cards());
    }

    @Test
    public void aCardTheBackendNoLongerHoldsStaysListed() throws Exception {
        Home home = paymentTab();
        addCard(home.findViewById(R.id.btnAddCard), "5555555555554444");
        RecyclerView list = home.findViewById(R.id.recyclerView_payment_fragment);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // A second Home loads the same card, so its list still shows the row after the first
        // screen deletes it.
        Home other = paymentTab();
        RecyclerView otherList = other.findViewById(R.id.recyclerView_payment_fragment);
        waitFor(() -> otherList.getAdapter() != null && otherList.getAdapter().getItemCount() == 1);

        tapRow(home, R.id.recyclerView_payment_fragment, 0);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_delete_card).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        tapRow(other, R.id.recyclerView_payment_fragment, 0);
        View delete = otherList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_delete_card);
        // Success log entries are counted before the click so the wait detects the new answer
        // rather than an earlier one.
        int answers = ShadowLog.getLogsForTag("Success").size();
        delete.performClick();
        waitFor(() -> ShadowLog.getLogsForTag("Success").size() > answers);
        // Deleting an already-removed card through the second screen gets an answer, yet that list
        // keeps its row and the prompt stays hidden.
        assertEquals(1, otherList.getAdapter().getItemCount());
        assertEquals(View.GONE, other.findViewById(R.id.linearAddCard).getVisibility());
    }

    @Test
    public void cardsDeletedTogetherOrAsHomeIsLeftAllGo() throws Exception {
        // The controller is kept so the activity can later be paused, stopped and destroyed while
        // a deletion is still in flight.
        ActivityController<Home> screen = Robolectric.buildActivity(Home.class).setup();
        Home home = paymentTab(screen);
        PaymentFragment tab = (PaymentFragment) home.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
        RecyclerView list = home.findViewById(R.id.recyclerView_payment_fragment);
        for (String number : new String[]{"4242424242424242", "5555555555554444", "4000056655665556"}) {
            // The fragment's data_arr size is read before each add so the wait expects exactly one
            // more row; later cards are added through imgAddCard rather than btnAddCard.
            int before = tab.data_arr.size();
            addCard(home.findViewById(R.id.imgAddCard), number);
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == before + 1);
        }
        // rows 0 and 1 deleted one after the other, before the list has taken the first answer
        tapRow(home, R.id.recyclerView_payment_fragment, 1);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_delete_card).performClick();
        while (cards() != 2) Thread.sleep(20);
        Thread.sleep(200); // the first answer waits on the main looper while the second row is deleted
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_delete_card).performClick();
        // Both answers must be applied so that one card remains, and its card_id must match the
        // only card the backend still lists, showing the two removals did not overwrite each
        // other's result.
        waitFor(() -> tab.data_arr.size() == 1);
        assertEquals(TestSupport.backend("type=card_list&customer_id=" + prefs().getString("customer_id", ""))
                .getJSONArray("DATA").getJSONObject(0).getString("card_id"), tab.data_arr.get(0).getCard_id());

        // the last one as Home is left
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_delete_card).performClick();
        // Home is torn down right after the last delete is clicked; the fragment's list must still
        // empty and the backend must end with no cards.
        screen.pause().stop().destroy();
        waitFor(() -> tab.data_arr.isEmpty());
        assertEquals(0, cards());
    }

    // BookingFinal's Book with pay_time paynow opens PaymentActivity; a card added there reopens it
    private PaymentActivity paymentWithACard(BookingFinal booking) {
        booking.findViewById(R.id.booking_book_btn).performClick();
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, shadowOf(booking).getNextStartedActivity()).setup().get();
        // Here the progress bar ends INVISIBLE, not GONE, once the empty card list has loaded, and
        // the first-card prompt is then shown.
        waitFor(() -> payment.findViewById(R.id.progress_bar_payment).getVisibility() == View.INVISIBLE);
        assertEquals(View.VISIBLE, payment.findViewById(R.id.text_view_first_add_card).getVisibility());
        CollectCardInfoActivity dialog = addCard(payment.findViewById(R.id.btn_add_card_info), "4242424242424242");
        // After the card is saved this activity finishes and starts a new PaymentActivity, which
        // is built from the next started intent.
        waitFor(payment::isFinishing);
        PaymentActivity reopened = Robolectric.buildActivity(PaymentActivity.class, shadowOf(payment).getNextStartedActivity()).setup().get();
        RecyclerView list = reopened.findViewById(R.id.recyclerView_payment_fragment);
        // The wait also requires stripeKey to be non-empty, since the payment step needs it.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 && !reopened.stripeKey.isEmpty());
        return reopened;
    }

    private void payWithTheCard(PaymentActivity payment) {
        tapRow(payment, R.id.recyclerView_payment_fragment, 0);
        ((RecyclerView) payment.findViewById(R.id.recyclerView_payment_fragment)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.btn_payment).performClick();
        // Confirming with OK must finish the activity with the generic failure toast, because the
        // Stripe call gets no answer here.
        tapButton(ShadowDialog.getLatestDialog(), "OK");
        waitFor(payment::isFinishing);
        assertEquals("Some thing went wrong please try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payingByCardBooksThenDeletesTheJobWhenStripeDoesNotAnswer() throws Exception {
        PaymentActivity payment = paymentWithACard(bookingFinal("paynow"));
        payWithTheCard(payment);
        // A set jobId shows the job was booked before the payment failed.
        assertFalse(payment.jobId.isEmpty());
        assertEquals(1, jobs().length());
    }

    @Test
    public void withAReturnLegBothJobsAreMadeThenDeleted() throws Exception {
        // The booking screens are walked by hand instead of through bookingFinal so a return leg
        // can be added: radioYes on the first ExtraInfo, then continue_booking_one starts a second
        // vehicle choice.
        SelectLocation screen = selectLocation();
        Intent vehicleIntent = toSelectVehicle(screen);
        SelectVehicle vehicle = vehicles(vehicleIntent);
        Intent extraIntent = choose(vehicle, 0);
        ExtraInfo extra = Robolectric.buildActivity(ExtraInfo.class, extraIntent).setup().get();
        extra.findViewById(R.id.radioYes).performClick();
        // Results are delivered back up the chain, the vehicle screen first and then the location
        // screen, before continue is clicked.
        shadowOf(vehicle).receiveResult(extraIntent, Activity.RESULT_OK, null);
        shadowOf(screen).receiveResult(vehicleIntent, Activity.RESULT_OK, null);
        screen.findViewById(R.id.continue_booking_one).performClick();
        ExtraInfo returnExtra = Robolectric.buildActivity(ExtraInfo.class,
                choose(vehicles(shadowOf(screen).getNextStartedActivityForResult().intent), 1)).setup().get();
        returnExtra.findViewById(R.id.layout_cont).performClick();
        // pay_time is set to paynow so that Book leads on to PaymentActivity.
        prefs().edit().putString("pay_time", "paynow").commit();
        BookingFinal booking = Robolectric.buildActivity(BookingFinal.class, shadowOf(returnExtra).getNextStartedActivity()).setup().get();

        PaymentActivity payment = paymentWithACard(booking);
        payWithTheCard(payment);
        assertFalse(payment.jobId.isEmpty());
        // Both the outward and the return job ids must be set.
        assertFalse(payment.returnJobId.isEmpty());
        assertEquals(1, jobs().length());
    }

    @Test
    public void payGetsTheClientTokenForTheDropInWhichAnswersUnpaid() {
        SelectVehicle vehicle = vehicles(toSelectVehicle(selectLocation()));
        choose(vehicle, 0);
        SelectPaymentMethod method = Robolectric.buildActivity(SelectPaymentMethod.class).setup().get();
        method.findViewById(R.id.pay_card_button).performClick();
        // The card button fetches a client token; the wait ends once clienToken is filled and the
        // drop-in has been started for a result.
        waitFor(() -> !method.clienToken.isEmpty() && shadowOf(method).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult dropIn = shadowOf(method).getNextStartedActivityForResult();
        assertEquals(DropInActivity.class.getName(), dropIn.intent.getComponent().getClassName());
        DropInActivity billing = Robolectric.buildActivity(DropInActivity.class, dropIn.intent).setup().get();
        // Under Robolectric the drop-in cancels and finishes at once, so the paid case is
        // simulated by calling onActivityResult with a DropInResult that holds a fake nonce.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(billing).getResultCode());
        assertTrue(billing.isFinishing());

        Intent paid = new Intent().putExtra(DropInResult.EXTRA_DROP_IN_RESULT,
                new DropInResult().paymentMethodNonce(new PaymentMethodNonce("fake-valid-nonce")));
        method.onActivityResult(dropIn.requestCode, Activity.RESULT_OK, paid);
        // The nonce is echoed in a toast, and continuing must then start BookingFinal.
        assertEquals("fake-valid-nonce", ShadowToast.getTextOfLatestToast());
        method.findViewById(R.id.continue_payment_method).performClick();
        assertEquals(BookingFinal.class.getName(), shadowOf(method).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void worldpaysAnswerKeepsTheCardOrSaysTheBookingFailed() {
        // Books in paylater mode, then feeds Worldpay-style results straight into onActivityResult
        // with request code 847.
        BookingFinal booking = bookingFinal("paylater");
        Intent saved = new Intent().putExtra("com.worldpay.ResponseCard", new ResponseCard("tok_1", "Ann Rider", "Visa", "GB"));
        // With result code 10000 and a ResponseCard extra, the token, name and po fields are taken
        // from the card.
        booking.onActivityResult(847, 10000, saved);
        assertEquals("tok_1", booking.token);
        assertEquals("Ann Rider", booking.name);
        assertEquals("GB", booking.po);

        // Codes 10001 and 10002 with a ResponseError must each open a new dialog carrying the
        // failure message; newness is checked by comparing it against the previous latest dialog.
        for (int refused : new int[]{10001, 10002}) {
            Dialog before = ShadowDialog.getLatestDialog();
            booking.onActivityResult(847, refused, new Intent().putExtra("com.worldpay.ResponseError", new ResponseError("declined")));
            assertTrue(ShadowDialog.getLatestDialog() != before);
            assertEquals("Booking Unsuccessful. Try again or Call office",
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        }
    }
}
