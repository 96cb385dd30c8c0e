/*
 * Collects a booking's pickup, its drop-off point or a hire length in hours, up to three via
 * points, and the booking date and time, and shows them as markers on a Google map. Points come
 * back from FullScreenMapActivity through onActivityResult. Once both ends are set, setPath
 * fetches a route from the Directions web service through DownloadTask and then ParserTask, which
 * draws the route and writes the distance in miles and the duration to shared preferences and
 * Constants. A Play services client connected in onStart delivers one location fix, which centers
 * the map until the user picks a point. Continue writes the booking fields to preferences, or to
 * Constants.bundleReturn for a return trip, and starts SelectVehicle with request code 99, whose
 * result swaps pickup and drop-off. Mode flags shared through Constants (IS_DURATION, isMapPickup,
 * isMapdropoff) decide what a tap on each field does.
 */
package com.elnezo.passenger;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.googledirection.DirectionCallback;
import com.akexorcist.googledirection.GoogleDirection;
import com.akexorcist.googledirection.model.Direction;
import com.akexorcist.googledirection.model.Leg;
import com.akexorcist.googledirection.model.Route;
import com.akexorcist.googledirection.model.Step;
import com.akexorcist.googledirection.util.DirectionConverter;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.elnezo.passenger.HelperClasses.Util;
import com.elnezo.passenger.adapter.ViaAddressAdapter;
import com.elnezo.passenger.services.LinearLayoutManagerWrapper;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import directions.DirectionsJSONParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * SelectLocation:
 * Booking step where the user picks the pickup point, the drop-off point or a hire duration,
 * optional via addresses and the booking date and time. The route is drawn on the map and the
 * estimated distance and duration are stored for the next step.
 */
public class SelectLocation extends AppCompatActivity implements OnMapReadyCallback, TabLayout.OnTabSelectedListener,
        View.OnClickListener, LocationListener,GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    // Google maps api object
    private GoogleMap mMap;
    // root layout
    RelativeLayout mView;
    // pickup address field
    EditText pickup;
    // Current location object which return of current location
    Location mCurrentLocation;
    // icons to switch pickup and drop-off between map selection and manual entry
    ImageView editDrop, editPickup;
    // true once a location was chosen on the map
    private boolean set_from_map = false;
    // location update interval
    private static final long INTERVAL = 1000 * 10;
    // fastest location update interval
    private static final long FASTEST_INTERVAL = 1000  * 5;
    // map fragment
    SupportMapFragment mapFragment;
    // TabLayout object for Distance and Duration selection
    TabLayout tabs;
    // startpoint marker object read from map click
    Marker start;
    // Latitude and longitude object for start point and end point of booking
    LatLng starting, ending;
    // endpoint marker object read from map click
    Marker end;
    // next button for this activity
    Button Continue;
    float[] distance = new float[1];
    // Request permission request code on application base
    private static final int REQUEST_CODE_LOCATION = 2;
    // stored booking data
    SharedPreferences prefs;
    // progressbar for waiting user until map is load
    ProgressBar pb;
    // latitude and longitude of the last location chosen on the map
    double maplati = 0.0, maplong = 0.0, maplatiDrop=0.0,maplongDrop=0.0;
    // Tab layout dynamic view control
    ConstraintLayout dynamic;
    // drop-off location or duration field
    EditText duration;
    // booking date selection object
    String date;
    // flight number field
    EditText edit_text_flight_no;
    /**
     * Play services client for fused location and for the settings check. It is built in onCreate,
     * connected in onStart and disconnected in onStop, and location updates start in onConnected,
     * so every request made through it depends on that lifecycle order.
     */
    GoogleApiClient mGoogleApiClient;
    /**
     * Filled by createLocationRequest, which onCreate calls before it builds the client and before
     * gpsChecker, because the settings check adds this request to its builder.
     */
    LocationRequest mLocationRequest;
    /**
     * Only its initial value is ever assigned in this class. So onConnected starts location
     * updates on each connection, and the branch in onResume that waits for this flag to be false
     * does not run.
     */
    boolean mRequestingLocationUpdates = true;
    /**
     * Header row, made visible when SelectVehicle returns RESULT_OK for request code 99.
     */
    LinearLayout linearHeader;
    /**
     * Set to the current moment by displayTimeDate. It moves 30 minutes forward there when the
     * added minutes pass 59.
     */
    Calendar calendar;
    /**
     * Start as the current hour and minute from displayTimeDate. Once a time is accepted in
     * setTime, hour holds a 12-hour value from 0 to 11 and minute the picked minute.
     */
    int hour,minute;
    /**
     * Holds one entry per via-address row. The entries are empty strings, so only the count and
     * the positions matter here. The add icon hides at three rows, removeMarker deletes entries by
     * row position, and the adapter is built on this same list.
     */
    List<String> wayPoints = new ArrayList<>();
    RecyclerView rvViaAddress;
    // via address texts
    String viaA1 = "", viaA2 = "", viaA3 = "";
    /**
     * Markers for via slots 0, 1 and 2, each paired with the matching LatLng below. Slot i is
     * filled by the map-picker result for request code 18 + i, and removeMarker clears it or
     * shifts it up a slot.
     */
    Marker wpAddress;
    Marker wpAddress1;
    Marker wpAddress2;
    /**
     * Via slot coordinates. getDirectionsUrl adds each non-null one as a via waypoint in slot
     * order, and ParserTask includes each non-null one in the camera bounds.
     */
    LatLng wayPointsAddress;
    LatLng wayPointsAddress1;
    LatLng wayPointsAddress2;
    /**
     * Adapter for the via-address rows, built on wayPoints. removeMarker tells it which row went
     * away and which rows below it need to be bound again.
     */
    ViaAddressAdapter viaAddressAdapter;
    ImageView imgAddAddress;
    /**
     * Text view of the via row last passed to wayPointsStart. The results for request codes 18 to
     * 20 write the chosen address into it, so wayPointsStart has to run before any of those
     * results arrive.
     */
    TextView txtViaAddress;
    /**
     * Unchecked whenever the booking date dialog accepts a new time.
     */
    Switch switchASAP;
    /**
     * Shows the booking moment as "dd-MM-yyyy HH:mm". The date picker parses it with that pattern,
     * and Continue splits it on the space, taking the date before the space and the time after it.
     */
    TextView date_time;
    /**
     * Booking time as zero-padded 24-hour "HH:mm", set when setTime accepts a time.
     */
    String time;
    boolean selected_new_date = false;
    // booking time set object
    int selectedHour_m,selectedMinute_m;
    // hire duration options
    String[] durationOptions = {"3 Hours (60 Km)", "4 Hours (80Km)", "5 Hours (100Km)", "6 Hours (120Km)", "7 Hours (140Km)", "8 Hours (160Km)", "9 Hours (180Km)", "10 Hours (200Km)", "11 Hours (220Km)"
            ,"12 Hours (240Km)", "13 Hours (260Km)","14 Hours (280Km)", "15 Hours (300Km)", "16 Hours (320Km)", "17 Hours (340Km)", "18 Hours (360Km)", "19 Hours (380Km)", "20 Hours (400Km)", "21 Hours (420Km)"
            ,"22 Hours (440Km)", "23 Hours (460Km)","24 Hours (480Km)"};
    /**
     * The hour count sent for a hire. It starts at "3" to match durationOptions[0], and the
     * duration dialog's done sets it to the spinner position + 3.
     */
    String resultDuration,durationHours="3";
    // map picker request codes
    final int PLACE_AUTOCOMPLETE_REQUEST_CODE_START = 1;
    /**
     * Its value equals REQUEST_CODE_LOCATION, but that one is a permission request code answered
     * in onRequestPermissionsResult, while this one comes back through onActivityResult, so the
     * two never meet.
     */
    final int PLACE_AUTOCOMPLETE_REQUEST_CODE_END = 2;
    /**
     * Null until the first route result arrives. From then on it holds the drawn route line, so
     * the next result can remove it before drawing its own.
     */
    List<Polyline> polylines = null;
    /**
     * Via coordinates handed to drawPath between origin and destination. Each via result appends
     * to it, and removeMarker takes a slot's coordinate out, or clears the list once no rows
     * remain.
     */
    List<LatLng> latLngs = new ArrayList<>();

    /**
     * Binds the views, the map, the location client and the via list. The window stays untouchable
     * until the map finishes loading, and onStart, which runs after this, connects the location
     * client.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, so this call comes first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.booking_one);
        // Default preferences shared with the next booking steps. This screen reads "returnYes"
        // and the Directions "key" from them and writes the booking fields and route estimates
        // into them.
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        rvViaAddress = (RecyclerView) findViewById(R.id.rvViaAddress);
        linearHeader = (LinearLayout) findViewById(R.id.linearHeader);
        switchASAP = (Switch) findViewById(R.id.switchASAP);
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map stays transparent until onMapLoaded sets alpha back to 1 and hides the progress
        // bar at the same time.
        mapFragment.getView().setAlpha(0);
        // The map loads without a location fix too, which may never come.
        mapFragment.getMapAsync(this);
        Continue = (Button) findViewById(R.id.continue_booking_one);
        Continue.setOnClickListener(this);
        mView = (RelativeLayout) findViewById(R.id.rootView);
        // progressbar initialization
        pb = (ProgressBar) findViewById(R.id.pb);
        // Loading app for map render forground process (Not able touchable any other ui till loading complete)
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // The flight number field stays disabled until the drop-off watcher sees both pickup and
        // drop-off or duration filled in.
        edit_text_flight_no = (EditText) findViewById(R.id.edit_text_flight_no);
        edit_text_flight_no.setFocusableInTouchMode(false);
        edit_text_flight_no.setFocusable(false);
        edit_text_flight_no.setEnabled(false);
        edit_text_flight_no.setCursorVisible(false);
        // Has to run before the client is built and before gpsChecker, since both use
        // mLocationRequest.
        createLocationRequest();
        // Built here but connected only in onStart. onConnected then starts the location updates.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // Asks whether the device's location settings meet mLocationRequest. If they don't, a
        // system dialog may be shown with request code 1000.
        gpsChecker();
        dynamic = (ConstraintLayout) findViewById(R.id.dynamic_layout);
        tabs = (TabLayout) findViewById(R.id.tabs);
        tabs.addOnTabSelectedListener(this);
        // Not focusable, so a tap reaches onClick and opens the map picker or the duration dialog
        // instead of the keyboard. The drop-off edit icon switches this off and on.
        dynamic.findViewById(R.id.duration).setFocusable(false);


        imgAddAddress = (ImageView)findViewById(R.id.imgAddAddress);
        // pickup selection (for pickup point selection text field)
        pickup = (EditText) findViewById(R.id.booking_select_picup);
        pickup.setFocusable(false);
        // drop location or duration selection (for drop point or duration selection text field)
        duration = (EditText) findViewById(R.id.duration);
        duration.setOnClickListener(this);
        // datetimepicker for booking time and date select
        date_time = (TextView) findViewById(R.id.btn_select_date_and_time);
        // pickup select to map activity (for edit pickup point)
        editPickup = (ImageView) findViewById(R.id.edit_pickup);
        // drop or duration selection to  map activity (for edit pickup)
        editDrop = (ImageView) findViewById(R.id.edit_drop);
        // map activity for pickup select
        pickup.setOnClickListener(this);
        editPickup.setOnClickListener(this);
        date_time.setOnClickListener(this);
        editDrop.setOnClickListener(this);
        // Fills date_time before any picker reads it, since the date dialog compares each choice
        // against this text.
        displayTimeDate();
        date_time.setOnClickListener(this);
        LinearLayoutManagerWrapper linearLayoutManagerWrapper = new LinearLayoutManagerWrapper(SelectLocation.this, LinearLayoutManager.VERTICAL, false);
        rvViaAddress.setLayoutManager(linearLayoutManagerWrapper);
        // The adapter gets the same wayPoints instance, and refreshAdapter is handed the list
        // again after each add.
        viaAddressAdapter = new ViaAddressAdapter(SelectLocation.this, wayPoints);
        rvViaAddress.setAdapter(viaAddressAdapter);
        // The listeners need duration, imgAddAddress and the adapter, which are all bound above.
        setListener();
    }

    // shows today's date and the current time plus 30 minutes
    void displayTimeDate() {

        // Reads the current time once. The date text, the Constants date fields and the shown time
        // all come from this instance.
        calendar = Calendar.getInstance();
        String date_ = new SimpleDateFormat("dd-MM-yyyy").format(calendar.getTime());
        date_time.setText(date_);
        // The month is stored zero-based, as Calendar.MONTH and DatePickerDialog expect, so "05"
        // becomes 4.
        String[] arr_ = date_.split("-");
        Constants.year = Integer.parseInt(arr_[2]);
        Constants.month = Integer.parseInt(arr_[1]) - 1;
        Constants.day = Integer.parseInt(arr_[0]);

        String time_ = new SimpleDateFormat("HH:mm").format(calendar.getTime());
        String arr[] = time_.split(":");
        try {

            Integer h = Integer.parseInt(arr[0]);
            if (h >= 24) {

                h = h % 24;
                Constants.day = Constants.day + 1;
                calendar = Calendar.getInstance();
                calendar.set(Calendar.DATE, Constants.day);

                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                format.format(calendar.getTime());
            }

            // The minute is taken from the "HH:mm" text and moved 30 ahead, so 14:10 gives m = 40.
            Integer m = 0;
            if (!TextUtils.isEmpty(arr[1])) {
                m = Integer.parseInt(arr[1]);
                m = m + 30;

            }

            // The lenient Calendar rolls minutes past 59 into the next hour. For example, 14:45
            // gives m = 75, which reads back as minute 15 and is shown as 15:15. From 23:30 on it
            // rolls into the next day, whose date is shown and stored.
            if (m > 59) {
                calendar.set(Calendar.MINUTE, m);
                Constants.year = calendar.get(Calendar.YEAR);
                Constants.month = calendar.get(Calendar.MONTH);
                Constants.day = calendar.get(Calendar.DAY_OF_MONTH);
                date_time.setText(new SimpleDateFormat("dd-MM-yyyy HH:mm").format(calendar.getTime()));
            } else {
                // Under 60 the text is built by hand, so at 14:10 the date is followed by "14:40".
                date_time.setText(date_time.getText().toString() + " " + String.format("%02d:%02d", h, m));
            }
            // hour and minute keep the current time, not the 30-minutes-later time shown.
            hour = Integer.parseInt(arr[0]);
            minute = Integer.parseInt(arr[1]);

        } catch (Exception e) {

        }

    }

    void setListener() {
        // Runs on each change to the drop-off or duration field. It enables Continue and the
        // flight number field only when both that field and pickup hold text that isn't blank once
        // trimmed.
        duration.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                if (pickup.getText().toString().trim().length() > 0 && duration.getText().toString().trim().length() > 0) {
                    Continue.setTextColor(ContextCompat.getColor(SelectLocation.this, R.color.white));
                    Continue.setBackgroundColor(ContextCompat.getColor(SelectLocation.this, R.color.colorPrimaryDark));
                    Continue.setEnabled(true);
                    edit_text_flight_no.setFocusableInTouchMode(true);
                    edit_text_flight_no.setFocusable(true);
                    edit_text_flight_no.setEnabled(true);
                    edit_text_flight_no.setCursorVisible(true);

                } else {
                    Continue.setEnabled(false);
                    edit_text_flight_no.setFocusableInTouchMode(false);
                    edit_text_flight_no.setFocusable(false);
                    edit_text_flight_no.setEnabled(false);
                    edit_text_flight_no.setCursorVisible(false);
                    Continue.setTextColor(ContextCompat.getColor(SelectLocation.this, R.color.grey_bg));
                    Continue.setBackgroundColor(ContextCompat.getColor(SelectLocation.this, R.color.continue_unselect));

                }

            }
        });

        // Each tap adds an empty row. At three rows the icon hides, which keeps the rows within
        // the three slots that wayPointsStart handles, and removeMarker shows the icon again.
        imgAddAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rvViaAddress.setVisibility(View.VISIBLE);

                wayPoints.add("");
                viaAddressAdapter.refreshAdapter(wayPoints);
                if (wayPoints != null && wayPoints.size() == 3) {
                    imgAddAddress.setVisibility(View.GONE);
                }
            }
        });
    }

    /*
    *     handle which tab is selected
    */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        // Position 0 is a point-to-point trip and any other position is hourly hire. Both branches
        // set Constants.IS_DURATION, which Continue, the field's onClick and the return swap all
        // check.
        if (tab.getPosition() == 0) {
            EditText field = (EditText) dynamic.findViewById(R.id.duration);
            field.setHint("Location");
            field.setText("");
            // With ending cleared, a route is not requested again until a new drop-off point is
            // picked.
            ending = null;
            editDrop.setVisibility(View.VISIBLE);

            Constants.IS_DURATION = false;
            Constants.isMapdropoff = true;
            field.setFocusable(false);


        } else {

            EditText field = (EditText) dynamic.findViewById(R.id.duration);
            field.setHint("Duration");
            // Hire starts at the first option, so durationHours is reset to its matching "3".
            field.setText(durationOptions[0]);
            durationHours = "3";
            editDrop.setVisibility(View.GONE);
            field.setFocusable(false);
            Constants.isMapdropoff = true;
            Constants.IS_DURATION = true;

            // With both ends set, clear removes every marker and line, so only the pickup marker
            // is added back and the camera returns to it. Via markers go with the clear while the
            // via slots keep their coordinates.
            if (starting != null && ending != null) {
                ending = null;


                mMap.clear();
                // Add marker and path for starting point on map
                start = mMap.addMarker(new MarkerOptions().position(starting)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_a)));

                setCamera(starting);

            }
            else if (ending != null) {

                // Reached only when no pickup is set, so only the drop-off marker has to be
                // removed.
                ending = null;
                if (end != null) {
                    end.remove();
                }
            }
        }

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /*
    * called when the map is ready
    */
    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Reached from onCreate, before any location fix, and again through onLocationChanged,
        // which stores mCurrentLocation first while no map point has been chosen.
        mMap = googleMap;

        // Normal map type, with the compass and rotation gestures off and tilt left on.
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        mMap.getUiSettings().setCompassEnabled(false);
        mMap.getUiSettings().setTiltGesturesEnabled(true);
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        // check for location reading
        if (!set_from_map && mCurrentLocation != null) {
            // setting initial location on map via current location
            LatLng latLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());

            // set initial zoom layer on initial location
            if (mMap != null) {
                // Covered by the SuppressLint above. This only runs once mCurrentLocation is set,
                // which happens through requestLocationUpdates after fine location was granted.
                mMap.setMyLocationEnabled(true);
                // Centers on the fix at zoom 16 without animation.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f));

            }
        } else if (set_from_map) {
            // setting initial location on map via last visited location
            Log.v("CCCCC", "N");
            if (mMap != null) {
                // After a map choice the camera goes to maplati and maplong, the last point picked
                // for pickup, drop-off or a via slot.
                setLocationOnMap(maplati, maplong);
            }

        }
        if (mMap != null) {
            // The callback undoes the loading state set in onCreate: it hides the progress bar,
            // allows touches again and makes the map visible.
            mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {

                    pb.setVisibility(View.GONE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    mapFragment.getView().setAlpha(1);
                }
            });
        }


    }

    /*
    * handles clicks on:
    *   1. pickup point selection
    *   2. drop point selection on the map or duration selection
    *   3. date and time selection
    *   4. continue button
    *   5. edit icons for pickup and drop point
    * */
    @Override
    public void onClick(View v) {

        // Dispatches by view id. What the pickup field, the drop-off field and both edit icons do
        // depends on Constants.isMapPickup, isMapdropoff and IS_DURATION.
        switch (v.getId()) {

            case R.id.booking_select_picup:
                // Only in map mode. In typing mode the field is focusable and a tap just edits
                // text. maplati and maplong open the picker at the last chosen point.
                if (Constants.isMapPickup) {
                    Intent i = new Intent(SelectLocation.this, FullScreenMapActivity.class);
                    // pass latitude and longitude of last visited location (if map load for first time then last visited location = current location)
                    i.putExtra("latitude", (maplati));
                    i.putExtra("longitude", maplong);
                    i.putExtra("pickUp", "Y");
                    startActivityForResult(i, PLACE_AUTOCOMPLETE_REQUEST_CODE_START);
                }
                break;
            case R.id.btn_select_date_and_time:


                // Shows a bottom-sheet picker with one-minute steps and AM/PM, and onDisplayed
                // starts its wheels at the current time.
                new SingleDateAndTimePickerDialog.Builder(this)
                        .minutesStep(1)
                        .title("Picker").curved().bottomSheet()
                        .displayListener(new SingleDateAndTimePickerDialog.DisplayListener() {
                            @Override
                            public void onDisplayed(SingleDateAndTimePicker picker) {
                                // current date and time as default
                                Date date = new Date();
                                date.setTime(Calendar.getInstance().getTimeInMillis());
                                picker.setDefaultDate(date);

                            }
                        }).displayAmPm(true).
                        listener(new SingleDateAndTimePickerDialog.Listener() {

                            @Override

                            public void onDateSelected(Date date) {
                                // Compares the chosen moment with the time already shown, which
                                // displayTimeDate sets 30 minutes ahead. With 14:40 shown,
                                // choosing 14:30 on the same day opens the phone dialog, while
                                // 14:45 is accepted.
                                String datetime = date_time.getText().toString().trim();
                                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");

                                try {
                                    // A time earlier than the one shown has to be booked by phone
                                    if (date.before(dateFormat.parse(datetime))) {
                                        final Dialog dialog = new Dialog(SelectLocation.this);
                                        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
                                        dialog.setContentView(R.layout.call_office);
                                        dialog.setTitle("Example Booking Desk");
                                        dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                                                R.mipmap.logo);
                                        Button done = (Button) dialog.findViewById(R.id.call_done);
                                        done.setText("OK");
                                        ((TextView) dialog.findViewById(R.id.dialog_message)).setText("For Booking less than 30 minute,Please call us");
                                        final Button call_uk = (Button) dialog.findViewById(R.id.call_uk);
                                        final Button call_us = (Button) dialog.findViewById(R.id.call_us);
                                        call_uk.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Constants.NUMBER is set before makeCall because,
                                                // when permission has to be asked first,
                                                // onRequestPermissionsResult dials from that field.
                                                Constants.NUMBER="01632 960111";
                                                makeCall("01632 960111");
                                                dialog.dismiss();
                                            }
                                        });

                                        call_us.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Constants.NUMBER="+1 (555)0100123";
                                                makeCall(Constants.NUMBER);
                                                dialog.dismiss();
                                            }
                                        });
                                        ImageView image = (ImageView) dialog.findViewById(R.id.dialog_image);
                                        image.setImageResource(R.drawable.cross);
                                        done.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                dialog.dismiss();
                                            }
                                        });
                                        dialog.show();
                                    } else {
                                        if(switchASAP.isChecked()==true)
                                            switchASAP.setChecked(false);
                                        // Written with the same pattern that was parsed above,
                                        // which Continue later splits on the space.
                                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                                        String currentDateandTime = sdf.format(date);
                                        date_time.setText(currentDateandTime);
                                    }
                                    System.out.println(date);
                                } catch (ParseException e) {
                                    // If the shown text doesn't match the pattern, the stack trace
                                    // is printed and date_time keeps its text.
                                    e.printStackTrace();
                                }

                            }

                        }).display();
                break;
            case R.id.continue_booking_one:
                // For valid number and pickup location and duration or drop location
                // not null
                if (validated()) {
                    // if user booking is return trip booking
                    if(prefs.getString("returnYes","").equalsIgnoreCase("Y"))
                    {
                        // For a return trip the fields go to Constants.bundleReturn instead of
                        // preferences, under the same key names a single trip uses.
                        Intent intnet = new Intent(this, SelectVehicle.class);

                        Constants.bundleReturn.putString("pickupt", pickup.getText().toString());
                        // A trip sends the drop-off address under "dropofft", while a hire sends
                        // the hour count instead, such as "5" for "5 Hours (100Km)".
                        if (!Constants.IS_DURATION) {

                            Constants.bundleReturn.putString("dropofft", duration.getText().toString());
                        } else {
                            Constants.bundleReturn.putString("dropofft", durationHours);
                        }
                        // date_time holds the date and the time separated by one space, so index 0
                        // is the date and index 1 the time.
                        Constants.bundleReturn.putString("DATEt", date_time.getText().toString().split(" ")[0]);
                        Constants.bundleReturn.putString("timet", date_time.getText().toString().split(" ")[1]);

                        // Pickup coordinates are stored here only for a hire with a map-chosen
                        // pickup. For trips, putValues in ParserTask stores start and end once a
                        // route comes back.
                        if (Constants.IS_DURATION && Constants.isMapPickup) {
                            Constants.bundleReturn.putDouble("LATSTARTt", starting.latitude);
                            Constants.bundleReturn.putDouble("LANGSTARTt", starting.longitude);

                        }
                        Constants.bundleReturn.putString("VIA1", viaA1);
                        Constants.bundleReturn.putString("VIA2", viaA2);
                        Constants.bundleReturn.putString("VIA3", viaA3);


                        // Request code 99. Its result swaps the stored pickup and drop-off back
                        // into the fields for the return leg (a hire keeps its fields).
                        startActivityForResult(intnet, 99);
                        overridePendingTransition(R.anim.slide_in_left_m, R.anim.slide_out_right_m);

                    }
                    else
                    {
                        Intent intnet = new Intent(this, SelectVehicle.class);

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("pickupt", pickup.getText().toString());

                        if (!Constants.IS_DURATION) {

                            editor.putString("dropofft", duration.getText().toString());

                        } else {
                            editor.putString("dropofft", durationHours);
                        }
                        editor.putString("DATEt", date_time.getText().toString().split(" ")[0]);
                        editor.putString("timet", date_time.getText().toString().split(" ")[1]);

                        if (Constants.IS_DURATION && Constants.isMapPickup) {

                            Util.putDouble(editor, "LATSTARTt", starting.latitude);
                            Util.putDouble(editor, "LANGSTARTt", starting.longitude);

                        }

                        editor.putString("VIA1", viaA1);
                        editor.putString("VIA2", viaA2);
                        editor.putString("VIA3", viaA3);
                        // commit writes synchronously, so the values are stored before
                        // SelectVehicle starts reading them.
                        editor.commit();
                        startActivityForResult(intnet, 99);
                        overridePendingTransition(R.anim.slide_in_left_m, R.anim.slide_out_right_m);

                    }

                }

                break;

            case R.id.duration:
                // if user is select drop from map
                if (!Constants.IS_DURATION) {
                    // In trip mode with map drop-off on, a tap opens the map picker at maplati and
                    // maplong. In typing mode the tap only focuses the field.
                    if (Constants.isMapdropoff) {
                        Intent i = new Intent(SelectLocation.this, FullScreenMapActivity.class);
                        i.putExtra("latitude", (maplati));
                        i.putExtra("longitude", maplong);
                        i.putExtra("pickUp", "Y");
                        startActivityForResult(i, PLACE_AUTOCOMPLETE_REQUEST_CODE_END);

                    }
                } else {
                    // if user select duration option

                    final Dialog dialog = new Dialog(this);
                    dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
                    dialog.setContentView(R.layout.duration_select);
                    dialog.setTitle("Example Booking Desk");
                    dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                            R.mipmap.logo);

                    // The spinner lists durationOptions, and its position maps to hours as
                    // position + 3.
                    Spinner spinner4 = (Spinner) dialog.findViewById(R.id.duration_spinner);
                    ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(this,
                            android.R.layout.simple_list_item_1, durationOptions);
                    spinner4.setAdapter(adapter4);
                    // Each opening starts from the first option. The field text and the hour count
                    // change only when done is tapped.
                    resultDuration = durationOptions[0];
                    spinner4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                            // Tracks only the label. The hour count is read from the spinner
                            // itself when done is tapped.
                            resultDuration = durationOptions[pos];

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {

                        }

                    });

                    dialog.show();
                    TextView done = (TextView) dialog.findViewById(R.id.duration_done);
                    done.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The field shows the label while durationHours keeps the count that
                            // is sent on, so position 2 gives "5 Hours (100Km)" and "5".
                            duration.setText(resultDuration);
                            // options start at 3 hours
                            durationHours = String.valueOf(spinner4.getSelectedItemPosition() + 3);
                            dialog.dismiss();
                        }
                    });

                }
                break;

            case R.id.edit_drop:

                // on edit drop select logic
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Switches the drop-off from map mode to typing mode. The field becomes editable,
                // the drop-off point and its marker go away, and Constants.MILES goes back to 0 so
                // the old distance is no longer held.
                if (Constants.isMapdropoff && !Constants.IS_DURATION) {
                    Constants.isMapdropoff = false;
                    editDrop.setImageResource(R.drawable.ic_create_black_24dp);
                    duration.setFocusableInTouchMode(true);
                    duration.setFocusable(true);
                    duration.setText("");
                    // With a route drawn, clear removes everything, so only the pickup marker is
                    // put back.
                    if (starting != null && ending != null) {

                        mMap.clear();
                        // Add marker and path for starting point on map
                        start = mMap.addMarker(new MarkerOptions().position(starting)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_a)));

                        setCamera(starting);

                    }
                    if (end != null) {
                        end.remove();
                    }

                    ending = null;
                    Constants.MILES = 0.0;
                    imm.showSoftInput(duration, InputMethodManager.SHOW_IMPLICIT);

                } else if (!Constants.isMapdropoff && !Constants.IS_DURATION) {
                    Constants.isMapdropoff = true;

                    duration.setFocusable(false);
                    duration.setText("");
                    editDrop.setImageResource(R.drawable.ic_b);
                    imm.hideSoftInputFromWindow(duration.getWindowToken(), 0);

                }

                break;
            case R.id.edit_pickup:
                // on edit pickup select logic
                InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The same toggle for the pickup. Leaving map mode drops the pickup point and
                // keeps only the drop-off marker, and returning to map mode clears the text so a
                // new point has to be picked.
                if (Constants.isMapPickup) {
                    Constants.isMapPickup = false;
                    editPickup.setImageResource(R.drawable.ic_create_black_24dp);
                    pickup.setFocusableInTouchMode(true);
                    pickup.setFocusable(true);
                    pickup.setText("");
                    if (starting != null && ending != null) {


                        mMap.clear();
                        // Add marker for end point on map
                        end = mMap.addMarker(new MarkerOptions().position(ending)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_b)));
                        setCamera(ending);

                    }
                    starting = null;
                    if (start != null) {
                        start.remove();
                    }

                    Constants.MILES = 0.0;
                    imm1.showSoftInput(pickup, InputMethodManager.SHOW_IMPLICIT);

                } else {
                    Constants.isMapPickup = true;

                    pickup.setFocusable(false);
                    pickup.setText("");
                    editPickup.setImageResource(R.drawable.ic_a);
                    imm1.hideSoftInputFromWindow(pickup.getWindowToken(), 0);

                }
                break;
        }
    }

    /*
    * this method validates the fields entered by the user
    * */
    private boolean validated() {
        // Checks that the pickup, the drop-off or duration, and the date text are not empty. Each
        // empty field gets a red hint, and the result is false if any field is empty.
        boolean valid = true;
        // pick up address
        if (pickup.getText().toString().isEmpty()) {
            valid = false;
            pickup.setHintTextColor(Color.RED);
        }
        // duration or drop location
        if (duration.getText().toString().isEmpty()) {
            valid = false;

            duration.setHintTextColor(Color.RED);
        }

        // booking date
        if (date_time.getText().toString().isEmpty()) {
            valid = false;

            date_time.setHintTextColor(Color.RED);
        }


        if (date_time.getText().toString().isEmpty()) {
            valid = false;

            date_time.setHintTextColor(Color.RED);
        }

        return valid;
    }

    // logic to set camera on animation position
    private void setCamera(LatLng position) {
        // Jumps to the point at the current zoom, then animates to zoom 7 around it.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(position));

        CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(position, 7f);
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

    }

    /**
     * Handles the map-picker results (1 for pickup, 2 for drop-off, 18 to 20 for via slots) and
     * the SelectVehicle result (99). Each point result replaces the marker for its slot, moves the
     * camera and requests a route once both ends exist.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE_START && resultCode == RESULT_OK) {
            // set start point latlng on condition base start point selected from map
            starting = new LatLng(maplati, maplong);
            if (data != null) {
                // set_from_map stops onLocationChanged from moving the map, and it sends
                // onMapReady to the chosen point.
                set_from_map = true;
                // get data attached to intent from map ui
                maplati = data.getDoubleExtra("latitude", 0.0);
                maplong = data.getDoubleExtra("longitude", 0.0);
                String placeAddress = data.getStringExtra("addressLine");
                String placeId = data.getStringExtra("placeId");
                pickup.setText(placeAddress);
                starting = null;
                starting = new LatLng(maplati, maplong);
                // The old marker is removed first, so the pickup keeps a single marker.
                if (start != null) {
                    start.remove();
                }
                // Add marker and path for starting point on map
                start = mMap.addMarker(new MarkerOptions().position(starting)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_a)));
                setCamera(starting);
                // A route is requested only when both ends exist, since getDirectionsUrl reads
                // both.
                if (starting != null && ending != null) {

                    setPath();
                }
            }
        }

        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE_END && resultCode == RESULT_OK) {
            if (data != null) {
                set_from_map = true;
                // get drop data from map ui page
                maplati = data.getDoubleExtra("latitude", 0.0);
                maplong = data.getDoubleExtra("longitude", 0.0);
                String placeAddress = data.getStringExtra("addressLine");
                String placeId = data.getStringExtra("placeId");
                duration.setText(placeAddress);
                ending = null;
                ending = new LatLng(maplati, maplong);
                if (end != null) {
                    end.remove();
                }
                // Add marker and path for end point on map
                end = mMap.addMarker(new MarkerOptions().position(ending)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_b)));
                setCamera(ending);


                if (starting != null && ending != null) {

                    setPath();
                }
            }

        }
        // Via slot 0. The address goes into viaA1, which Continue sends on, and into the row text
        // captured by wayPointsStart.
        if (requestCode == 18 && resultCode == RESULT_OK) {

            maplati = data.getDoubleExtra("latitude", 0.0);
            maplong = data.getDoubleExtra("longitude", 0.0);
            this.viaA1 = data.getStringExtra("addressLine");
            String placeId = data.getStringExtra("placeId");
            txtViaAddress.setText(viaA1);
            wayPointsAddress = null;
            wayPointsAddress = new LatLng(maplati, maplong);
            if (wpAddress != null) {
                wpAddress.remove();
            }
            // Add marker for the via point on map
            wpAddress = mMap.addMarker(new MarkerOptions().position(wayPointsAddress)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.via_address)));
            setCamera(wayPointsAddress);
            // Appended to latLngs for drawPath, and removeMarker takes it out again.
            latLngs.add(wayPointsAddress);

            // wayPointsAddress was just set, so this only waits for both ends.
            if (wayPointsAddress != null && starting != null && ending != null) {
                setPath();
            }
        }
        // Slot 1 follows the same steps as slot 0, using viaA2 and the second via marker.
        if (requestCode == 19 && resultCode == RESULT_OK) {


            maplati = data.getDoubleExtra("latitude", 0.0);
            maplong = data.getDoubleExtra("longitude", 0.0);
            this.viaA2 = data.getStringExtra("addressLine");
            String placeId = data.getStringExtra("placeId");
            txtViaAddress.setText(viaA2);
            wayPointsAddress1 = null;
            wayPointsAddress1 = new LatLng(maplati, maplong);
            if (wpAddress1 != null) {
                wpAddress1.remove();
            }
            // Add marker for the via point on map
            wpAddress1 = mMap.addMarker(new MarkerOptions().position(wayPointsAddress1)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.via_address)));
            setCamera(wayPointsAddress1);
            latLngs.add(wayPointsAddress1);

            if (wayPointsAddress1 != null && starting != null && ending != null) {
                setPath();
            }
        }

        // Slot 2 follows the same steps, using viaA3 and the third via marker.
        if (requestCode == 20 && resultCode == RESULT_OK) {

            maplati = data.getDoubleExtra("latitude", 0.0);
            maplong = data.getDoubleExtra("longitude", 0.0);
            this.viaA3= data.getStringExtra("addressLine");
            String placeId = data.getStringExtra("placeId");
            txtViaAddress.setText(viaA3);
            wayPointsAddress2 = null;
            wayPointsAddress2 = new LatLng(maplati, maplong);
            if (wpAddress2 != null) {
                wpAddress2.remove();
            }
            // Add marker for the via point on map
            wpAddress2 = mMap.addMarker(new MarkerOptions().position(wayPointsAddress2)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.via_address)));
            setCamera(wayPointsAddress2);
            latLngs.add(wayPointsAddress2);

            if (wayPointsAddress2 != null && starting != null && ending != null) {
                setPath();
            }
        }


        if (requestCode == 99 && resultCode == RESULT_OK) {
            linearHeader.setVisibility(View.VISIBLE);
            // Swaps the ends: the previous drop-off becomes the pickup, and the previous pickup
            // becomes the drop-off, and the route is fetched for them. A hire keeps its pickup and
            // hours.
            if (!Constants.IS_DURATION) {
                // Reads the keys that the single-trip branch of Continue wrote.
                pickup.setText(prefs.getString("dropofft",""));
                duration.setText(prefs.getString("pickupt",""));
                // Swaps the stored coordinates through a temporary, so the new route runs in the
                // reverse direction.
                LatLng from = starting;
                starting = ending;
                ending = from;
                if (starting != null && ending != null) {
                    setPath();
                }
            }

        }
    }

    // date picker, followed by the time picker
    private void setDate() {

        // Date picker that starts at the shown date. Once a date is chosen it opens setTime.
        Calendar mcurrentDate = Calendar.getInstance(TimeZone.getDefault());
        if (date_time.getText().toString().length() > 0) {
            String dateTime = date_time.getText().toString().trim();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            try {
                mcurrentDate.setTime(dateFormat.parse(dateTime));
            } catch (ParseException e) {
                e.printStackTrace();
            }

        } else {
            mcurrentDate.set(Calendar.YEAR, mcurrentDate.get(Calendar.YEAR));

        }
        android.app.DatePickerDialog mDatePicker = new DatePickerDialog(this, new android.app.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datepicker, int selectedyear,
                                  int selectedmonth, int selectedday) {

                // The Constants fields keep the chosen date, and setTime compares Constants.day
                // with today's day.
                Constants.year=selectedyear;
                Constants.month=selectedmonth;
                Constants.day=selectedday;
                // Written as "dd/MM/yyyy" with the month made one-based again, so month index 4 is
                // written 05.
                date = String.format("%02d/%02d/%02d", selectedday, selectedmonth + 1, selectedyear);
                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR, hour);
                c.set(Calendar.MINUTE, minute);

                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.MINUTE,calendar.get(Calendar.MINUTE)+(30));

                // The time picker follows the date picker.
                setTime();


            }
        }, mcurrentDate.get(Calendar.YEAR), mcurrentDate.get(Calendar.MONTH), Constants.day);

        // Days before the parsed start date can't be chosen.
        mDatePicker.getDatePicker().setMinDate(mcurrentDate.getTimeInMillis());
        mDatePicker.show();

    }

    // time picker starting at the current time plus 30 minutes
    private void setTime() {
        // Time step after setDate. Its callback accepts a time later than 30 minutes from now, or
        // any time when Constants.day isn't today's day of month, and then writes the date and
        // time into date_time. Any other time opens the phone dialog.
        final Calendar timeCal = Calendar.getInstance();
        int temp = timeCal.get(Calendar.MINUTE);
        int time_30_min = temp + 30;
        final int pickerHour;
        final int minu;
        // set next time +30 minute working
        if (time_30_min > 59) {
            pickerHour = timeCal.get(Calendar.HOUR_OF_DAY);
            timeCal.set(Calendar.MINUTE, time_30_min);
            minu = timeCal.get(Calendar.MINUTE);
        } else {
            pickerHour = timeCal.get(Calendar.HOUR_OF_DAY);
            minu = timeCal.get(Calendar.MINUTE);
        }
        final int pickerMinute = minu + 30;

        // initatial time and hour with current time
        TimePickerDialog mTimePicker = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minuteOfHour, int second) {

                selectedHour_m=hourOfDay;
                selectedMinute_m=minuteOfHour;
                Calendar datetime_cal = Calendar.getInstance();
                datetime_cal.set(Calendar.HOUR, selectedHour_m);
                datetime_cal.set(Calendar.MINUTE, selectedMinute_m);
                // earliest time that can be booked in the app
                Calendar c = Calendar.getInstance();
                c.set(Calendar.MINUTE, c.get(Calendar.MINUTE)+30);
                Calendar today = Calendar.getInstance();
                if (datetime_cal.compareTo(c) <= 0 && today.get(Calendar.DAY_OF_MONTH) == Constants.day) {
                    // less than 30 minutes ahead: the booking has to be made by phone
                    final Dialog dialog = new Dialog(SelectLocation.this);
                    dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
                    dialog.setContentView(R.layout.call_office);
                    dialog.setTitle("Example Booking Desk");
                    dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                            R.mipmap.logo);
                    Button done = (Button) dialog.findViewById(R.id.call_done);
                    done.setText("OK");
                    ((TextView) dialog.findViewById(R.id.dialog_message)).setText("For Booking less than 30 minute,Please call us");
                    final Button call_uk = (Button) dialog.findViewById(R.id.call_uk);
                    final Button call_us = (Button) dialog.findViewById(R.id.call_us);
                    call_uk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Set before calling for the same reason as in the date dialog: a
                            // delayed permission grant dials this same number.
                            Constants.NUMBER = "01632 960111";
                            makeCall("01632 960111");
                            dialog.dismiss();
                        }
                    });

                    call_us.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Constants.NUMBER = "+1 (555)0100123";
                            makeCall(Constants.NUMBER);
                            dialog.dismiss();
                        }
                    });
                    ImageView image = (ImageView) dialog.findViewById(R.id.dialog_image);
                    image.setImageResource(R.drawable.cross);
                    done.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                else
                {
                    // 9:05 PM gives "21:05" here and hour 9 below.
                    time = String.format("%02d:%02d", selectedHour_m, selectedMinute_m);
                    if (selectedHour_m > 11) {
                        hour = selectedHour_m - 12;
                    } else {
                        hour = selectedHour_m;
                    }
                    minute = selectedMinute_m;

                    // date comes from onDateSet in setDate, in "dd/MM/yyyy" form.
                    date_time.setText(date + " " + time);

                }

            }
        }, pickerHour, pickerMinute, false);

        // The library dialog is shown through the platform FragmentManager.
        android.app.FragmentManager fm = getFragmentManager();
        mTimePicker.show(fm, "TimePickerDialog");
    }

    /**
     * Plays the reverse of the slide used when moving forward.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out_left_m, R.anim.slide_in_right_m);
    }

    /**
     * Dials with ACTION_CALL. On Android 6 and later without CALL_PHONE it asks for the permission
     * instead, and the grant handler then dials Constants.NUMBER, which each caller sets first.
     */
    private void makeCall(String phoneNum) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkPermission()) {
                requestPermission();
            } else {
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum)));
            }
        } else {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum)));
        }
    }

    /**
     * True only when CALL_PHONE is granted.
     */
    private boolean checkPermission() {

        int result = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both branches request CALL_PHONE with code 1, so the rationale check doesn't change what is
     * asked.
     */
    private void requestPermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CALL_PHONE)) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, 1);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, 1);
        }

    }


    /**
     * Code 1 is the phone permission. REQUEST_CODE_LOCATION starts location updates on a grant, or
     * shows a toast otherwise.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case 1:
                if (grantResults.length > 0) {
                    // grantResults[0] is CALL_PHONE, the only permission requested with code 1.
                    boolean PhoneCallAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (PhoneCallAccepted)
                    {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + Constants.NUMBER));
                        if(checkPermission())
                        startActivity(callIntent);

                    }
                }
                break;

            case REQUEST_CODE_LOCATION:

                // One result is expected, since a single permission was requested.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocationUpdates();

                } else {

                    Toast.makeText(this,
                            "Permission was denied or request was cancelled",
                            Toast.LENGTH_SHORT).show();
                }

                break;
        }

    }


    /**
     * Builds the Directions web-service URL: origin and destination as "lat,lng", the sensor flag,
     * the API key from preferences, and then the via waypoints.
     */
    private String getDirectionsUrl(LatLng origin, LatLng dest) {

        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;

        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;


        // Sensor enabled
        String sensor = "sensor=false";
        String output = "json";
        String waypoints = "";
        String parameters = str_origin + "&" + str_dest + "&" + sensor;
        // With slots 0 and 2 set this gives "via:a,b|via:c,d", because the bar is added only when
        // something came before. With no slot set the waypoints parameter is sent empty.
        StringBuilder builder = new StringBuilder();
        if (wayPointsAddress != null)
            builder.append("via:" + wayPointsAddress.latitude + "," + wayPointsAddress.longitude);
        if (wayPointsAddress1 != null)
            builder.append((builder.length() > 0 ? "|" : "") + "via:" + wayPointsAddress1.latitude + "," + wayPointsAddress1.longitude);
        if (wayPointsAddress2 != null)
            builder.append((builder.length() > 0 ? "|" : "") + "via:" + wayPointsAddress2.latitude + "," + wayPointsAddress2.longitude);
        waypoints = "&waypoints=" + builder.toString();
        // Building the parameters to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/"
                + output + "?" + parameters + "&key=" + prefs.getString("key", "")  + waypoints;
        // logged without the api key
        Log.e("DIDIDIID", "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters + waypoints);
        return url;
    }


    /**
     * Starts DownloadTask, whose onPostExecute starts ParserTask, which draws the route and stores
     * the estimates. Both ends have to be set, since getDirectionsUrl reads their coordinates.
     */
    private void setPath() {

        String url = getDirectionsUrl(starting, ending);
        DownloadTask downloadTask = new DownloadTask();
        // Start downloading json data from Google Directions API
        downloadTask.execute(url);
    }

    /**
     * Runs on the DownloadTask background thread. Lines are joined without separators into one
     * string, and an error inside the try is logged and leaves data empty.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);

            // Creating an http connection to communcate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(
                    iStream));

            StringBuffer sb = new StringBuffer();

            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            data = sb.toString();

            br.close();

        } catch (Exception e) {
            Log.e("Error ", e.toString());
        } finally {
            iStream.close();
            urlConnection.disconnect();
        }
        return data;
    }

    /**
     * Encodes as UTF-8 form data, returning the input unchanged if the charset is unavailable.
     */
    String urlEncode(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }



    /**
     * This function is use for draw to path on google map
     */
    void drawPath() {
        // Uses GoogleDirection with the key from preferences, going from starting through the
        // latLngs points in list order to ending, in driving mode. On success it draws each leg's
        // steps as polylines and fits the camera to the route bounds. On failure nothing happens.
        GoogleDirection.withServerKey(prefs.getString("key", ""))
                .from(starting)
                .and(latLngs)
                .to(ending)
                .transportMode("driving")
                .execute(new DirectionCallback() {
                    @Override
                    public void onDirectionSuccess(Direction direction, String rawBody) {
                        if (direction.isOK()) {
                            Log.v("rasasa",rawBody + " : "+direction.getGeocodedWaypointList() +" : " + direction.getRouteList());
                            // Only the first route in the response is drawn.
                            Route route = direction.getRouteList().get(0);
                            int legCount = route.getLegList().size();
                            for (int index = 0; index < legCount; index++) {
                                Leg leg = route.getLegList().get(index);
                                List<Step> stepList = leg.getStepList();
                                // The converter gets width 5 with red and width 3 with blue for
                                // the step lines.
                                ArrayList<PolylineOptions> polylineOptionList = DirectionConverter.createTransitPolyline(SelectLocation.this, stepList, 5, Color.RED, 3, Color.BLUE);
                                for (PolylineOptions polylineOption : polylineOptionList) {
                                    mMap.addPolyline(polylineOption);
                                }
                            }
                            setCameraWithCoordinationBounds(route);

                        }
                    }

                    @Override
                    public void onDirectionFailure(Throwable t) {
                    }
                });
    }
    /**
     * Animates to the route's south-west and north-east corners with 100 px padding.
     */
    private void setCameraWithCoordinationBounds(Route route) {
        LatLng southwest = route.getBound().getSouthwestCoordination().getCoordination();
        LatLng northeast = route.getBound().getNortheastCoordination().getCoordination();
        LatLngBounds bounds = new LatLngBounds(southwest, northeast);
        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
    }
    /**
     * Parses the Directions JSON off the UI thread. Back on the UI thread it replaces the drawn
     * route, stores the start and end coordinates, and writes the distance in miles and the
     * duration to preferences and Constants. Without a route it falls back to a straight-line
     * estimate.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        // Parsing the data in non-ui thread
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            // Any parse error, including an empty body, leaves routes null, which onPostExecute
            // treats as no route.
            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;

            try {
                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();

                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();


        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {

            // Each route's list is read like this: entry 0 holds "distance", entry 1 holds
            // "duration", and the rest hold "lat" and "lng" points.
            ArrayList<LatLng> points = null;
            PolylineOptions polyLineOptions = null;

            MarkerOptions markerOptions = new MarkerOptions();
            // Removes the previous route line before drawing the new one.
            if (polylines != null) {
                for (Polyline polyline : polylines) {
                    polyline.remove();
                }
                polylines.clear();
            } else {
                polylines = new ArrayList<Polyline>();
            }
            try {
                Log.e("Error", (result != null ? result.size() : 0) + "rraversing route size");
                String final_minutes = "";
                // Traversing through all the routes
                String distance = "";
                String duration = "";

                LatLng mapCenter = null;
                if (result != null && result.size() > 0) {
                    // The options are rebuilt for each route, so only the last route's line is
                    // drawn, and distance and duration hold that route's values.
                    for (int i = 0; i < result.size(); i++) {
                        points = new ArrayList<LatLng>();
                        polyLineOptions = new PolylineOptions();

                        // Fetching i-th route
                        List<HashMap<String, String>> path = result.get(i);


                        // Fetching all the points in i-th route
                        for (int j = 0; j < path.size(); j++) {
                            HashMap<String, String> point = path.get(j);

                            if (j == 0) {    // Get distance from the list
                                distance = point.get("distance");
                                continue;
                            } else if (j == 1) { // Get duration from the list
                                duration = point.get("duration");
                                continue;
                            }

                            double lat = Double.parseDouble(point.get("lat"));
                            double lng = Double.parseDouble(point.get("lng"));
                            final LatLng position = new LatLng(lat, lng);
                            // The middle entry marks where the info marker goes. With 12 entries
                            // that is entry 6, the fifth point after the two metadata entries.
                            if (j == (path.size() / 2))
                                mapCenter = position;

                            points.add(position);
                        }

                        // Adding all the points in the route to LineOptions
                        polyLineOptions.addAll(points);
                        polyLineOptions.width(6);
                        polyLineOptions.color(Color.parseColor("#db3259"));

                    }
                }


                SharedPreferences.Editor editor = prefs.edit();
                double final_minute;
                // Drawing polyline in the Google Map for the i-th route
                if (polyLineOptions != null) {

                    polylines.clear();
                    Polyline polyline = mMap.addPolyline(polyLineOptions);
                    polylines.add(polyline);
                    putValues(editor);
                    // invisible marker whose info window shows the estimated route
                    Marker markL1 = mMap.addMarker(new MarkerOptions().position(mapCenter)
                            .title("Estimated Route").snippet(duration + " | " + distance));


                    Constants.hours = duration;
                    // Distance text such as "12.3 km" has its first token read with commas
                    // removed, divided by 1.60934 and rounded to two places, giving 7.64 miles.
                    // "1,234" is read as 1234.
                    String[] tokens = distance.split(" ");
                    double distance_in_km = Double.parseDouble(tokens[0].replace(",", ""));
                    distance_in_km = distance_in_km / 1.60934;
                    String mi = String.format("%.2f", distance_in_km);
                    double miles = Double.parseDouble(mi);
                    // Return trips store the duration under "hoursReturn", so the first leg's
                    // "hours" is kept. Both branches write "estimatedRoutet".
                    if(prefs.getString("returnYes","").equalsIgnoreCase("Y"))
                    {
                        editor.putString("hoursReturn",Constants.hours);
                        editor.putString("estimatedRoutet", duration + " | " + mi + " MILES");

                    }
                    else
                    {
                        editor.putString("hours",Constants.hours);
                        editor.putString("estimatedRoutet", duration + " | " + mi + " MILES");
                    }
                    editor.commit();
                    Constants.MILES = miles;
                    // Alpha 0 hides the pin while its info window stays open, showing duration and
                    // distance.
                    markL1.setAlpha(0);
                    markL1.setInfoWindowAnchor(0.5f, 1f);
                    markL1.showInfoWindow();
                    // get time in minutes from duration

                    String minutes_hours[] = duration.split(" ");
                    int array_length = minutes_hours.length;
                    if (array_length > 2) {

                        double hours = Double.parseDouble(minutes_hours[0]);
                        double minutes = Double.parseDouble(minutes_hours[2]);
                        hours = hours * 60;
                        final_minute = (hours + minutes);

                    } else {
                        final_minute = Double.parseDouble(minutes_hours[0]);
                    }
                }

                else
                {

                    // Fallback when no route came back, including after a failed download: it uses
                    // the straight-line distance between the two ends.
                    float[] distanceResult = new float[1];
                    // Calculate straight line distance

                    Location.distanceBetween(starting.latitude, starting.longitude,
                            ending.latitude, ending.longitude, distanceResult);

                    // meters to km, then km to miles
                    double miles = distanceResult[0] / 1000.0f / 1.60934;

                    // Rounded to whole miles, so 8,000 m is 8 km, or 4.97 miles, shown as "5
                    // MILES".
                    String distance_between = String.format("%.0f MILES", miles);
                    putValues(editor);
                    // minutes

                    final_minutes = "" + (int) Math.ceil(Math.round(distanceResult[0]/11.0f/60.0*10.0)/10.0);
                    // A zero result is raised to 1, so a very short distance still shows a time.
                    if(final_minutes.equals("0"))
                    {
                        final_minutes="1";
                    }
                    final_minute=Double.parseDouble(final_minutes);
                    // From 60 up the value is split into hours and remaining minutes, so 75
                    // becomes "1 Hours 15 MINUTES".
                    if(final_minute>=60)
                    {
                        final_minutes=String.format("%.0f Hours ",Math.floor(final_minute/60))+String.format("%.0f",final_minute%60);
                    }
                    final_minutes=final_minutes+" MINUTES";
                    if(prefs.getString("returnYes","").equalsIgnoreCase("Y"))
                    {
                        editor.putString("estimatedRoutet",final_minutes + " | " + distance_between);

                    }
                    else
                    {
                        editor.putString("estimatedRoutet", final_minutes + " | " + distance_between);

                    }
                    editor.commit();

                }


                // The bounds cover both ends and each via point that is set, and the camera fits
                // them with 50 px padding.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(starting);
                builder.include(ending);

                if(wayPointsAddress!=null)
                builder.include(wayPointsAddress);
                if(wayPointsAddress1!=null)
                    builder.include(wayPointsAddress1);
                if(wayPointsAddress2!=null)
                    builder.include(wayPointsAddress2);

                builder.include(ending);

                LatLngBounds bounds = builder.build();

                int padding = 50; // offset from edges of the map in pixels

                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds,padding);
                // Stores the minutes as the text of a double, such as "65.0".
                Constants.MINUTES=""+final_minute;
                mMap.animateCamera(cu, new GoogleMap.CancelableCallback() {

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onCancel() {
                    }
                });


            } catch (Exception e) {
                // An exception in the steps above is printed, and the steps after it are skipped.
                e.printStackTrace();
            }
        }

    }

    /**
     * Fetches the Directions response on a background thread and hands the body to ParserTask.
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {

        // Downloading data in non-ui thread
        @Override
        protected String doInBackground(String... url) {
            String data;
            try {
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.e("Error", e.toString());
                // A failure gives an empty body, which leads ParserTask to the straight-line
                // fallback.
                data = "";
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Started from onPostExecute, which runs on the UI thread as AsyncTask.execute
            // requires.
            new ParserTask().execute(result);
        }
    }

    // stores start and end coordinates of the route
    private void putValues(SharedPreferences.Editor editor) {
        // Writes both ends through Util.putDouble and commits, so starting and ending have to be
        // non-null.
        Util.putDouble(editor, "LATSTARTt", starting.latitude);
        Util.putDouble(editor, "LANGSTARTt", starting.longitude);
        Util.putDouble(editor, "LATENDt", ending.latitude);
        Util.putDouble(editor, "LANGENDt", ending.longitude);
        editor.commit();
    }

    // GPS TRACK
    @Override
    public void onLocationChanged(Location location) {
        // A fix is used only while no point has been chosen on the map.
        if (!set_from_map) {
            Log.d("changed", "onLocationChanged...");
            mCurrentLocation = location;
            // Getting latitude of the current location
            Log.d("mCurrentLocation", mCurrentLocation.getLatitude() + " : " + mCurrentLocation.getLongitude());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Asking for the map again re-runs onMapReady, which now centers on
                    // mCurrentLocation.
                    mapFragment.getMapAsync(SelectLocation.this);
                }
            });

        }
        // Updates stop after the first fix whatever set_from_map is, so the location is read once
        // per connection.
        stopLocationUpdates();

    }

    /**
     * Sets a 10-second interval, a 5-second fastest interval and high accuracy.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Updates restart here only when connected and mRequestingLocationUpdates is false.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (mGoogleApiClient.isConnected() && !mRequestingLocationUpdates) {

            startLocationUpdates();
            Log.d("", "Location update resumed ...");
        }

    }

    /**
     * Connecting leads to onConnected, which starts the location updates.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d("", "onStart called...");
        mGoogleApiClient.connect();
    }

    /**
     * Disconnecting ends the updates along with the client, and onStart reconnects it.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.d("", "onStop called ...");
        mGoogleApiClient.disconnect();
        Log.d("", "isConnected ...: " + mGoogleApiClient.isConnected());
    }

    /**
     * Starts fused updates if fine location is granted, and otherwise asks with
     * REQUEST_CODE_LOCATION, whose grant calls back here. When the platform says a rationale is
     * due, a Snackbar's ENABLE action does the same check on tap.
     */
    protected void startLocationUpdates() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            Snackbar.make(
                    findViewById(android.R.id.content),
                    "Please Grant Permissions",
                    Snackbar.LENGTH_INDEFINITE).setAction(
                    "ENABLE",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ActivityCompat.checkSelfPermission(SelectLocation.this,
                                    android.Manifest.permission.ACCESS_FINE_LOCATION
                            ) != PackageManager.PERMISSION_GRANTED) {
                                // Request permission
                                ActivityCompat.requestPermissions(SelectLocation.this,
                                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                                        REQUEST_CODE_LOCATION
                                );

                            } else {

                                // Request location updates
                                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, SelectLocation.this);
                                Log.d("", "Location update started ...: ");

                            }
                        }
                    }
            ).show();
        } else {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // Request permission
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_CODE_LOCATION
                );
            } else {

                // Request location updates
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                Log.d("", "Location update started ...: ");

            }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d("Connected", "onConnected - isConnected ...: " + mGoogleApiClient.isConnected());
        // True in this class, so every connection starts updates.
        if (mRequestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    /**
     * Only logged. No fix arrives, and the map stays where onMapReady left it.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d("Failed", "Connection failed: " + connectionResult.toString());
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    // stop receiving location updates
    protected void stopLocationUpdates() {
        // Removes this activity as the location listener.
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        Log.d("Updates", "Location update stopped ...");
    }

    public void gpsChecker()
    {
        // Checks the device's location settings against mLocationRequest. A SUCCESS status needs
        // nothing, and RESOLUTION_REQUIRED shows the system dialog with request code 1000.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can initialize location
                        // requests here.
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(
                                    SelectLocation.this,
                                    1000);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                }
            }
        });
    }

    /*
	 * moves the camera to the given location
	 */
    public void setLocationOnMap(double latitude, double longitude) {
        // Moves without animation to the point at zoom 16, and does nothing before the map is
        // ready.
        LatLng PL = new LatLng(
                latitude, longitude);
        CameraPosition cameraPosition = new CameraPosition.Builder().target(PL)
                .zoom(16f)
                .tilt(0)
                .build();
        if (mMap != null) {

            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(PL, 16f));
        }
    }

    /**
     * Stores the row's text view, then opens the map picker with request code 18 for row 0, 19 for
     * row 1 or 20 for row 2, starting at the last chosen point. Any other position opens nothing.
     */
    public void wayPointsStart(int position, TextView txtViaAddress) {
        this.txtViaAddress = txtViaAddress;
        if (position == 0) {
            Intent i = new Intent(SelectLocation.this, FullScreenMapActivity.class);
            i.putExtra("latitude", (maplati));
            i.putExtra("longitude", maplong);
            i.putExtra("pickUp", "Y");
            startActivityForResult(i, 18);

        }
        if (position == 1) {
            Intent i = new Intent(SelectLocation.this, FullScreenMapActivity.class);
            i.putExtra("latitude", (maplati));
            i.putExtra("longitude", maplong);
            i.putExtra("pickUp", "Y");
            startActivityForResult(i, 19);
        }

        if (position == 2) {
            Intent i = new Intent(SelectLocation.this, FullScreenMapActivity.class);
            i.putExtra("latitude", (maplati));
            i.putExtra("longitude", maplong);
            i.putExtra("pickUp", "Y");
            startActivityForResult(i, 20);

        }
    }


    /**
     * Clears the via slot at the given position, moves the later slots up, removes its row and
     * redraws the route if both ends exist. With no rows left, every via point and latLngs are
     * cleared as well.
     */
    public void removeMarker(int position)
    {
        // Clears the slot's marker, coordinate and text only if the slot has a marker.
        if(position==0)
        {
            if (wpAddress != null) {
                wpAddress.remove();
                latLngs.remove(wayPointsAddress);
                wayPointsAddress = null;
                viaA1 = "";

            }
        }
        if(position==1)
        {
            if (wpAddress1 != null) {
                wpAddress1.remove();
                latLngs.remove(wayPointsAddress1);
                wayPointsAddress1 = null;
                viaA2="";

            }

        }

        if(position==2)
        {
            if (wpAddress2 != null) {
                wpAddress2.remove();
                latLngs.remove(wayPointsAddress2);
                wayPointsAddress2 = null;
                viaA3="";

            }
        }

        // The rows below the removed one move up, and their via points move up a slot with them.
        if(position==0)
        {
            // With three rows and row 0 removed, slot 0 takes slot 1, slot 1 takes slot 2, and
            // slot 2 is cleared. Removing row 2 needs no shift.
            wpAddress = wpAddress1;
            wayPointsAddress = wayPointsAddress1;
            viaA1 = viaA2;
        }
        if(position<=1)
        {
            wpAddress1 = wpAddress2;
            wayPointsAddress1 = wayPointsAddress2;
            viaA2 = viaA3;
            wpAddress2 = null;
            wayPointsAddress2 = null;
            viaA3 = "";
        }

        Log.v("posisisiis",""+position);
        // Removes by index, matching the adapter row.
        wayPoints.remove(position);
        viaAddressAdapter.notifyItemRemoved(position);
        // the rows below are numbered again
        viaAddressAdapter.notifyItemRangeChanged(position, wayPoints.size() - position);
        Log.v("wayPoints",""+wayPoints.size());
        // Shows the add icon again whenever fewer than three rows remain.
        if(wayPoints.size()==3)
        {
            imgAddAddress.setVisibility(View.GONE);
        }
        else
        {
            imgAddAddress.setVisibility(View.VISIBLE);
        }
        if(starting!=null && ending!=null)
        {

            // With no rows left, all via state is reset, and the route is then fetched without
            // waypoints.
            if(wayPoints.size()==0) {
                latLngs.clear();
                if (wpAddress != null) {
                    wpAddress.remove();
                }
                if (wpAddress1 != null) {
                    wpAddress1.remove();
                }
                if (wpAddress2 != null) {
                    wpAddress2.remove();
                }
                wayPointsAddress = null;
                wayPointsAddress1 = null;
                wayPointsAddress2 = null;

            }

            // Requests the route again with the shifted via slots.
            setPath();
        }

    }
}
