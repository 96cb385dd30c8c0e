/*
 * Confirms a booking before it is sent: it shows the outbound trip read from the default
 * SharedPreferences and, when the "returnYes" preference is "Y", a return trip read from
 * Constants.bundleReturn. The Book button branches on Constants.FARE and the "pay_time"
 * preference: "Call Office" posts a plain booking, "paynow" opens PaymentActivity with totalPrice,
 * "paylater" posts the booking and then calls payLater, and "payboth" lets the user choose. Each
 * booking is a GET request with URL-encoded query parameters, and its JSON reply must hold a DATA
 * object whose msg is "Booking Successfully.". After a pay-later booking, payLater either shows a
 * success dialog or, while returnYes is not "N", chains into returnBooking, which sets returnYes
 * to "N" and calls payLater again. jobId carries the server's job id from one request to the next,
 * and the static Constants.notes is appended to on every booking attempt.
 */
package com.elnezo.passenger;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.elnezo.passenger.HelperClasses.Util;
import com.worldpay.ResponseCard;
import com.worldpay.ResponseError;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingFinal extends AppCompatActivity {
    LinearLayout optional, optional_return;
    ImageView imageFinal, imageFinal_return;
    TextView time, pickup, drop, estimated, clas, type, seats, luggage, info, small_luggage;
    TextView time_return, pickup_return, drop_return, estimated_return, clas_return, type_return, seats_return, luggage_return, info_return, small_luggage_return;
    TextView fare, fare_return;
    TextView txt_flightNumber, txtReferences, txtNotes;
    Button book;
    LinearLayout route, route_return;
    /**
     * Drawables picked by Constants.IMAGE_INDEX for the return leg and by the "pos" preference for
     * the outbound leg, so both values must be 0 to 3.
     */
    final int[] images = {R.drawable.saloon, R.drawable.estate, R.drawable.mpv, R.drawable.executive};
    TextView durationText, durationText_return;
    LatLng starting,ending;
    GoogleMap mMap;
    private String customerId = "";
    LinearLayout wheelLayout;
    /**
     * Job id from the last successful booking reply; payLater sends it as job_id, and
     * returnBooking sends it to tie the return leg to the outbound one.
     */
    private String jobId = "";
    SharedPreferences prefs;
    Vehicle vehicle;
    LinearLayout linearReturnLayout;
    /**
     * Last booking reply, kept after each successful request; the same field is overwritten by
     * every later reply.
     */
    JSONObject bookingData;
    private static final String TAG = "BookingFinal";
    ProgressBar mProgressBar;
    /**
     * Hours and minutes parts written by convertStringHours; they keep their values between calls,
     * so a call that finds no minutes reuses the previous minute.
     */
    String h = "", minute = "";
    /**
     * The fields from here through po are filled from the card result in onActivityResult; amount
     * is always set to the fixed text "10" there.
     */
    String amount;
    String name;
    String token;
    String add;
    String po;
    /**
     * Leg fares parsed in setValues; totalPrice is their sum and is what PaymentActivity receives
     * as "totalPrice".
     */
    float price = 0, priceReturn = 0, totalPrice = 0;
    String currencyCode;
    /**
     * Currency code from the "countrycodet" preference; it chooses the fare symbol in setValues
     * and the currency note added to Constants.notes before a card booking.
     */
    String code = "";
    /**
     * Request code that onActivityResult matches against; results for any other request code are
     * ignored.
     */
    private final int SAVE_CARD = 847;

    /**
     * Handles the card activity's result by its code: 10000 stores the returned card's token,
     * name, issuer and country, 10001 shows the failure dialog and logs the ResponseError message,
     * and 10002 shows the same dialog without reading an error extra. Any other result code
     * changes nothing. In the 10000 case the currency defaults to "GBP" when "countrycodet" was
     * never saved.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SAVE_CARD) {
            if (resultCode == 10000) {
                ResponseCard responseCard = (ResponseCard) data.getSerializableExtra("com.worldpay.ResponseCard");
                token = responseCard.getToken();
                name = responseCard.getName();
                amount = "10";
                add = responseCard.getCardIssuer();
                po = responseCard.getCountryCode();
                Log.e("Error", po);
                currencyCode = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("countrycodet", "GBP");
            } else if (resultCode == 10001) {
                final Dialog dialog = new Dialog(BookingFinal.this);
                dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
                dialog.setContentView(R.layout.success);
                dialog.setTitle("Chauffeurcaller Caller");
                dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.mipmap.logo);
                Button dialogButton = (Button) dialog.findViewById(R.id.success_back);
                dialogButton.setText("OK");
                TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
                message.setText("Booking Unsuccessful. Try again or Call office");
                ImageView image = (ImageView) dialog.findViewById(R.id.dialog_image);
                image.setImageResource(R.drawable.cross);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
                // The error extra is read after the dialog is shown, so the dialog does not depend
                // on this extra being present.
                ResponseError responseError = (ResponseError) data.getSerializableExtra("com.worldpay.ResponseError");
                Log.e("Error", responseError.getMessage());
            } else if (resultCode == 10002) {
                final Dialog dialog = new Dialog(BookingFinal.this);
                dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
                dialog.setContentView(R.layout.success);
                dialog.setTitle("Chauffeurcaller Caller");
                dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.mipmap.logo);
                Button dialogButton = (Button) dialog.findViewById(R.id.success_back);
                dialogButton.setText("OK");
                TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
                message.setText("Booking Unsuccessful. Try again or Call office");
                ImageView image = (ImageView) dialog.findViewById(R.id.dialog_image);
                image.setImageResource(R.drawable.cross);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        }
    }

    /**
     * Builds one query value. String.valueOf turns null into the text "null" and an object into
     * its toString text, apostrophes are then removed, and the result is encoded as UTF-8 with "+"
     * changed to "%20", so spaces always travel as %20. Example: "King's Cross" becomes "Kings
     * Cross" and then "Kings%20Cross". UTF-8 is a charset every Java platform must support, so the
     * unencoded fallback is not expected to run.
     */
    private static String encodeParam(Object value) {
        String text = String.valueOf(value).replace("'", "");
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Returns the seconds from the epoch to midnight UTC of the given day. clear() zeroes the time
     * fields before the date is set, and month is zero-based as Calendar requires. Example: (1970,
     * 0, 2) is 86400000 ms, which returns 86400.
     */
    private long getSeconds(int year, int month, int day) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.clear();
        cal.set(year, month, day);
        long time = cal.getTimeInMillis();
        return time / 1000L;
    }

    /**
     * Sets up the action bar and layout, binds the views, fills them, and wires the Book button.
     * initialize must run before setValues because setValues writes into the views that initialize
     * finds.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Confirm Booking");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark)));
        setContentView(R.layout.booking_final);
        wheelLayout = findViewById(R.id.wheel_chair_layout);
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        linearReturnLayout = findViewById(R.id.linearReturnLayout);
        // Reset to empty on every creation; the Book handler's first branch compares this value
        // with "Call Office".
        Constants.FARE = "";
        if (Constants.isWheel.equals("no")) {
            wheelLayout.setVisibility(View.GONE);
        }
        fare = findViewById(R.id.final_fare);
        fare_return = findViewById(R.id.final_fare_return);
        // Read before setValues, which uses it to choose the fare symbol; an empty code falls
        // through to the pound sign.
        code = prefs.getString("countrycodet", "");
        customerId = prefs.getString("customer_id", "");
        if (!code.equals("GBP")) {
            if (code.equals("EUR")) {

            }
        }
        initialize();
        setValues();
        book = findViewById(R.id.booking_book_btn);
        book.setClickable(true);
        book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The payment choice is read when Book is tapped, not at creation, so a value
                // saved later is still honoured.
                String requestedPayPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("pay_time", "");
                Log.d(TAG, "onClick: " + requestedPayPrefs);
                // Branch order matters: a "Call Office" fare posts the booking without payment
                // whatever pay_time says. A pay_time that matches none of the four values makes
                // the tap do nothing.
                if (Constants.FARE.equalsIgnoreCase("Call Office")) {
                    makeBookingForNoPriceCar((Button) v);
                } else if (requestedPayPrefs.equalsIgnoreCase("paynow")) {
                    Intent nextIntent = new Intent(BookingFinal.this, PaymentActivity.class);
                    nextIntent.putExtra("totalPrice", totalPrice);
                    startActivity(nextIntent);
                } else if (requestedPayPrefs.equalsIgnoreCase("paylater")) {
                    makeBookingForNoPriceCarPayLater((Button) v);
                } else if (requestedPayPrefs.equalsIgnoreCase("payboth")) {
                    openPaymentOptions();
                }
            }
        });
    }


    /**
     * Binds every view that setValues fills; the views whose ids end in _return sit inside
     * linearReturnLayout.
     */
    private void initialize() {

        time = findViewById(R.id.booking_final_datetime);
        time_return = findViewById(R.id.booking_final_datetime_return);
        pickup = findViewById(R.id.booking_final_pickup);
        pickup_return = findViewById(R.id.booking_final_pickup_return);
        drop = findViewById(R.id.booking_final_dropoff);
        drop_return = findViewById(R.id.booking_final_dropoff_return);
        estimated = findViewById(R.id.booking_final_estimated_route);
        estimated_return = findViewById(R.id.booking_final_estimated_route_return);
        clas = findViewById(R.id.booking_final_vehicle_class);
        clas_return = findViewById(R.id.booking_final_vehicle_class_return);
        type = findViewById(R.id.booking_final_vehicle_type);
        type_return = findViewById(R.id.booking_final_vehicle_type_return);
        seats = findViewById(R.id.booking_final_seats);
        seats_return = findViewById(R.id.booking_final_seats_return);
        luggage = findViewById(R.id.booking_final_luggage);
        luggage_return = findViewById(R.id.booking_final_luggage_return);
        info = findViewById(R.id.booking_final_optional_info);
        info_return = findViewById(R.id.booking_final_optional_info_return);
        imageFinal = findViewById(R.id.imageFinal);
        imageFinal_return = findViewById(R.id.imageFinal_return);
        optional = findViewById(R.id.optionalInfo);
        optional_return = findViewById(R.id.optionalInfo_return);
        route = findViewById(R.id.route_layout);
        route_return = findViewById(R.id.route_layout_return);
        durationText = findViewById(R.id.duration_text);
        durationText_return = findViewById(R.id.duration_text_return);
        mProgressBar = findViewById(R.id.progressBar_booking_final);
        small_luggage = findViewById(R.id.small_luggage);
        small_luggage_return = findViewById(R.id.small_luggage_return);

    }

    /**
     * Fills the return leg first, from Constants.bundleReturn, and then the outbound leg, from
     * preferences. Both legs follow the same steps: parse the price, show addresses and route,
     * switch the drop-off field to a duration for hourly bookings, and show the vehicle limits.
     */
    private void setValues() {
        if (prefs.getString("returnYes", "").equalsIgnoreCase("Y")) {
            linearReturnLayout.setVisibility(View.VISIBLE);
            time_return.setText(Constants.bundleReturn.getString("DATEt") + " , " + Constants.bundleReturn.getString("timet"));
            vehicle = (Vehicle) Constants.bundleReturn.getSerializable("selectedVehiclet");
            // A missing return vehicle ends the method here, so the outbound views are left unset
            // as well.
            if (vehicle == null) {
                return;
            }
            // The text "0.0" means the vehicle has no quoted price, and priceReturn then stays 0.
            // Example: "45.5" parses to 45.5f.
            if (!vehicle.getPrice().equals("0.0")) {
                priceReturn = Float.parseFloat(vehicle.getPrice());
            }
            pickup_return.setText(Constants.bundleReturn.getString("pickupt"));
            drop_return.setText(Constants.bundleReturn.getString("dropofft"));
            estimated_return.setText(prefs.getString("estimatedRoutet", ""));
            imageFinal_return.setImageResource(images[Constants.IMAGE_INDEX]);
            String optional_text = Constants.bundleReturn.getString("optionalinfot");
            // For an hourly booking the drop-off value is a number of hours, so it gets the "
            // Hours" suffix and its label becomes "Duration".
            if (Constants.IS_DURATION) {
                drop_return.setText(Constants.bundleReturn.getString("dropofft") + " Hours");
                durationText_return.setText("Duration");
            }
            // The route line is shown only when both pickup and drop-off were chosen on the map.
            if (!Constants.isMapdropoff || !Constants.isMapPickup) {
                route_return.setVisibility(View.GONE);
            }
            // Html.fromHtml removes markup from the saved text; empty text leaves the view as the
            // layout defines it.
            if (!TextUtils.isEmpty(optional_text)) {
                info_return.setText(Html.fromHtml(optional_text).toString().trim());
            }
            clas_return.setText(vehicle.getType());
            type_return.setText(vehicle.getDescription());
            seats_return.setText("max. " + vehicle.getSeats());
            luggage_return.setText("max. " + vehicle.getLuggage());
            small_luggage_return.setText("max. " + vehicle.getSmall_luggage());
        } else {
            linearReturnLayout.setVisibility(View.GONE);
        }
        // The outbound vehicle is stored as JSON; Gson returns null for an empty string, which
        // happens when no vehicle was saved, and the method then stops.
        Gson gson = new Gson();
        String json = prefs.getString("selectedVehiclet", "");
        vehicle = gson.fromJson(json, Vehicle.class);
        if (vehicle == null) {
            return;
        }
        // totalPrice is set only here. Example: an outbound price of 30 and a return price of 25
        // with code "GBP" show "£ 55.00"; EUR shows "€ " and USD shows "$ ". When the outbound
        // price is "0.0" the fare reads "N.A" and totalPrice stays 0 even if the return leg has a
        // price.
        if (!vehicle.getPrice().equals("0.0")) {
            Log.d("Tag", "onCreate: " + vehicle.getPrice());
            price = Float.parseFloat(vehicle.getPrice());
            totalPrice = price + priceReturn;
            fare.setText((code.equals("EUR") ? "\u20ac " : code.equals("USD") ? "$ " : "\u00a3 ") + String.format("%.2f", (totalPrice)));
        } else {
            fare.setText("N.A");
        }
        time.setText(prefs.getString("DATEt", "") + " , " + prefs.getString("timet", ""));
        pickup.setText(prefs.getString("pickupt", ""));
        drop.setText(prefs.getString("dropofft", ""));
        estimated.setText(prefs.getString("estimatedRoutet", ""));
        // "pos" defaults to 0, which selects the first drawable.
        imageFinal.setImageResource(images[prefs.getInt("pos", 0)]);
        String optional_text = prefs.getString("optionalinfot", "");
        if (Constants.IS_DURATION) {
            drop.setText(prefs.getString("dropofft", "") + " Hours");
            durationText.setText("Duration");
        }
        if (!Constants.isMapdropoff || !Constants.isMapPickup) {
            route.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(optional_text)) {
            info.setText(Html.fromHtml(optional_text).toString().trim());
        }
        clas.setText(vehicle.getType());
        type.setText(vehicle.getDescription());
        seats.setText("max. " + vehicle.getSeats());
        luggage.setText("max. " + vehicle.getLuggage());
        small_luggage.setText("max. " + vehicle.getSmall_luggage());

    }


    /**
     * Every menu item, including the home arrow, acts as Back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    /**
     * Plays the slide animation after the activity finishes, instead of the default transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.slide_out_left_m, R.anim.slide_in_right_m);
    }

    /**
     * Posts the outbound booking with no payment step. Book is disabled and the progress bar shown
     * until a reply arrives; with no connection nothing happens and no message appears. On success
     * a dialog leads back to Home.
     */
    void makeBookingForNoPriceCar(final Button button) {
        if (Util.checkInternetConnection(this)) {
            button.setClickable(false);
            mProgressBar.setVisibility(View.VISIBLE);

            // "card" when Constants.isPayment is set, otherwise "account"; isPayment also gives
            // the paymentstatus value "yes" or "no".
            String payment = Constants.isPayment ? "card" : "account";
            // Constants.notes is static and never reset here, so each call appends to whatever it
            // already holds.
            if (Constants.IS_DURATION)
                Constants.notes = Constants.notes + "Booking Type: Hourly,";
            // Builds the note ending. An EUR or USD card booking gets a currency note; every other
            // case removes the last character, which is the comma left by "Booking Type: Hourly,".
            // Example: "" with an hourly booking becomes "Booking Type: Hourly," and, for a GBP
            // card, "Booking Type: Hourly". The isEmpty check keeps substring from being given an
            // end of -1 on an empty note.
            if (Constants.isPayment) {
                if (code.equals("EUR")) {
                    Constants.notes = Constants.notes + "Currency: EUR";
                } else if (code.equals("USD")) {
                    Constants.notes = Constants.notes + "Currency: USD";
                } else {
                    // drop the trailing separator
                    if (!Constants.notes.isEmpty())
                        Constants.notes = Constants.notes.substring(0, Constants.notes.length() - 1);
                }
            } else {
                if (!Constants.notes.isEmpty())
                    Constants.notes = Constants.notes.substring(0, Constants.notes.length() - 1);
            }
            String userName = prefs.getString("usernamenamet", "");
            String pickup_sign = prefs.getString("pickupsignt", "");
            // A blank pickup sign falls back to the user's name as the passenger.
            if (pickup_sign.trim().isEmpty())
                pickup_sign = userName;
            String isPayment = Constants.isPayment ? "yes" : "no";
            String date = "";
            // The date is built from the static Constants day, month and year, with month
            // zero-based, and formatted as "dd MMM yyyy" in the default locale; it is only logged.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.DAY_OF_MONTH, Constants.day);
            cal.set(Calendar.MONTH, Constants.month);
            cal.set(Calendar.YEAR, Constants.year);
            date = new SimpleDateFormat("dd MMM yyyy").format(cal.getTime());
            Log.e("Error", date);
            String noteaAndVehicleType = Constants.notes;

            Gson gson = new Gson();
            String json = prefs.getString("selectedVehiclet", "");
            Vehicle vehicle = gson.fromJson(json, Vehicle.class);
            if (vehicle == null) {
                return;
            }

            // Outbound details come from preferences. vehicle_type is the vehicle's toString text,
            // and the fare is reformatted to two decimals, so "45.5" is sent as "45.50". This
            // request also carries luggage, hand luggage and passenger count, which the pay-later
            // request does not.
            String urlString =
                    "https://booking.example/taxi_app/WebServices/mkpresitgecustapp.php?type=customer_makebooking"
                            + "&name=" + encodeParam(userName) + "&mobile_no=" + encodeParam(prefs.getString("MOBILE_NOt", "")) + "&office_name="
                            + "elnezo"
                            + "&pickup=" + encodeParam(prefs.getString("pickupt", ""))
                            + "&destination=" + encodeParam(prefs.getString("dropofft", ""))
                            + "&job_date=" + encodeParam(prefs.getString("DATEt", ""))
                            + "&job_time=" + encodeParam(prefs.getString("timet", ""))
                            + "&vehicle_type=" + encodeParam(vehicle)
                            + "&job_type=" + payment
                            + "&note=" + encodeParam(prefs.getString("notes", ""))
                            + "&flight_no=" + encodeParam(prefs.getString("flightt", ""))
                            + "&passenger=" + encodeParam(pickup_sign)
                            + "&paymentstatus=" + isPayment
                            + "&mileage=" + encodeParam(Constants.MILES)
                            + "&hours=" + encodeParam(prefs.getString("hours", ""))
                            + "&otherref=" + encodeParam(prefs.getString("ref", ""))
                            + "&fare=" + encodeParam(String.format("%.2f", Double.parseDouble(vehicle.getPrice())))
                            + "&WChair=" + encodeParam(Constants.isWheel)
                            + "&VIA1=" + encodeParam(prefs.getString("VIA1", ""))
                            + "&VIA2=" + encodeParam(prefs.getString("VIA2", ""))
                            + "&VIA3=" + encodeParam(prefs.getString("VIA3", ""))
                            + "&username=" + encodeParam(prefs.getString("usernamenamet", ""))
                            + "&email=" + encodeParam(prefs.getString("usermailt", ""))
                            + "&luggage=" + encodeParam(prefs.getString("luggage", ""))
                            + "&hand_luggage=" + encodeParam(prefs.getString("handluggage", ""))
                            + "&num_of_people=" + encodeParam(prefs.getString("noofpeople", ""));
            // These replacements act on the whole URL, including the few values that do not pass
            // through encodeParam.
            urlString = urlString.replace(" ", "%20");
            String finalUrl = urlString.replace("'", "");
            Log.d(TAG, "doInBackground: " + finalUrl);
            AsyncHttpClient client = new AsyncHttpClient();
            // The request runs in the background, and its reply arrives through the handler
            // callbacks below.
            client.get(finalUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    // called before request is started
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    // called when request is finished
                    super.onFinish();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // called when response HTTP status is "200 OK"
                    try {
                        // The reply must be a JSON object whose DATA member is itself an object
                        // with a msg string; only the exact text "Booking Successfully." counts as
                        // success.
                        bookingData = new JSONObject(new String(response));
                        Log.d(TAG, "onSuccess: " + bookingData.toString());
                        JSONObject object = (JSONObject)bookingData.get("DATA");
                        if(object.getString("msg").equals("Booking Successfully.")){
                            // No pay-later request follows this kind of booking, so the job id is
                            // set to "0" and not taken from the reply.
                            jobId = "0";

                            final Dialog dialog = new Dialog(BookingFinal.this);
                            dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
                            dialog.setContentView(R.layout.success);
                            dialog.setTitle("Chauffeurcaller Caller");
                            dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.mipmap.logo);
                            Button dialogButton = (Button) dialog.findViewById(R.id.success_back);
                            TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
                            message.setText("Your booking Thank you for your booking, its added into our system and we will get back to you soon.");

                            ImageView image = (ImageView) dialog.findViewById(R.id.dialog_image);
                            image.setImageResource(R.drawable.checked);
                            dialogButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(BookingFinal.this, Home.class);
                                    // CLEAR_TOP brings back an existing Home and closes the
                                    // activities above it, so Back does not return to this
                                    // confirmation.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    BookingFinal.this.overridePendingTransition(R.anim.slide_in_left_m, R.anim.slide_out_right_m);

                                }
                            });
                            // Book is enabled again before the dialog appears, in case the user
                            // dismisses it and stays on this screen.
                            mProgressBar.setVisibility(View.INVISIBLE);
                            button.setClickable(true);
                            dialog.show();
                        } else {
                            // On a non-success reply the raw DATA value is shown as the message.
                            Toast.makeText(BookingFinal.this, bookingData.getString("DATA"), Toast.LENGTH_SHORT).show();
                            button.setClickable(true);
                            mProgressBar.setVisibility(View.INVISIBLE);
                        }


                    } catch (JSONException e) {
                        // A reply that is not valid JSON, or that lacks DATA or msg, counts as a
                        // failed booking.
                        e.printStackTrace();
                        bookingFailed(button);
                    }
                }

                // Reached on a non-2xx status or a network error.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    // called when the request fails
                    bookingFailed(button);
                }
            });
        }

    }

    // a booking request that failed says so and frees Book again
    private void bookingFailed(Button button) {
        Toast.makeText(this, "Booking Unsuccessful. Try again or Call office", Toast.LENGTH_SHORT).show();
        button.setClickable(true);
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Posts the outbound booking for payment in the car, then marks the job as pay-later. It sends
     * the same fields as makeBookingForNoPriceCar except luggage, hand luggage and passenger
     * count. On success Book stays disabled and the progress bar stays visible while payLater
     * runs.
     */
    void makeBookingForNoPriceCarPayLater(final Button button) {
        if (Util.checkInternetConnection(this)) {
            button.setClickable(false);
            mProgressBar.setVisibility(View.VISIBLE);


            // Same payment and note handling as makeBookingForNoPriceCar, with the same
            // trailing-comma removal.
            String payment = Constants.isPayment ? "card" : "account";
            if (Constants.IS_DURATION)
                Constants.notes = Constants.notes + "Booking Type: Hourly,";
            if (Constants.isPayment) {
                if (code.equals("EUR")) {
                    Constants.notes = Constants.notes + "Currency: EUR";
                } else if (code.equals("USD")) {
                    Constants.notes = Constants.notes + "Currency: USD";
                } else {
                    if (!Constants.notes.isEmpty())
                        Constants.notes = Constants.notes.substring(0, Constants.notes.length() - 1);
                }
            } else {
                if (!Constants.notes.isEmpty())
                    Constants.notes = Constants.notes.substring(0, Constants.notes.length() - 1);
            }
            String userName = prefs.getString("usernamenamet", "");
            String pickup_sign = prefs.getString("pickupsignt", "");
            if (pickup_sign.trim().isEmpty())
                pickup_sign = userName;
            String isPayment = Constants.isPayment ? "yes" : "no";
            String date = "";
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.DAY_OF_MONTH, Constants.day);
            cal.set(Calendar.MONTH, Constants.month);
            cal.set(Calendar.YEAR, Constants.year);
            date = new SimpleDateFormat("dd MMM yyyy").format(cal.getTime());
            Log.e("Error", date);
            String noteaAndVehicleType = Constants.notes;

            Gson gson = new Gson();
            String json = prefs.getString("selectedVehiclet", "");
            Vehicle vehicle = gson.fromJson(json, Vehicle.class);
            if (vehicle == null) {
                return;
            }

            String urlString =
                    "https://booking.example/taxi_app/WebServices/mkpresitgecustapp.php?type=customer_makebooking"
                            + "&name=" + encodeParam(userName) + "&mobile_no=" + encodeParam(prefs.getString("MOBILE_NOt", "")) + "&office_name="
                            + "elnezo"
                            + "&pickup=" + encodeParam(prefs.getString("pickupt", ""))
                            + "&destination=" + encodeParam(prefs.getString("dropofft", ""))
                            + "&job_date=" + encodeParam(prefs.getString("DATEt", ""))
                            + "&job_time=" + encodeParam(prefs.getString("timet", ""))
                            + "&vehicle_type=" + encodeParam(vehicle)
                            + "&job_type=" + payment
                            + "&note=" + encodeParam(prefs.getString("notes", ""))
                            + "&flight_no=" + encodeParam(prefs.getString("flightt", ""))
                            + "&passenger=" + encodeParam(pickup_sign)
                            + "&paymentstatus=" + isPayment
                            + "&mileage=" + encodeParam(Constants.MILES)
                            + "&hours=" + encodeParam(prefs.getString("hours", ""))
                            + "&otherref=" + encodeParam(prefs.getString("ref", ""))
                            + "&fare=" + encodeParam(String.format("%.2f", Double.parseDouble(vehicle.getPrice())))
                            + "&WChair=" + encodeParam(Constants.isWheel)
                            + "&VIA1=" + encodeParam(prefs.getString("VIA1", ""))
                            + "&VIA2=" + encodeParam(prefs.getString("VIA2", ""))
                            + "&VIA3=" + encodeParam(prefs.getString("VIA3", ""))
                            + "&username=" + encodeParam(prefs.getString("usernamenamet", ""))
                            + "&email=" + encodeParam(prefs.getString("usermailt", ""));
            urlString = urlString.replace(" ", "%20");
            String finalUrl = urlString.replace("'", "");
            Log.d(TAG, "doInBackground: " + finalUrl);

            AsyncHttpClient client = new AsyncHttpClient();
            client.get(finalUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    // called before request is started
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    // called when request is finished
                    super.onFinish();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // called when response HTTP status is "200 OK"
                    try {
                        bookingData = new JSONObject(new String(response));
                        Log.d(TAG, "onSuccess: " + bookingData.toString());
                        JSONObject object = (JSONObject)bookingData.get("DATA");
                        if(object.getString("msg").equals("Booking Successfully.")){
                            // payLater sends this id, and returnBooking later sends it as the
                            // outbound job id.
                            jobId = object.getString("job_id");
                            // payLater reads "returnYes" after this call, so whatever this leaves
                            // in that key decides whether the return trip is booked next.
                            Util.clearBookingData(prefs);
                            payLater();
                        } else {
                            // Unlike makeBookingForNoPriceCar, a non-success reply shows only the
                            // msg text.
                            Toast.makeText(BookingFinal.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                            button.setClickable(true);
                            mProgressBar.setVisibility(View.INVISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        bookingFailed(button);
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    // called when the request fails
                    bookingFailed(button);
                }
            });

        }
    }

    /**
     * Books the return leg from Constants.bundleReturn and sends the outbound jobId with it.
     * Constants.notes still holds what the outbound request left in it, and this appends to it
     * again. This leg sends that note as note, while the outbound requests send the "notes"
     * preference.
     */
    void returnBooking() {
        if (Util.checkInternetConnection(this)) {
            mProgressBar.setVisibility(View.VISIBLE);

            String payment = Constants.isPayment ? "card" : "account";
            if (Constants.IS_DURATION)
                Constants.notes = Constants.notes + "Booking Type: Hourly,";
            if (Constants.isPayment) {
                if (code.equals("EUR")) {
                    Constants.notes = Constants.notes + "Currency: EUR";
                } else if (code.equals("USD")) {
                    Constants.notes = Constants.notes + "Currency: USD";
                } else {
                    if (!Constants.notes.isEmpty())
                        Constants.notes = Constants.notes.substring(0, Constants.notes.length() - 1);
                }
            } else {
                if (!Constants.notes.isEmpty())
                    Constants.notes = Constants.notes.substring(0, Constants.notes.length() - 1);
            }
            // This local prefs hides the field of the same name; both refer to the default
            // preferences.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            String userName = prefs.getString("usernamenamet", "");
            // Taken from the return bundle rather than from preferences; a blank value falls back
            // to the user's name, as on the outbound leg.
            String pickup_sign = Constants.bundleReturn.getString("pickupsignt");
            if (pickup_sign.trim().isEmpty())
                pickup_sign = userName;
            String isPayment = Constants.isPayment ? "yes" : "no";
            String date = "";
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.DAY_OF_MONTH, Constants.day);
            cal.set(Calendar.MONTH, Constants.month);
            cal.set(Calendar.YEAR, Constants.year);
            date = new SimpleDateFormat("dd MMM yyyy").format(cal.getTime());
            Log.e("Error", date);
            String noteaAndVehicleType = Constants.notes;

            // The return vehicle travels as a Serializable in the bundle, not as JSON in
            // preferences.
            Vehicle vehicle = (Vehicle) Constants.bundleReturn.getSerializable("selectedVehiclet");
            if (vehicle == null) {
                return;
            }

            String urlString =
                    "https://booking.example/taxi_app/WebServices/mkpresitgecustapp.php?type=customer_makebooking"
                            + "&name=" + encodeParam(userName) + "&mobile_no=" + encodeParam(prefs.getString("MOBILE_NOt", "")) + "&office_name="
                            + "elnezo"
                            + "&pickup=" + encodeParam(Constants.bundleReturn.getString("pickupt"))
                            + "&destination=" + encodeParam(Constants.bundleReturn.getString("dropofft"))
                            + "&job_date=" + encodeParam(Constants.bundleReturn.getString("DATEt"))
                            + "&job_time=" + encodeParam(Constants.bundleReturn.getString("timet"))
                            + "&vehicle_type=" + encodeParam(vehicle)
                            + "&job_type=" + payment
                            + "&note=" + encodeParam(noteaAndVehicleType)
                            + "&flight_no=" + encodeParam(Constants.bundleReturn.getString("flightt"))
                            + "&passenger=" + encodeParam(pickup_sign)
                            + "&paymentstatus=" + isPayment
                            + "&mileage=" + encodeParam(Constants.MILES)
                            + "&hours=" + encodeParam(prefs.getString("hoursReturn", ""))
                            + "&otherref=" + encodeParam(Constants.OtherRef)
                            + "&fare=" + encodeParam(String.format("%.2f", Double.parseDouble(vehicle.getPrice())))
                            + "&WChair=" + encodeParam(Constants.isWheel)
                            + "&VIA1=" + encodeParam(Constants.bundleReturn.getString("VIA1"))
                            + "&VIA2=" + encodeParam(Constants.bundleReturn.getString("VIA2"))
                            + "&VIA3=" + encodeParam(Constants.bundleReturn.getString("VIA3"))
                            + "&username=" + encodeParam(prefs.getString("usernamenamet", ""))
                            + "&email=" + encodeParam(prefs.getString("usermailt", ""))
                            + "&job_id=" + encodeParam(jobId)
                            + "&luggage=" + encodeParam(Constants.bundleReturn.getString("luggage"))
                            + "&hand_luggage=" + encodeParam(Constants.bundleReturn.getString("handluggage"))
                            + "&num_of_people=" + encodeParam(Constants.bundleReturn.getString("noofpeople"));
            urlString = urlString.replace(" ", "%20");
            String finalUrl = urlString.replace("'", "");
            Log.d(TAG, "doInBackground: " + finalUrl);

            AsyncHttpClient client = new AsyncHttpClient();
            client.get(finalUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    // called before request is started
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    // called when request is finished
                    super.onFinish();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // called when response HTTP status is "200 OK"
                    try {
                        // The progress bar is hidden before parsing, so it is already gone when a
                        // reply is rejected.
                        mProgressBar.setVisibility(View.INVISIBLE);
                        bookingData = new JSONObject(new String(response));
                        Log.d(TAG, "onSuccess: " + bookingData.toString());

                        JSONObject object = (JSONObject)bookingData.get("DATA");
                        if(object.getString("msg").equals("Booking Successfully.")){
                            // returnYes is set to "N" and committed synchronously before payLater
                            // runs, so payLater takes its completion branch and does not book the
                            // return leg a second time.
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("returnYes", "N");
                            editor.commit();
                            // Replaces the outbound id, so the pay_later request that follows
                            // marks the return job.
                            jobId = object.getString("job_id");
                            payLater();
                        } else {
                            // As in the first booking method, a non-success reply shows the raw
                            // DATA value.
                            Toast.makeText(BookingFinal.this, bookingData.getString("DATA"), Toast.LENGTH_SHORT).show();
                            mProgressBar.setVisibility(View.INVISIBLE);
                        }



                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // On a network error or non-2xx status only a message is shown; returnYes stays
                // unchanged, so the return leg is still pending.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    // called when the request fails
                    Toast.makeText(BookingFinal.this, "Booking Unsuccessful. Try again or Call office", Toast.LENGTH_SHORT).show();
                    mProgressBar.setVisibility(View.INVISIBLE);
                }
            });
        }

    }

    /**
     * Marks jobId as pay-later. When returnYes is "N" and the reply's RESULT is "OK", it shows the
     * final success dialog; otherwise it goes on to book the return leg. No connection check is
     * made before this request.
     */
    void payLater() {
        String urlString =
                "https://booking.example/taxi_app/WebServices/mkpresitgecustapp.php?type=pay_later"
                        + "&job_id=" + encodeParam(jobId) + "&office_name=" + "elnezo";
        Log.v("PAPAPA", urlString);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(urlString, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                super.onStart();
            }

            @Override
            public void onFinish() {
                // called when request is finished
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                mProgressBar.setVisibility(View.INVISIBLE);
                JSONObject result = null;
                try {
                    result = new JSONObject(new String(response));

                    // a pending return trip is booked next, otherwise the booking is complete
                    if (prefs.getString("returnYes", "").equalsIgnoreCase("N")) {
                        // optString gives "" for a missing RESULT, so such a reply shows no dialog
                        // and leaves the screen as it is.
                        String state = result.optString("RESULT");
                        if (state.equalsIgnoreCase("OK")) {
                            // Writes "N" again so the key stays at "N" once the whole booking is
                            // done.
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("returnYes", "N");
                            editor.commit();
                            final Dialog dialog = new Dialog(BookingFinal.this);
                            dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
                            dialog.setContentView(R.layout.success);
                            dialog.setTitle("Chauffeurcaller Caller");
                            dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.mipmap.logo);
                            Button dialogButton = (Button) dialog.findViewById(R.id.success_back);
                            TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
                            message.setText("Thank you for your booking, its added into our system and we will get back to you soon.");
                            ImageView image = (ImageView) dialog.findViewById(R.id.dialog_image);
                            image.setImageResource(R.drawable.checked);
                            dialogButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(BookingFinal.this, Home.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    BookingFinal.this.overridePendingTransition(R.anim.slide_in_left_m, R.anim.slide_out_right_m);

                                }
                            });
                            dialog.show();
                        }
                    } else {
                        // With no connection the return leg is silently skipped and returnYes
                        // keeps its value.
                        if (Util.checkInternetConnection(BookingFinal.this))
                            returnBooking();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mProgressBar.setVisibility(View.INVISIBLE);
                }
            }


            // A failed pay_later request only hides the progress bar; the job stays booked and no
            // message is shown.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when the request fails
                mProgressBar.setVisibility(View.INVISIBLE);

            }

        });

    }

    /**
     * Shown when pay_time is "payboth". "Pay now" follows the same path as the "paynow"
     * preference, and "Pay in car" the same path as "paylater".
     */
    void openPaymentOptions() {
        new LovelyStandardDialog(this, LovelyStandardDialog.ButtonLayout.VERTICAL)
                .setIcon(R.drawable.ic_credit_card_payment)
                .setTopColorRes(R.color.colorPrimaryDark)
                .setButtonsColorRes(R.color.black)
                .setTitle("Payment options")
                .setPositiveButton("Pay now", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent nextIntent = new Intent(BookingFinal.this, PaymentActivity.class);
                        // totalPrice is a float, so PaymentActivity must read this extra as a
                        // float.
                        nextIntent.putExtra("totalPrice", totalPrice);
                        startActivity(nextIntent);
                    }
                })
                .setNegativeButton("Pay in car", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The view passed in is the dialog's own button, and
                        // makeBookingForNoPriceCarPayLater disables and re-enables that view.
                        makeBookingForNoPriceCarPayLater((Button) v);
                    }
                })
                .show();
    }

    // Turns a duration such as "2 hours 30 mins" into "hours.minutes".
    String convertStringHours() {
        // Splits on "hours" before "hour", because splitting on "hour" alone would leave an "s" at
        // the start of the minutes part. Example: "2 hours 30 mins" splits into "2 " and " 30
        // mins", and the minutes part then splits on "mins" into " 30 ", giving "2 . 30 " with the
        // spaces kept.
        String[] splitedString;
        if (Constants.hours.contains("hours")) {
            splitedString = Constants.hours.split("hours");

        } else {
            splitedString = Constants.hours.split("hour");
        }
        // String.split drops trailing empty strings, so "1 hour" gives only "1 "; there is then no
        // minutes part, and minute keeps its earlier value. A text without "hour" stays whole and
        // becomes h.
        if (splitedString != null && splitedString.length > 0) {
            h = splitedString[0];
            String min = splitedString.length > 1 ? splitedString[1] : "";
            if (min != null && min.length() > 0) {
                String[] minutes;
                if (min.contains("mins")) {
                    minutes = min.split("mins");
                } else {
                    minutes = min.split("min");
                }
                if (minutes != null && minutes.length > 0) {
                    minute = minutes[0];
                }
            }
        }
        Log.v("asdadadad", h + " : " + minute);
        // The result is built from the fields, so h and minute still hold these values after the
        // call.
        return h + "." + minute;
    }

}
