/*
 * Shows the customer's saved cards from the booking web service and turns a chosen card into a
 * booked and paid ride. onCreate loads the card list through sendRequestForData and, when online,
 * fetches the Stripe public key through getKey. The list adapter gets click handlers that either
 * delete a card or, after a confirmation dialog, call makeBooking. makeBooking posts the outbound
 * booking, and if preferences flag a return trip, returnBooking posts the second booking before
 * the card is tokenized with Stripe and the token is sent to the payment endpoint. The fields
 * jobId, returnJobId and stripeKey are filled by earlier responses and read by later callbacks;
 * once a booking exists, any failure goes through paymentFailed or deleteRide to remove the unpaid
 * jobs.
 */
package com.elnezo.passenger;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.elnezo.passenger.HelperClasses.Card;
import com.elnezo.passenger.HelperClasses.Util;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Token;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the add-card button. Every request uses its own AsyncHttpClient,
 * and the response handlers change views directly, so they rely on being created on the main
 * thread.
 */
public class PaymentActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Backs the payment list adapter. sendRequestForData refills it, a confirmed delete shrinks
     * it, and makeBooking and returnBooking read the chosen card by its adapter position when
     * their server response arrives.
     */
    ArrayList<Card> data_arr = new ArrayList<>();
    RecyclerView mRecyclerView_payment;
    FloatingActionButton btn_add_card;
    TextView info_textView;
    ConstraintLayout main_bg;
    View view;
    SharedPreferences prefs;
    final String TAG = "PaymentActivity";
    /**
     * Stays empty until getKey's response arrives. Both payment paths read it only when they reach
     * tokenization, which is after at least one booking round trip.
     */
    String stripeKey = "";
    /**
     * jobId is set from the outbound booking response and returnJobId from the return booking
     * response. The payment URL and deleteRide join them with a comma. hours and minute are
     * written only by convertStringHours.
     */
    String jobId = "", returnJobId = "", hours = "", minute = "";
    ProgressBar mProgressBar;
    /**
     * Comes from the "totalPrice" intent extra and stays 0 when that extra is absent. Both payment
     * paths multiply it by 100 to get the charged amount.
     */
    float totalPrice = 0f;
    /**
     * Holds the last return booking response, so the else branch can show its DATA when the server
     * does not confirm the booking.
     */
    JSONObject bookingData;
    /**
     * Currency code read from preferences in returnBooking. It chooses which currency line, if
     * any, is appended to Constants.notes.
     */
    String code = "";

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item goes back, including the home arrow that onCreate enables on the action
        // bar.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // When extras are missing or lack "totalPrice", the price stays at its 0 default.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("totalPrice")) {
                totalPrice = bundle.getFloat("totalPrice");
            }
        }

        // Relies on the activity theme supplying a support action bar; the chained calls below use
        // it without a null check.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Payment");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark)));

        mProgressBar = findViewById(R.id.progress_bar_payment);
        mRecyclerView_payment = findViewById(R.id.recyclerView_payment_fragment);
        btn_add_card = findViewById(R.id.btn_add_card_info);
        btn_add_card.setOnClickListener(this);

        info_textView = findViewById(R.id.text_view_first_add_card);

        main_bg = findViewById(R.id.main_view_payment);
        mRecyclerView_payment.setLayoutManager(new LinearLayoutManager(this));
        // The card list is requested whether or not the network is up. The progress bar is hidden
        // only when this request finishes.
        sendRequestForData();

        // getKey is called only here. If the device is offline at creation, stripeKey stays unset
        // for the whole life of this activity instance.
        if (Constants.isNetworkAvailable(this)) {
            getKey();
        }
    }

    /**
     * Fetches the payment configuration and keeps its "public_key" value as stripeKey. An empty
     * object or a missing key leaves stripeKey empty through optString, and failures change
     * nothing.
     */
    void getKey() {
        String url = "https://api.example/taxi_app/WebServices/custapp.php?type=payment_type_check&office_name=elnezo";

        Log.d("JEJEJEE", "onSuccess:  " + url);

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // A JSON array reply goes to the other onSuccess overload and never reaches this
                // check.
                if (response != null) {
                    if (response.length() > 0) {
                        stripeKey = response.optString("public_key");
                    }
                }
                Log.v("responsesfasfasf", response.toString() + " : " + stripeKey);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                // A plain-text reply is only logged, so stripeKey keeps its previous value.
                Log.v("responseString", responseString);
            }
        });
    }

    /**
     * Routes clicks from a card row by the id of the view that was pressed: the delete button
     * removes the card on the server, and the payment button asks for confirmation before booking
     * with that card.
     */
    private void setAdapterClickListeners(final RecyclerAdapterPaymentmethod adapter) {
        adapter.setOnItemClickListener(new OnDeleteCardClickListener() {
            @Override
            public void onClick(final int position, final View view, final View progress_bar) {
                if (view.getId() == R.id.btn_delete_card) {
                    AsyncHttpClient client = new AsyncHttpClient();
                    // the row may have moved by the time the answer comes
                    final Card card = data_arr.get(position);
                    // The card id and the stored card number are both sent to the delete endpoint
                    // as query parameters.
                    final String url = "https://api.example/taxi_app/WebServices/custapp.php?type=card_delete&card_id="
                            + card.getCard_id()
                            + "&cardnumber=" + card.getCard_number()
                            + "&office_name=elnezo";

                    // The request carries the card number, so only the card id is logged
                    Log.d(TAG, "card_delete card_id " + data_arr.get(position).getCard_id());
                    // onStart swaps the row's delete button for its spinner, and onFinish swaps
                    // them back, so the row is restored after both success and failure.
                    client.get(url, new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            view.setVisibility(View.INVISIBLE);
                            progress_bar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            view.setVisibility(View.VISIBLE);
                            progress_bar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            Log.d(TAG, "onSuccess: " + new String(responseBody));
                            try {
                                JSONObject jsonObject = new JSONObject(new String(responseBody));
                                if (jsonObject.has("message")) {
                                    String message = jsonObject.getString("message");
                                    String res = "success";
                                    // Only an exact "success" message removes the card. Any other
                                    // message, or a reply without "message", leaves the list as it
                                    // is and shows nothing.
                                    if (message.equals(res)) {
                                        Snackbar.make(main_bg, "Card deleted successfully", Snackbar.LENGTH_SHORT).show();
                                        // Finds the captured card's current index before removing
                                        // it. For example, if rows 0 and 2 are deleted and row 0's
                                        // reply comes first, the card from row 2 is at index 1
                                        // when its own reply arrives.
                                        int removed = data_arr.indexOf(card);
                                        data_arr.remove(removed);
                                        // Refreshes the empty-list hint first, so removing the
                                        // last card shows the hint in the same step as the row
                                        // animation.
                                        checkIfCardsAreAddedOrNot();
                                        synchronized (adapter) {
                                            adapter.notifyItemRemoved(removed);
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                              Throwable error) {
                            // Restores the button and spinner right away; onFinish then sets the
                            // same states again.
                            view.setVisibility(View.VISIBLE);
                            progress_bar.setVisibility(View.INVISIBLE);
                            Snackbar.make(main_bg, error.toString(), Snackbar.LENGTH_SHORT).show();
                        }
                    });

                } else if (view.getId() == R.id.btn_payment) {

                    // Confirmation before booking. OK starts makeBooking only while a network is
                    // available, otherwise the tap does nothing. The null negative listener only
                    // closes the dialog.
                    new LovelyStandardDialog(PaymentActivity.this, LovelyStandardDialog.ButtonLayout.VERTICAL)
                            .setIcon(R.drawable.ic_credit_card_payment)
                            .setTopColorRes(R.color.colorSecondary)
                            .setButtonsColorRes(R.color.colorSecondary)
                            .setTitle("Payment")
                            .setMessage("Are you sure you want to proceed? ")
                            .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (Constants.isNetworkAvailable(PaymentActivity.this)) {
                                        makeBooking(position);
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, null)
                            .show();
                }
            }
        });
    }

    /**
     * Posts the outbound booking from values stored in preferences. On success it either hands
     * over to returnBooking for a return trip or tokenizes the chosen card and charges it. The
     * progress bar shown here is hidden only on a final success or failure.
     */
    void makeBooking(int position) {
        mProgressBar.setVisibility(View.VISIBLE);

        AsyncHttpClient client = new AsyncHttpClient();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        String url = "";
        String name = prefs.getString("usernamenamet", "");
        String jobType;
        // Constants.isPayment decides both job type and payment status together: card with "yes",
        // or account with "no".
        if (Constants.isPayment) {
            jobType = "card";
        } else {
            jobType = "account";
        }
        String paymentstatus;
        if (Constants.isPayment) {
            paymentstatus = "yes";
        } else {
            paymentstatus = "no";
        }

        Calendar date = Calendar.getInstance();
        date.set(Calendar.DAY_OF_MONTH, Constants.day);
        date.set(Calendar.MONTH, Constants.month);
        date.set(Calendar.YEAR, Constants.year);

        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        String strDate = sdf.format(date.getTime());

        Gson gson = new Gson();
        // The selected vehicle is stored in preferences as Gson JSON under "selectedVehiclet".
        // returnBooking instead reads its vehicle from Constants.bundleReturn.
        String stringVehicle = prefs.getString("selectedVehiclet", "");
        Vehicle selectedVehicle = gson.fromJson(stringVehicle, Vehicle.class);

        if (selectedVehicle != null) {
            double price = Double.parseDouble(selectedVehicle.getPrice());
            // The Vehicle object itself is concatenated, so its toString decides vehicle_type. The
            // fare is the vehicle price with two decimals, for example "25" becomes "25.00".
            url = "https://api.example/taxi_app/WebServices/custapp.php?type=customer_makebooking&name=" + name
                    + "&mobile_no=" + prefs.getString("MOBILE_NOt", "")
                    + "&office_name=elnezo&pickup=" + prefs.getString("pickupt", "")
                    + "&destination=" + prefs.getString("dropofft", "")
                    + "&job_date=" + prefs.getString("DATEt", "")
                    + "&job_time=" + prefs.getString("timet", "")
                    + "&vehicle_type=" + selectedVehicle
                    + "&job_type=" + jobType
                    + "&note=" + prefs.getString("notes", "")
                    + "&flight_no=" + prefs.getString("flightt", "")
                    + "&passenger=" + prefs.getString("pickupsignt", "")
                    + "&paymentstatus=" + paymentstatus
                    + "&mileage=" + Constants.MILES
                    + "&hours=" + prefs.getString("hours", "")
                    + "&otherref=" + prefs.getString("ref", "")
                    + "&fare=" + String.format("%.2f", price)
                    + "&WChair=" + Constants.isWheel
                    + "&VIA1=" + prefs.getString("VIA1", "")
                    + "&VIA2=" + prefs.getString("VIA2", "")
                    + "&VIA3=" + prefs.getString("VIA3", "")
                    + "&username=" + prefs.getString("usernamenamet", "")
                    + "&email=" + prefs.getString("usermailt", "");
        }
        Log.d(TAG, "onSuccess:  " + url);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    // The job id sits inside the "DATA" object. A missing DATA or job_id throws
                    // JSONException, which the catch below turns into a hidden progress bar and a
                    // toast.
                    jsonObject = (JSONObject) jsonObject.get("DATA");
                    jobId = jsonObject.getString("job_id");

                    // With a return trip, the return booking is made first and both jobs are paid together
                    if (prefs.getString("returnYes", "").equalsIgnoreCase("Y")) {
                        returnBooking(position);
                    } else {
                        // position is read now, when the booking reply arrives, so it indexes
                        // data_arr as it stands at that moment.
                        Card currentCard = data_arr.get(position);

                        // Expiry month and year are stored as strings and parsed to ints here. A
                        // non-numeric value throws NumberFormatException, which the JSONException
                        // catch does not handle.
                        com.stripe.android.model.Card card = new com.stripe.android.model.Card(
                                currentCard.getCard_number(),
                                Integer.valueOf(Integer.parseInt(currentCard.getExp_month())),
                                Integer.valueOf(Integer.parseInt(currentCard.getExp_year())),
                                currentCard.getCvc()
                        );

                        // Uses the key set by getKey.
                        Stripe stripe = new Stripe(PaymentActivity.this, stripeKey);
                        // Tokenization is asynchronous. Only onSuccess goes on to charge; onError
                        // removes the job that was just booked.
                        stripe.createToken(
                                card,
                                new TokenCallback() {
                                    public void onSuccess(Token token) {

                                        AsyncHttpClient client = new AsyncHttpClient();

                                        Gson gson = new Gson();
                                        String stringVehicle = prefs.getString("selectedVehiclet", "");
                                        Vehicle selectedVehicle = gson.fromJson(stringVehicle, Vehicle.class);

                                        // The charge is sent in hundredths: a totalPrice of 12.5
                                        // becomes 1250.0. That float is appended to the URL as
                                        // text, decimal point included.
                                        float amount = totalPrice * 100;

                                        String STRIPE_URL = "https://api.example/taxi_app/WebServices/custapp.php?type=stripe_payment&amount="
                                                + amount
                                                + "&office_name=elnezo&job_id=" + jobId
                                                + "&stripeToken=" + token.getId()
                                                + "&email=" + prefs.getString("usermailt", "")
                                                + "&description=" + jobId;

                                        // Only spaces are escaped, as %20. Every other character
                                        // of the email and ids is sent unchanged.
                                        STRIPE_URL = STRIPE_URL.replaceAll(" ", "%20");
                                        Log.d("StripePayment", "onSuccess: " + STRIPE_URL);

                                        client.get(STRIPE_URL,
                                                new AsyncHttpResponseHandler() {
                                                    @Override
                                                    public void onStart() {
                                                        super.onStart();
                                                    }

                                                    @Override
                                                    public void onFinish() {
                                                        super.onFinish();
                                                    }

                                                    @Override
                                                    public void onSuccess(int statusCode,
                                                                          Header[] headers,
                                                                          byte[] responseBody) {
                                                        // The reply body is not inspected, so any success
                                                        // status counts as paid. CLEAR_TOP sends the user
                                                        // back to Home and removes the activities above it.
                                                        mProgressBar.setVisibility(View.INVISIBLE);

                                                        Toast.makeText(PaymentActivity.this,
                                                                "Congratulations Ride is booked",
                                                                Toast.LENGTH_SHORT).show();

                                                        Intent intent = new Intent(PaymentActivity.this,
                                                                Home.class);
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        startActivity(intent);
                                                        PaymentActivity.this.overridePendingTransition(R.anim.slide_in_left_m,
                                                                R.anim.slide_out_right_m);
                                                    }

                                                    @Override
                                                    public void onFailure(int statusCode, Header[] headers,
                                                                          byte[] responseBody,
                                                                          Throwable error) {
                                                        // The charge failed after the job was created, so
                                                        // paymentFailed deletes that job.
                                                        paymentFailed();
                                                    }
                                                });
                                    }

                                    // Tokenization failed after the booking was created, so the
                                    // job is deleted when a network is available, and deleteRide
                                    // then finishes this screen.
                                    public void onError(Exception error) {
                                        Toast.makeText(PaymentActivity.this,
                                                "Some thing went wrong please try again",
                                                Toast.LENGTH_LONG).show();
                                        if (Constants.isNetworkAvailable(PaymentActivity.this)) {
                                            deleteRide();
                                        }
                                        Log.e("PaymentActivity", "onError: " + error.toString());
                                    }
                                }
                        );
                    }
                } catch (JSONException e1) {
                    // Covers a reply that cannot be read as the expected JSON; no job id was
                    // stored, so nothing is deleted.
                    e1.printStackTrace();
                    mProgressBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(PaymentActivity.this,
                            "Some thing went wrong please try again",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // The booking request itself failed, so no job exists and there is nothing to
                // delete.
                mProgressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(PaymentActivity.this,
                        "Some thing went wrong please try again",
                        Toast.LENGTH_SHORT).show();
                Log.e(TAG, "onFailure: ", error);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Opens the card entry dialog with a transparent window. When it is dismissed after a card
        // was added, the activity restarts itself with animations turned off, which runs onCreate
        // again and reloads the list.
        if (view == btn_add_card) {
            CollectCardInfoActivity collectCardInfoActivity = new CollectCardInfoActivity(this);
            collectCardInfoActivity.show();
            collectCardInfoActivity.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            collectCardInfoActivity.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                    // cardAdded is a static field of the dialog class, so its value is whatever
                    // the dialog last set, not a value tied to this single dialog.
                    if (CollectCardInfoActivity.cardAdded) {
                        finish();
                        overridePendingTransition(0, 0);
                        startActivity(getIntent());
                        overridePendingTransition(0, 0);
                    }
                }
            });
        }
    }


    /**
     * Loads the customer's cards, fills data_arr and installs a new adapter with click listeners.
     * It is called only from onCreate, and a restarted activity calls it again.
     */
    private void sendRequestForData() {
        AsyncHttpClient client = new AsyncHttpClient();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // An unset customer id is sent as an empty value.
        String customerID = sharedPreferences.getString("customer_id", "");

        final String url = "https://api.example/taxi_app/WebServices/custapp.php?type=card_list&customer_id="
                + customerID
                + "&office_name=elnezo";
        Log.d("PaymentActivity", "url: " + url);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Hiding the progress bar here covers both success and failure.
                mProgressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    // The list is cleared before parsing, so a reload replaces cards rather than
                    // appending them. A reply without "DATA" empties the list without updating the
                    // adapter or the empty hint.
                    data_arr.clear();
                    if (jsonObject.has("DATA")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("DATA");
                        // Each entry must have all six keys. A missing key throws, stops the loop,
                        // and leaves data_arr partly filled with no adapter attached.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Card card = new Card();
                            card.setCard_id(jsonArray.getJSONObject(i).getString("card_id"));
                            card.setCard_number(jsonArray.getJSONObject(i).getString("cardnumber"));
                            card.setExp_month(jsonArray.getJSONObject(i).getString("exp_month"));
                            card.setExp_year(jsonArray.getJSONObject(i).getString("exp_year"));
                            card.setCvc(jsonArray.getJSONObject(i).getString("cvc"));
                            card.setCard_type(jsonArray.getJSONObject(i).getString("cardtype"));

                            data_arr.add(card);
                        }

                        checkIfCardsAreAddedOrNot();

                        // A new adapter is created on every successful load, so its click
                        // listeners have to be attached again after it.
                        RecyclerAdapterPaymentmethod adapterPaymentmethod = new RecyclerAdapterPaymentmethod(data_arr, getApplicationContext());
                        mRecyclerView_payment.setAdapter(adapterPaymentmethod);

                        setAdapterClickListeners(adapterPaymentmethod);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "Error: " + e.toString());
                }
            }

            // Failure is silent: the list stays empty, and onFinish still hides the progress bar.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Shows the "add a card" hint when the list is empty and hides it otherwise. Callers run it
     * after every change to data_arr.
     */
    private void checkIfCardsAreAddedOrNot() {
        if (data_arr.size() <= 0) {
            info_textView.setVisibility(View.VISIBLE);
        } else {
            info_textView.setVisibility(View.INVISIBLE);
        }
    }


    // a payment or return booking that failed: the unpaid ride is deleted
    private void paymentFailed() {
        // Hides the booking spinner. deleteRide runs only when a network is available, and on its
        // success it closes this screen.
        mProgressBar.setVisibility(View.INVISIBLE);
        Toast.makeText(PaymentActivity.this,
                "Some thing went wrong please try again",
                Toast.LENGTH_LONG).show();
        if (Constants.isNetworkAvailable(PaymentActivity.this)) {
            deleteRide();
        }
    }

    /**
     * Deletes the booked jobs on the server. With "returnYes" set to Y it sends both ids,
     * otherwise only jobId. A successful reply finishes the activity, and a failed one does
     * nothing.
     */
    private void deleteRide() {
        AsyncHttpClient client = new AsyncHttpClient();

        // Joined with a comma, for example "101,102". If returnJobId was never set, this gives
        // "101,".
        String jobIds = jobId + "," + returnJobId;

        String URL = "";

        if (prefs.getString("returnYes", "").equalsIgnoreCase("Y")) {
            URL = "https://api.example/taxi_app/WebServices/custapp.php?type=delete_job&job_id=" + jobIds
                    + "&office_name=elnezo";
        } else {
            URL = "https://api.example/taxi_app/WebServices/custapp.php?type=delete_job&job_id=" + jobId
                    + "&office_name=elnezo";
        }

        Log.d(TAG, "url: " + URL);
        client.get(URL, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d("asvfasfasf", new String(responseBody));
                // The reply body is only logged; any success status closes this screen.
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }


    /**
     * Splits Constants.hours into hour and minute parts and returns them joined by a dot. For
     * example, "2 hours 30 mins" becomes "2 " and " 30 ", so the result is "2 . 30 " with the
     * spaces kept.
     */
    String convertStringHours() {
        String[] strSplitH;
        // The plural is checked first because splitting "2 hours" on "hour" would leave "s" at the
        // start of the minute part.
        if (Constants.hours.contains("hours")) {
            strSplitH = Constants.hours.split("hours");
        } else {
            strSplitH = Constants.hours.split("hour");
        }
        if (strSplitH != null && strSplitH.length > 0) {
            hours = strSplitH[0];
            // With no minute part, for example "1 hour", the minute field is left alone and keeps
            // whatever an earlier call stored.
            String strMinutes = strSplitH.length > 1 ? strSplitH[1] : "";
            if (strMinutes != null && strMinutes.length() > 0) {
                String[] strSplitM;
                if (strMinutes.contains("mins")) {
                    strSplitM = strMinutes.split("mins");
                } else {
                    strSplitM = strMinutes.split("min");
                }
                if (strSplitM != null && strSplitM.length > 0) {
                    minute = strSplitM[0];
                }
            }
        }
        Log.v("asdadadad", hours + " : " + minute);
        return hours + "." + minute;
    }

    /**
     * Posts the return trip as a second booking that carries the outbound jobId. If the booking
     * succeeds, it tokenizes the same card and charges one payment for both job ids. It is reached
     * only from makeBooking's success path, after jobId is set.
     */
    void returnBooking(final int position) {
        code = prefs.getString("countrycodet", "");
        if (Util.checkInternetConnection(this)) {
            mProgressBar.setVisibility(View.VISIBLE);

            String jobType;
            if (Constants.isPayment) {
                jobType = "card";
            } else {
                jobType = "account";
            }

            // Constants.notes is shared static text, and each call appends to it. Example: with
            // hourly booking and code "GBP", "Booking Type: Hourly," loses its last character and
            // becomes "Booking Type: Hourly".
            if (Constants.IS_DURATION)
                Constants.notes += "Booking Type: Hourly,";
            if (Constants.isPayment) {
                if (code.equals("EUR")) {
                    Constants.notes += "Currency: EUR";
                } else if (code.equals("USD")) {
                    Constants.notes += "Currency: USD";
                } else {
                    // Drops the last character whatever it is, not only a trailing comma. An empty
                    // note stays empty.
                    if (!Constants.notes.isEmpty()) {
                        Constants.notes = Constants.notes.substring(0, Constants.notes.length() - 1);
                    }
                }
            } else {
                if (!Constants.notes.isEmpty()) {
                    Constants.notes = Constants.notes.substring(0, Constants.notes.length() - 1);
                }
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

            String name = prefs.getString("usernamenamet", "");
            String passenger = Constants.bundleReturn.getString("pickupsignt");
            // A blank passenger name from the return bundle falls back to the account user name.
            passenger = passenger.trim().equalsIgnoreCase("") ? name : passenger;

            String paymentstatus;
            if (Constants.isPayment) {
                paymentstatus = "yes";
            } else {
                paymentstatus = "no";
            }

            Calendar date = Calendar.getInstance();
            date.set(Calendar.DAY_OF_MONTH, Constants.day);
            date.set(Calendar.MONTH, Constants.month);
            date.set(Calendar.YEAR, Constants.year);

            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
            String strDate = sdf.format(date.getTime());
            Log.e("Error", strDate);

            // The return vehicle comes from the static Constants.bundleReturn as a Serializable.
            // If it is missing, the method returns before any request is sent.
            Vehicle selectedVehicle = (Vehicle) Constants.bundleReturn.getSerializable("selectedVehiclet");
            if (selectedVehicle == null) {
                return;
            }

            String notes = Constants.notes;
            double price = Double.parseDouble(selectedVehicle.getPrice());
            // Unlike makeBooking, this URL adds the outbound job_id and the luggage and people
            // counts. Spaces become %20, and apostrophes are removed from the whole URL rather
            // than escaped.
            String url = ("https://api.example/taxi_app/WebServices/custapp.php?type=customer_makebooking&name=" + name
                    + "&mobile_no=" + prefs.getString("MOBILE_NOt", "")
                    + "&office_name=elnezo&pickup=" + Constants.bundleReturn.getString("pickupt")
                    + "&destination=" + Constants.bundleReturn.getString("dropofft")
                    + "&job_date=" + Constants.bundleReturn.getString("DATEt")
                    + "&job_time=" + Constants.bundleReturn.getString("timet")
                    + "&vehicle_type=" + selectedVehicle
                    + "&job_type=" + jobType
                    + "&note=" + notes
                    + "&flight_no=" + Constants.bundleReturn.getString("flightt")
                    + "&passenger=" + passenger
                    + "&paymentstatus=" + paymentstatus
                    + "&mileage=" + Constants.MILES
                    + "&hours=" + prefs.getString("hoursReturn", "")
                    + "&otherref=" + Constants.OtherRef
                    + "&fare=" + String.format("%.2f", price)
                    + "&WChair=" + Constants.isWheel
                    + "&VIA1=" + Constants.bundleReturn.getString("VIA1")
                    + "&VIA2=" + Constants.bundleReturn.getString("VIA2")
                    + "&VIA3=" + Constants.bundleReturn.getString("VIA3")
                    + "&username=" + prefs.getString("usernamenamet", "")
                    + "&email=" + prefs.getString("usermailt", "")
                    + "&job_id=" + jobId + "&luggage=" + Constants.bundleReturn.getString("luggage")
                    + "&hand_luggage=" + Constants.bundleReturn.getString("handluggage")
                    + "&num_of_people=" + Constants.bundleReturn.getString("noofpeople")).replace(" ", "%20").replace("'", "");

            Log.d("BookingFinal", "doInBackground: " + url);

            AsyncHttpClient client = new AsyncHttpClient();
            client.get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        bookingData = new JSONObject(new String(responseBody));
                        Log.d(TAG, "onSuccess: " + bookingData.toString());
                        JSONObject data = (JSONObject) bookingData.get("DATA");

                        // Only this exact server message counts as booked. Any other reply shows
                        // DATA in a toast, and the outbound job stays on the server.
                        if (data.getString("msg").equals("Booking Successfully.")) {
                            mProgressBar.setVisibility(View.INVISIBLE);
                            // Stored before payment so that both the charge and deleteRide send
                            // both job ids.
                            returnJobId = data.getString("job_id");

                            Card currentCard = data_arr.get(position);

                            com.stripe.android.model.Card card = new com.stripe.android.model.Card(
                                    currentCard.getCard_number(),
                                    Integer.valueOf(Integer.parseInt(currentCard.getExp_month())),
                                    Integer.valueOf(Integer.parseInt(currentCard.getExp_year())),
                                    currentCard.getCvc()
                            );

                            Stripe stripe = new Stripe(PaymentActivity.this, stripeKey);
                            stripe.createToken(
                                    card,
                                    new TokenCallback() {
                                        public void onSuccess(Token token) {

                                            AsyncHttpClient client = new AsyncHttpClient();

                                            Gson gson = new Gson();
                                            String stringVehicle = prefs.getString("selectedVehiclet", "");
                                            Vehicle selectedVehicle = gson.fromJson(stringVehicle, Vehicle.class);

                                            // The same totalPrice-based amount as the one-way
                                            // path, sent once for both jobs.
                                            float amount = totalPrice * 100;

                                            // Outbound and return jobs are charged in one payment
                                            String jobIds = jobId + "," + returnJobId;

                                            String STRIPE_URL = "https://api.example/taxi_app/WebServices/custapp.php?type=stripe_payment&amount="
                                                    + amount
                                                    + "&office_name=elnezo&job_id=" + jobIds
                                                    + "&stripeToken=" + token.getId()
                                                    + "&email=" + prefs.getString("usermailt", "")
                                                    + "&description=" + jobId;

                                            STRIPE_URL = STRIPE_URL.replaceAll(" ", "%20");
                                            Log.d("StripePayment", "onSuccess: " + STRIPE_URL);

                                            client.get(STRIPE_URL, new AsyncHttpResponseHandler() {
                                                @Override
                                                public void onStart() {
                                                    super.onStart();
                                                }

                                                @Override
                                                public void onFinish() {
                                                    super.onFinish();
                                                }

                                                @Override
                                                public void onSuccess(int statusCode,
                                                                      Header[] headers,
                                                                      byte[] responseBody) {
                                                    mProgressBar.setVisibility(View.INVISIBLE);
                                                    // Resetting the flag stops later bookings from
                                                    // taking the return path, and stops deleteRide from
                                                    // joining the two ids. commit writes it before the
                                                    // activity moves on.
                                                    SharedPreferences.Editor editor = prefs.edit();
                                                    editor.putString("returnYes", "N");
                                                    editor.commit();
                                                    Toast.makeText(PaymentActivity.this, "Congratulations Ride is booked", Toast.LENGTH_SHORT).show();
                                                    Intent intent = new Intent(PaymentActivity.this,
                                                            Home.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(intent);
                                                    PaymentActivity.this.overridePendingTransition(R.anim.slide_in_left_m,
                                                            R.anim.slide_out_right_m);
                                                }

                                                @Override
                                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                                    // The flag is still Y at this point, so
                                                    // paymentFailed deletes both the outbound and the
                                                    // return job.
                                                    paymentFailed();
                                                }
                                            });
                                        }

                                        public void onError(Exception error) {
                                            Toast.makeText(PaymentActivity.this,
                                                    "Some thing went wrong please try again",
                                                    Toast.LENGTH_LONG).show();
                                            if (Constants.isNetworkAvailable(PaymentActivity.this)) {
                                                deleteRide();
                                            }
                                            Log.e("PaymentActivity", "onError: " + error.toString());
                                        }
                                    }
                            );
                        } else {
                            // DATA is an object here, so getString shows its JSON text in the
                            // toast.
                            Toast.makeText(PaymentActivity.this, bookingData.getString("DATA"), Toast.LENGTH_SHORT).show();
                            mProgressBar.setVisibility(View.INVISIBLE);
                        }
                    } catch (JSONException e1) {
                        // On a parse error only the trace is printed, and the progress bar is left
                        // as it is.
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // The return booking failed before returnJobId was set, so deleteRide sends
                    // the outbound id followed by a comma and whatever returnJobId already holds.
                    paymentFailed();
                }
            });
        }
    }
}
