/*
 * Shows the signed-in customer's future bookings in a list and lets the user open a driver's live
 * position for one of them. GetTrips builds a booking query from stored preferences and downloads
 * it on a background thread. On the UI thread it keeps only trips whose job date is still ahead
 * and appends them to listData, the same list the adapter was built on, so notifyDataSetChanged is
 * enough to redraw. Loading starts in onCreateView when the page is already visible, or in
 * setUserVisibleHint when the page becomes visible after resuming, which clears the list first.
 * The adapter's track callback calls trackDriver, which fetches the driver's coordinates and then
 * either toasts a server message or opens DriverLocationActivity.
 */
package com.elnezo.passenger;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.elnezo.passenger.HelperClasses.Util;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpcomingsFragment extends Fragment {
    /**
     * Recycler showing the loaded trips; it is hidden whenever listData ends up empty after a
     * load.
     */
    RecyclerView list;
    /**
     * Built once in onCreateView over listData, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    MyAdapter adapter;
    /**
     * Placeholder with a booking button, shown instead of the recycler when no upcoming trip was
     * found.
     */
    LinearLayout noitem;
    Button book;
    View v;
    private final String TAG = "Upcoming";

    /**
     * Shared backing list: the adapter reads it and GetTrips.onPostExecute appends to it.
     */
    ArrayList<Trip> listData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.upcomings, container, false);
        list = (RecyclerView) v.findViewById(R.id.upcoming_recycler_view);
        listData = new ArrayList<>();
        // The track callback only proceeds when the network is available; offline taps do nothing,
        // with no message.
        adapter = new MyAdapter(listData, "upcoming", new MyAdapter.trackDriver() {
            @Override
            public void track(String orderId) {
                if (Constants.isNetworkAvailable(getActivity()))
                    trackDriver(orderId);
            }
        });

        // The fixed-size hint is safe here because the rows change, not the recycler's own bounds.
        list.setHasFixedSize(true);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        noitem = (LinearLayout) v.findViewById(R.id.upcoming_noitem_layout);
        book = (Button) noitem.findViewById(R.id.upcoming_book_btn);
        book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a new booking flow with a slide animation; the animation must be set right
                // after startActivity to apply to this transition.
                startActivity(new Intent(getContext(), SelectLocation.class));
                getActivity().overridePendingTransition(R.anim.slide_in_left_m, R.anim.slide_out_right_m);
            }
        });
        list.setAdapter(adapter);
        // When the page is visible but offline, a dialog is shown and no load is started; a later
        // visible-and-resumed call to setUserVisibleHint can retry.
        if (getUserVisibleHint() && !Constants.isNetworkAvailable(getContext())) {
            final Dialog dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
            dialog.setContentView(R.layout.success);
            dialog.setTitle("Chauffeurcaller Caller");
            dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.mipmap.logo);
            // set the custom dialog components - text, image and button
            Button success_back = (Button) dialog.findViewById(R.id.success_back);
            success_back.setText("OK");
            TextView msg = (TextView) dialog.findViewById(R.id.dialog_message);
            msg.setText("Check Internet Connection");
            ImageView img = (ImageView) dialog.findViewById(R.id.dialog_image);
            img.setImageResource(R.drawable.cross);
            success_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        } else if (getUserVisibleHint()) { // a page out of sight loads in setUserVisibleHint when shown

            // GetTrips needs a Context for its progress dialog and preferences, so it is only
            // started once the fragment is attached.
            new GetTrips(getContext()).execute();
        }
        return v;
    }

    /**
     * Reloads each time the page becomes visible, but only once resumed, because before that the
     * views built in onCreateView may not exist yet.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (isResumed()) {
                if (!Constants.isNetworkAvailable(getContext()) || !getUserVisibleHint()) {
                    final Dialog dialog = new Dialog(getContext());
                    dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
                    dialog.setContentView(R.layout.success);
                    dialog.setTitle("Chauffeurcaller Caller");
                    dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.mipmap.logo);
                    // set the custom dialog components - text, image and button
                    Button success_back = (Button) dialog.findViewById(R.id.success_back);
                    success_back.setText("OK");
                    TextView msg = (TextView) dialog.findViewById(R.id.dialog_message);
                    msg.setText("Check Internet Connection");
                    ImageView img = (ImageView) dialog.findViewById(R.id.dialog_image);
                    img.setImageResource(R.drawable.cross);
                    success_back.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();

                } else {
                    // Cleared before reloading because GetTrips only appends; without this each
                    // reappearance would duplicate every trip.
                    listData.clear();
                    new GetTrips(getContext()).execute();
                }
            }
        }
    }

    /**
     * Asks the server for the driver position of one job; jobId is inserted into the query as
     * given, without encoding.
     */
    void trackDriver(String jobId) {
        AsyncHttpClient client = new AsyncHttpClient();
        // Thirty seconds, in milliseconds, for the asynchronous client.
        client.setTimeout(30000);
        client.get("https://taxi-backend.example/taxi_app/WebServices/custapp.php?type=" + Constants.TRACK_DRIVER + "&office_name=" + "elnezo".trim() + "&job_id=" + jobId,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        // Only a top-level JSON object is handled; the other success and failure
                        // overrides just delegate, so those outcomes show nothing to the user.
                        if (response == null) return;
                        Log.v("responsesfasfasf", response.toString());
                        String result = response.optString("RESULT");
                        if (result.equalsIgnoreCase("OK")) {
                            JSONObject data = response.optJSONObject("DATA");
                            if (data == null) return;
                            // Coordinates default to zero; if DATA is an empty object they stay
                            // zero, because optDouble is only called when DATA has at least one
                            // key.
                            double latitude = 0;
                            double longitude = 0;
                            if (data != null && data.length() > 0) {
                                latitude = data.optDouble("latitude");
                                longitude = data.optDouble("longitude");
                            }
                            // A "msg" key in DATA means there is no position to show, so its text
                            // is toasted instead of opening the map screen.
                            if (data.has("msg")) {
                                Toast.makeText(getActivity(), data.optString("msg"), Toast.LENGTH_SHORT).show();
                            } else {
                                // The coordinates travel as double extras named "latitude" and
                                // "longitude".
                                Intent intent = new Intent(getActivity(), DriverLocationActivity.class);
                                intent.putExtra("latitude", latitude);
                                intent.putExtra("longitude", longitude);
                                startActivity(intent);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        super.onSuccess(statusCode, headers, response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        super.onSuccess(statusCode, headers, responseString);
                    }
                });
    }

    /**
     * Downloads the booking list in doInBackground and fills the recycler in onPostExecute; the
     * parsed response travels between them in tripsData, not in the task result.
     */
    private class GetTrips extends AsyncTask {
        Context context;
        /**
         * Set only when the server answers 200 with a parseable body; otherwise it stays null.
         */
        JSONObject tripsData;
        ProgressDialog progressDialog;
        SharedPreferences prefs;

        GetTrips(Context context) {
            this.context = context;
            progressDialog = new ProgressDialog(context);
            // Not cancelable, so the user waits until onPostExecute dismisses it, whether or not
            // parsing succeeded.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading Upcoming Trips");
            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                // If the download failed, tripsData is null and this call throws; the catch then
                // shows an error toast and the steps after the try still run.
                if (tripsData.getString("RESULT").equals("OK")) {
                    JSONArray array = tripsData.getJSONArray("DATA");
                    array.getJSONObject(0);
                    for (int i = 1; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);

                        long milis = Util.convertStringToMilliseconds(obj.optString("job_date"));
                        // Only trips whose parsed job date is later than now are kept. For
                        // example, a job 2 hours ahead passes and one an hour ago is dropped.
                        if (System.currentTimeMillis() < milis) {
                            Trip trip = new Trip();
                            trip.setPhoto(obj.getString("photo"));
                            // A missing key or a non-numeric job_id throws here; trips already
                            // added stay in the list and the catch shows the error toast.
                            trip.setJobId(Integer.parseInt(obj.getString("job_id")));
                            trip.setPickup(obj.getString("pickup"));
                            trip.setVia_address(obj.getString("via_address"));
                            trip.setDestination(obj.getString("destination"));
                            trip.setJobDate(obj.getString("job_date"));
                            trip.setJobTime(obj.getString("job_time"));
                            trip.setVehicle_type(obj.getString("vehicle_type"));
                            trip.setFare(obj.getString("fare"));
                            trip.setFlightNo(obj.getString("flight_no"));
                            trip.setNotes(obj.getString("notes"));
                            trip.setPayment_type(obj.getString("payment_type"));
                            trip.setStatus(obj.getString("status"));
                            // Every entry kept here is in the future, so none is marked completed.
                            trip.setTripCompleted(false);
                            listData.add(trip);
                        }
                    }
                }
                // Runs only when parsing reached the end; after an exception the adapter is not
                // notified of trips added before it.
                adapter.notifyDataSetChanged();
            } catch (Exception ex) {
                Log.e(TAG, "onPostExecute: ", ex);
                Toast.makeText(context, "Error Retriveing Data", Toast.LENGTH_LONG).show();
            }
            // Runs after both success and failure, so the progress dialog never stays open.
            progressDialog.dismiss();
            if (listData.isEmpty()) {
                // INVISIBLE rather than GONE keeps the recycler's space in the layout while the
                // placeholder shows.
                list.setVisibility(View.INVISIBLE);
                noitem.setVisibility(View.VISIBLE);
            } else {
                list.setVisibility(View.VISIBLE);
                noitem.setVisibility(View.GONE);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Collects the response body; the lines are joined without separators, which is enough
            // for JSON.
            StringBuilder builder = new StringBuilder();
            HttpClient client = new DefaultHttpClient();
            try {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

                // Name and mobile number are URL-encoded. The VIA values are appended raw, and the
                // later space replacement affects those raw parts, because URLEncoder already
                // turns spaces into "+".
                String url = ("https://taxi-backend.example/taxi_app/WebServices/custapp.php?type=customer_mybooking" +
                        "&name=" + URLEncoder.encode(pref.getString("usernamenamet", ""), "UTF-8")
                        + "&mobile_no=" + URLEncoder.encode(pref.getString("MOBILE_NOt", ""), "UTF-8") +
                        "&office_name=elnezo" + "&VIA1=" + Constants.bundle.getString("VIA1") +
                        "&VIA2=" + Constants.bundle.getString("VIA2") + "&VIA3=" + Constants.bundle.getString("VIA3")
                ).replace(" ", "%20");

                Log.d(TAG, "doInBackground: " + url);

                Log.e("Error", url);
                HttpGet httpGet = new HttpGet(url);
                HttpResponse response = client.execute(httpGet);
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                // Only a 200 response is read and parsed; any other status leaves tripsData null,
                // which onPostExecute reports as an error.
                if (statusCode == 200) {
                    HttpEntity entity = response.getEntity();
                    InputStream content = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    reader.close();
                    // A body that is not a JSON object throws here and is caught below, again
                    // leaving tripsData null.
                    tripsData = new JSONObject(builder.toString());
                    // The returned string is not used by onPostExecute; it reads tripsData
                    // instead.
                    return builder.toString();
                } else {
                    Log.e("==>", "Failed to download file");
                    Log.v("Error", builder.toString());
                }
            } catch (ClientProtocolException e) {
                Log.e("Error", e.toString());
            } catch (IOException e) {
                Log.e("Error", e.toString());
            } catch (Exception e) {
                Log.e("Error", e.toString());
            } finally {
                // Shut down in finally so the connection is released on success, on a non-200
                // status and on any exception.
                client.getConnectionManager().shutdown();
            }
            return null;
        }
    }
}
