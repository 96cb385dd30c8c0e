/*
 * Shows the vehicles and prices for a trip held in default shared preferences, and passes the
 * chosen vehicle on to the ExtraInfo screen. When a directions key is stored, onCreate fetches the
 * route with DownloadTask, ParserTask turns it into a distance, and only then does GetFare request
 * prices. Without a key, GetFare runs at once with distance "0". GetFare refills vList, which the
 * adapter was built with, on the UI thread. The continue button checks login first, then that a
 * vehicle is selected, and an OK result from ExtraInfo finishes this screen with OK as well.
 */
package com.elnezo.passenger;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;

import directions.DirectionsJSONParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectVehicle extends AppCompatActivity {


    RecyclerView vehicleList;
    VehicleAdapter adapter;
    /**
     * GetFare clears and refills this same list object rather than replacing it, then calls
     * notifyDataSetChanged on the adapter that was constructed with it.
     */
    ArrayList<Vehicle> vList;
    Button contLayout;
    ProgressDialog mProgress;
    SharedPreferences prefs;
    /**
     * code is read from prefs in onCreate to pick currencySign, and GetFare reads it again so the
     * fare request uses the current stored value.
     */
    String currencySign, code = "";
    ProgressBar mProgressBar;
    private final String TAG = "SELECT_VEHICLE";
    /**
     * Sent as the miles query parameter. It stays "0" when no directions key is stored; otherwise
     * ParserTask sets it to the distance string of the last parsed route before it starts GetFare.
     */
    private String distanceMiles = "0";
    HashMap<String, String> fares = new HashMap<String, String>();
    /**
     * An empty key selects the path without routing in onCreate, where fares are requested
     * straight away.
     */
    private String googleKey = "";
    /**
     * Request code for Login; onActivityResult calls startActivityIntent again when Login returns
     * OK, so the user continues without pressing the button a second time.
     */
    private final int LOGG_ACTIVITY = 999;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle("Select Vehicle");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark)));
        setContentView(R.layout.select_vehicle);

        mProgressBar = (ProgressBar) findViewById(R.id.progressbar_select_vehicle);
        // Stays visible until GetFare's onPostExecute hides it on both its success and error
        // paths.
        mProgressBar.setVisibility(View.VISIBLE);

        vList = new ArrayList<>();

        vehicleList = (RecyclerView) findViewById(R.id.vehicle_recycle_view);
        vehicleList.setHasFixedSize(true);
        vehicleList.setLayoutManager(new LinearLayoutManager(this));

        contLayout = (Button) findViewById(R.id.cont_layout);
        contLayout.setActivated(false);

        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        code = prefs.getString("countrycodet", "");
        googleKey = prefs.getString("key", "");
        Constants.EXTRA_WAN_INFO = "";
        contLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityIntent();
            }
        });

        // GBP maps to the pound sign and EUR to the euro sign; any other code, including an empty
        // one, falls back to "$".
        if (code.equals("GBP")) {
            currencySign = "\u00A3";
        } else if (code.equals("EUR")) {
            currencySign = "\u20ac";
        } else {
            currencySign = "$";
        }
        adapter = new VehicleAdapter(this, vList, currencySign);
        vehicleList.setAdapter(adapter);
        // With no key there is no route to measure. If the device is offline, no request starts,
        // so the list stays empty and the progress bar stays visible.
        if (googleKey.equals("")) {
            if (Constants.isNetworkAvailable(SelectVehicle.this))
                new GetFare(SelectVehicle.this).execute();
            distanceMiles = "0";
        } else {
            // Fares are requested only at the end of the DownloadTask then ParserTask chain that
            // this starts.
            setPath(prefs.getString("pickupt", ""), prefs.getString("dropofft", ""));
        }
    }

    /**
     * Runs the continue action. If "loggedt" is false it opens Login under LOGG_ACTIVITY instead.
     * A null adapter.prev is treated as no selection and only shows a toast. Otherwise adapter.veh
     * is stored and ExtraInfo opens under request code 5656, which onActivityResult watches.
     */
    void startActivityIntent() {
        if (prefs.getBoolean("loggedt", false) == false) {
            startActivityForResult(new Intent(SelectVehicle.this, Login.class).putExtra("fromVehicle", "Y"), LOGG_ACTIVITY);
            overridePendingTransition(R.anim.slide_in_left_m, R.anim.slide_out_right_m);
        } else {
            if (adapter.prev == null) {
                Toast.makeText(SelectVehicle.this, "Please Select One Vehicle", Toast.LENGTH_SHORT).show();
            } else if (prefs.getString("returnYes", "").equalsIgnoreCase("Y")) {
                Intent in = new Intent(SelectVehicle.this, ExtraInfo.class);
                Constants.bundleReturn.putSerializable("selectedVehiclet", adapter.veh);
                startActivityForResult(in, 5656);
                overridePendingTransition(R.anim.slide_in_left_m, R.anim.slide_out_right_m);
            } else {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("selectedVehiclet", new Gson().toJson(adapter.veh));
                Constants.bundle.putSerializable("selectedVehiclet", adapter.veh);
                // commit writes synchronously, so the vehicle JSON is stored before ExtraInfo
                // starts.
                editor.commit();
                startActivityForResult(new Intent(SelectVehicle.this, ExtraInfo.class), 5656);
                overridePendingTransition(R.anim.slide_in_left_m, R.anim.slide_out_right_m);
            }
            overridePendingTransition(R.anim.slide_in_left_m, R.anim.slide_out_right_m);
        }
    }

    /**
     * Returns true for every item, so only the home arrow has an effect. It goes through
     * onBackPressed and so gets the reverse slide animation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            onBackPressed();
        }
        return true;
    }


    /**
     * Runs on every return to this screen, for example coming back from ExtraInfo, so both shared
     * flags are reset each time the list is shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        Constants.EXTRA_WAN_INFO = "";
        Constants.isWheel = "no";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out_left_m, R.anim.slide_in_right_m);
    }

    /**
     * Request code 1 is the one requestPermission uses. On a grant it places an ACTION_CALL to
     * Constants.NUMBER, and checks CALL_PHONE again because ACTION_CALL needs that permission at
     * the moment it starts.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Constants.NUMBER));

                    if (checkPermission()) {
                        startActivity(intent);
                    }

                }
                break;
        }
    }

    /**
     * Reports whether CALL_PHONE is currently granted to this activity.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(SelectVehicle.this, Manifest.permission.CALL_PHONE);

        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Asks for CALL_PHONE under request code 1, and the answer arrives in
     * onRequestPermissionsResult.
     */
    private void requestPermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(SelectVehicle.this, Manifest.permission.CALL_PHONE)) {
            ActivityCompat.requestPermissions(SelectVehicle.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
        } else {
            ActivityCompat.requestPermissions(SelectVehicle.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
        }
    }

    /**
     * Starts the asynchronous chain: download on a background thread, parse in ParserTask, then
     * the fare request from ParserTask's onPostExecute.
     */
    private void setPath(String source, String dest) {
        String url = getDirectionsUrl(source, dest);

        DownloadTask downloadTask = new DownloadTask();

        // Start downloading json data from Google Directions API
        downloadTask.execute(url);

    }


    /**
     * Uri.encode percent-encodes the address text, so an origin of "10 High St" becomes
     * "origin=10%20High%20St". The key is appended without encoding.
     */
    private String getDirectionsUrl(String origin, String dest) {

        // Origin of route
        String str_origin = "origin=" + Uri.encode(origin);

        // Destination of route
        String str_dest = "destination=" + Uri.encode(dest);

        String sensor = "sensor=false";

        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor;

        // Output format
        String output = "json";

        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters + "&key=" + googleKey;
        Log.e("Error", url);
        return url;
    }


    /**
     * Returns the whole response body, or "" when opening or reading fails, because those
     * exceptions are logged and swallowed. The declared IOException can only come from closing the
     * stream in finally.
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
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb = new StringBuffer();
            String line = "";
            // Lines are joined without their line breaks. That is harmless for JSON, where line
            // breaks are only whitespace.
            while ((line = br.readLine()) != null) {

                sb.append(line);

            }
            data = sb.toString();
            br.close();
        } catch (Exception e) {
            Log.e("Error ", e.toString());
        } finally {
            if (iStream != null) {
                iStream.close();
            }
            urlConnection.disconnect();
        }

        return data;
    }


    /**
     * Any result other than OK, such as a cancelled Login or ExtraInfo, leaves this screen open on
     * the list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == LOGG_ACTIVITY && resultCode == RESULT_OK) {
            startActivityIntent();
        }

        if (requestCode == 5656 && resultCode == RESULT_OK) {
            // Passes the OK back to whichever screen started this one, so the whole booking flow
            // can close in one step.
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    /**
     * Fetches the vehicle price list. doInBackground builds the query from prefs and runs a GET.
     * On status 200 it parses the body into vehicleData, and onPostExecute turns the DATA array
     * into Vehicle rows on the UI thread. A failed request or a non-200 status leaves vehicleData
     * null, so the getString call in onPostExecute throws and the catch shows the error toast.
     */
    private class GetFare extends AsyncTask<Object, Void, Object>

    {

        Context context;
        /**
         * Written on the background thread and read in onPostExecute. AsyncTask makes the write
         * visible to the UI thread.
         */
        JSONObject vehicleData;
        JSONArray jArray;

        GetFare(Context c) {
            this.context = c;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object ob) {
            super.onPostExecute(ob);

            try {
                // Only RESULT "OK" rebuilds the list. Any other RESULT keeps the current rows but
                // still notifies the adapter and hides the progress bar.
                if (vehicleData.getString("RESULT").equals("OK")) {
                    jArray = vehicleData.getJSONArray("DATA");
                    Log.v("infoV", jArray.toString());
                    vList.clear();
                    for (int i = 0; i < jArray.length(); i++) {
                        // The id must be a numeric string; anything else throws and goes to the
                        // catch below.
                        int id = Integer.parseInt(jArray.getJSONObject(i).getString("id"));
                        String type = jArray.getJSONObject(i).getString("type");
                        String seats = jArray.getJSONObject(i).getString("seats");
                        String price;
                        if (Constants.isMapdropoff && Constants.isMapPickup) {
                            price = jArray.getJSONObject(i).getString("price");
                        } else {
                            price = jArray.getJSONObject(i).getString("price");
                        }
                        String description = jArray.getJSONObject(i).getString("description");
                        String luggage = jArray.getJSONObject(i).getString("luggage");
                        String small_luggage = jArray.getJSONObject(i).getString("small_luggage");

                        // The constructor takes description and luggage before price, which is not
                        // the order the fields are read here. Keep that order when adding fields.
                        vList.add(new Vehicle(id, type, seats, description, luggage, price, small_luggage));

                    }
                }
                adapter.notifyDataSetChanged();
                mProgressBar.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                Toast.makeText(context, "Error Retriveing Data" + e.toString(), Toast.LENGTH_LONG).show();
                Log.e(TAG, "onPostExecute: " + e.toString());
                mProgressBar.setVisibility(View.INVISIBLE);
            }
            Log.e("Error", "Fares calculated");
            mProgressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        protected Object doInBackground(Object[] urls) {
            // office_name and type are fixed for every request. The rest of the query depends on
            // IS_DURATION and the "returnYes" pref.
            String serviceUrl = "https://booking.example/taxi_app/WebServices/custapp.php?";
            String officeName = "elnezo";
            String type = "all_vehicle_prices_miles";
            StringBuilder builder = new StringBuilder();
            HttpClient client = new DefaultHttpClient();
            try {
                Log.e("Error", Constants.IS_DURATION + "");
                String url;
                code = prefs.getString("countrycodet", "");
                // On a return trip pickup and drop-off are swapped
                if (!Constants.IS_DURATION) {
                    if (prefs.getString("returnYes", "").equalsIgnoreCase("Y")) {
                        url = serviceUrl + "office_name=" + officeName + "&type=" + type + "&miles=" + distanceMiles + "&currencyCode=" + code + "&pickup=" + Uri.encode(prefs.getString("dropofft", "")) + "&destination=" + Uri.encode(prefs.getString("pickupt", "")) + "&job_time=" + prefs.getString("timet", "") + "&v1=" + Uri.encode(prefs.getString("VIA1", "")) + "&v2=" + Uri.encode(prefs.getString("VIA2", "")) + "&v3=" + Uri.encode(prefs.getString("VIA3", ""));
                    } else {
                        url = serviceUrl + "office_name=" + officeName + "&type=" + type + "&miles=" + distanceMiles + "&currencyCode=" + code + "&pickup=" + Uri.encode(prefs.getString("pickupt", "")) + "&destination=" + Uri.encode(prefs.getString("dropofft", "")) + "&job_time=" + prefs.getString("timet", "") + "&v1=" + Uri.encode(prefs.getString("VIA1", "")) + "&v2=" + Uri.encode(prefs.getString("VIA2", "")) + "&v3=" + Uri.encode(prefs.getString("VIA3", ""));
                    }
                } else {
                    // In duration mode, no miles or destination is sent. The duration value is
                    // read from "dropofft", or from "pickupt" on a return trip, and the other
                    // stored address becomes the pickup.
                    if (prefs.getString("returnYes", "").equalsIgnoreCase("Y")) {
                        url = serviceUrl + "office_name=" + officeName + "&type=" + type + "&duration=" + prefs.getString("pickupt", "") + "&job_time=" + prefs.getString("timet", "") + "&pickup=" + Uri.encode(prefs.getString("dropofft", "")) + "&currencyCode=" + code + "&v1=" + Uri.encode(prefs.getString("VIA1", "")) + "&v2=" + Uri.encode(prefs.getString("VIA2", "")) + "&v3=" + Uri.encode(prefs.getString("VIA3", ""));
                    } else {
                        url = serviceUrl + "office_name=" + officeName + "&type=" + type + "&duration=" + prefs.getString("dropofft", "") + "&job_time=" + prefs.getString("timet", "") + "&pickup=" + Uri.encode(prefs.getString("pickupt", "")) + "&currencyCode=" + code + "&v1=" + Uri.encode(prefs.getString("VIA1", "")) + "&v2=" + Uri.encode(prefs.getString("VIA2", "")) + "&v3=" + Uri.encode(prefs.getString("VIA3", ""));
                    }
                }
                // The address and via values are already encoded, so this only affects the raw
                // parts (job_time, currency code and distanceMiles). A time of "12 30" would be
                // sent as "12%2030".
                url = url.replace(" ", "%20");
                Log.d(TAG, "doInBackground: " + url);
                HttpGet get = new HttpGet(url);
                HttpResponse response = client.execute(get);
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                // Only a 200 body is read and returned. Any other status falls through to return
                // null and leaves vehicleData unset.
                if (statusCode == 200) {
                    HttpEntity entity = response.getEntity();
                    InputStream content = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    reader.close();
                    // A body that is not a JSON object throws JSONException, which is caught
                    // below, so vehicleData stays null.
                    vehicleData = new JSONObject(builder.toString());
                    return builder.toString();
                } else {
                    Log.e("==>", "Failed to download file");
                    Log.v("Error", builder.toString());
                }
            } catch (IOException | JSONException e) {
                Log.e("Error", e.toString());
            } catch (Exception e) {
                Log.e("Error", e.toString());
            } finally {
                // Runs on every path, including the early return after a 200, so the client's
                // connections are released each time.
                client.getConnectionManager().shutdown();
            }
            return null;
        }
    }

    /**
     * Runs downloadUrl off the UI thread and always hands the text to ParserTask, even the ""
     * returned on failure. That text then fails to parse, so ParserTask falls back to a fare
     * request with the current distance.
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {

            String data = "";

            try {
                // Fetching the data from web service
                Log.d(TAG, "doInBackground: " + url[0]);
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.e("Error", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            ParserTask parserTask = new ParserTask();

            // Invokes the thread for parsing the JSON data
            parserTask.execute(result);
        }
    }


    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        // Parsing the data in non-ui thread
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;

            try {
                // Empty or malformed text throws here, and routes stays null, which onPostExecute
                // handles like an empty result.
                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();

                // Starts parsing data
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            ArrayList<LatLng> points;
            PolylineOptions lineOptions = null;
            MarkerOptions markerOptions = new MarkerOptions();

            String distance = "", duration = "";
            try {
                Log.e("Error", (result != null ? result.size() : 0) + "raversing route size");

                // There are three cases (null, empty, routes present), and each one ends by
                // starting GetFare when the network is available. Only the last case updates
                // distanceMiles first.
                if (result != null) {
                    if (result.size() <= 0) {
                        if (Constants.isNetworkAvailable(SelectVehicle.this))
                            new GetFare(SelectVehicle.this).execute();
                    } else {

                        for (int i = 0; i < result.size(); i++) {
                            points = new ArrayList<LatLng>();
                            lineOptions = new PolylineOptions();


                            // Fetching i-th route from list
                            List<HashMap<String, String>> path = result.get(i);

                            // Fetching all the points in i-th route
                            for (int j = 0; j < path.size(); j++) {
                                HashMap<String, String> point = path.get(j);


                                // Each path is expected to hold the distance at index 0, the
                                // duration at index 1, and lat/lng points after that. A path of
                                // five maps yields one distance, one duration and three points.
                                if (j == 0) {    // Get distance from the list
                                    distance = point.get("distance");
                                    // The string is used as given for the miles parameter. With
                                    // several routes, the last route's value is the one kept.
                                    distanceMiles = distance;
                                    continue;
                                } else if (j == 1) {  // Get duration from the list
                                    duration = point.get("duration");
                                    continue;
                                }
                                // A missing or non-numeric lat or lng throws here. The catch below
                                // then shows the exception in a toast, and no GetFare starts from
                                // this call.
                                double lat = Double.parseDouble(point.get("lat"));
                                double lng = Double.parseDouble(point.get("lng"));
                                LatLng position = new LatLng(lat, lng);
                                int len = path.size();
                                points.add(position);
                            }

                            lineOptions.addAll(points);
                            lineOptions.width(6);
                            lineOptions.color(Color.parseColor("#db3259"));
                        }

                        // Started after the loop, so GetFare's background thread sees the final
                        // distanceMiles, because execute happens before doInBackground.
                        if (Constants.isNetworkAvailable(SelectVehicle.this))
                            new GetFare(SelectVehicle.this).execute();
                    }
                } else {
                    if (Constants.isNetworkAvailable(SelectVehicle.this))
                        new GetFare(SelectVehicle.this).execute();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(SelectVehicle.this, e + "", Toast.LENGTH_SHORT).show();
            }

        }
    }

}
