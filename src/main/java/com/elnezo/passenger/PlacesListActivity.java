/*
 * Lets the user pick an address through place autocomplete and returns it to the calling screen.
 * On start, GoogleKey fetches the Places API key from the backend on a background thread, and only
 * once it arrives does bindData attach the autocomplete adapter, so suggestions depend on that
 * call succeeding. Picking a suggestion stores its place id and asks the Place Details service for
 * the place's name and postal code, which are merged into the text shown in the field. The Done
 * button hands back the stored place id and the current field text as the activity result.
 */
package com.elnezo.passenger;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.elnezo.passenger.HelperClasses.Util;
import com.elnezo.passenger.adapter.CustomAutoCompleteAdapter;
import com.elnezo.passenger.data.PlaceData;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacesListActivity extends AppCompatActivity {
    ImageView imgBAck;
    TextView txtDone;
    AutoCompleteTextView search_place;
    /**
     * Holds the id of the last suggestion picked; it stays an empty string until the user picks
     * one, and it is not cleared if the text is edited later.
     */
    String placeid = "";
    /**
     * Filled by GoogleKey.onPostExecute; bindData and getFormattedAddress both read it, so neither
     * must run before the key has arrived.
     */
    String API_KEY = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_places);
        imgBAck = (ImageView) findViewById(R.id.imgBAck);
        txtDone = (TextView) findViewById(R.id.txtDone);
        search_place = (AutoCompleteTextView) findViewById(R.id.search_place);
        imgBAck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Without a connection the key is never fetched, so no adapter is bound and the field gets
        // no suggestions.
        if (Util.checkInternetConnection(this)) {
            new GoogleKey(this).execute();
        }
        txtDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns RESULT_OK with the place id and the trimmed field text as the extras
                // "placeid" and "address"; the id may be empty when no suggestion was picked.
                Intent mIntent = new Intent();
                mIntent.putExtra("placeid", placeid);
                mIntent.putExtra("address", search_place.getText().toString().trim());
                setResult(RESULT_OK, mIntent);
                finish();
            }
        });
    }

    /**
     * Runs only from GoogleKey.onPostExecute once a non-empty key has arrived, because the adapter
     * needs the key to query suggestions.
     */
    void bindData() {
        final CustomAutoCompleteAdapter customAutoCompleteAdapter = new CustomAutoCompleteAdapter(this, API_KEY);
        search_place.setAdapter(customAutoCompleteAdapter);
        search_place.setOnItemClickListener(onItemClickListener);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PlaceData mData = (PlaceData) parent.getItemAtPosition(position);
            Log.v("Asdasdasddas", mData.getPlaceText());
            // placeid must be set before getFormattedAddress, since that method builds its request
            // URL from the field, not from an argument.
            placeid = mData.getPlaceId();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            if (Util.checkInternetConnection(PlacesListActivity.this)) {
                getFormattedAddress(mData.getPlaceText());
            }
        }
    };

    /**
     * Requests Place Details for the current placeid with a 30-second timeout, passing the
     * suggestion text so it can be merged with the postal code and business name from the reply.
     */
    void getFormattedAddress(final String formattedAddress) {
        AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
        mAsyncHttpClient.setTimeout(30000);
        mAsyncHttpClient.get(this, "https://maps.googleapis.com/maps/api/place/details/json?&key=" + API_KEY + "&placeid=" + placeid, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Only a reply whose status is "OK" (compared without regard to case) and that has
                // a non-empty result is used; every other reply leaves the field text as the
                // suggestion set it.
                if (response != null && response.length() > 0 && response.optString("status").equalsIgnoreCase("OK")) {
                    JSONObject mData = response.optJSONObject("result");
                    if (mData != null && mData.length() > 0) {
                        String businessname = mData.optString("name");
                        JSONArray addrs = mData.optJSONArray("address_components");
                        for (int i = 0; i < addrs.length(); i++) {
                            JSONObject addrs_data = addrs.optJSONObject(i);
                            JSONArray type = addrs_data.optJSONArray("types");
                            // The types array is turned into its JSON text and stripped of
                            // brackets so a plain substring test can look for "postal_code" among
                            // the types.
                            String adarr = type.toString();
                            adarr = adarr.replace("[", "");
                            adarr = adarr.replace("]", "");

                            if (adarr.contains("postal_code")) {
                                String postalcode = addrs_data.optString("long_name");
                                // The text is split at its last comma and the postal code is
                                // inserted before the final part unless it already appears; for
                                // example "Main St 5,Town" with postal code "12345" becomes "Main
                                // St 5, 12345, Town".
                                if (formattedAddress != null && formattedAddress.contains(",")) {
                                    int last = formattedAddress.lastIndexOf(",");
                                    String one_formatted_address = formattedAddress.substring(0, last);
                                    String two_formatted_address = formattedAddress.substring(last + 1);
                                    if (!one_formatted_address.contains(postalcode)) {
                                        one_formatted_address = one_formatted_address + ", " + postalcode + ", " + two_formatted_address;
                                    } else {
                                        one_formatted_address = one_formatted_address + ", " + two_formatted_address;
                                    }
                                    // The place name is put in front only when the original
                                    // suggestion text does not already contain it; text without a
                                    // comma, or a reply with no postal code component, leaves the
                                    // field unchanged.
                                    if (!formattedAddress.contains(businessname)) {
                                        one_formatted_address = businessname + ", " + one_formatted_address;
                                        search_place.setText(one_formatted_address);
                                    } else {
                                        search_place.setText(one_formatted_address);
                                    }
                                }
                            }
                        }
                        // Closes any suggestion list, including one that setText may have opened
                        // again while the field was updated.
                        search_place.dismissDropDown();
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                Log.v("PLACEDATA", response.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.v("PLACEDATA", String.valueOf(errorResponse));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.v("PLACEDATA", errorResponse.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.v("PLACEDATA", String.valueOf(responseString));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                Log.v("PLACEDATA", responseString.toString());
            }
        });
    }

    // Swaps the first and last characters of the string
    public String frontBack(String str) {
        // Strings that are null or shorter than two characters are returned unchanged; for "abcd"
        // the middle is "bc", the reversed builder "dcba" gets that middle put back, giving
        // "dbca".
        if (str != null && str.length() >= 2) {
            StringBuilder b = new StringBuilder(str);
            String middle = b.substring(1, b.length() - 1);
            str = b.reverse().replace(1, b.length() - 1, middle).toString();
        }
        return str;
    }


    /**
     * Fetches the Places API key off the UI thread; doInBackground stores the parsed reply in
     * mJsonObject, and onPostExecute reads it on the UI thread to decide whether to bind the
     * adapter.
     */
    private class GoogleKey extends AsyncTask {
        JSONObject mJsonObject;
        ProgressDialog mProgressDialog;
        Context mContext;

        GoogleKey(Context mContext) {
            this.mContext = mContext;
            mProgressDialog = new ProgressDialog(mContext);
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("Fetching data");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            mProgressDialog.dismiss();

            // mJsonObject stays null when the request, the read or the JSON parse failed, which
            // all end in the same error toast.
            if (mJsonObject != null) {

                try {
                    Log.d("TAG", "onPostExecute");
                    // The reply must have both "msg" and "link"; a missing key throws
                    // JSONException and shows the error toast, and an empty "link" shows the
                    // server's msg instead of binding the adapter.
                    String msg = mJsonObject.getString("msg");
                    API_KEY = mJsonObject.getString("link");
                    if (!API_KEY.equals("")) {
                        bindData();
                    } else {
                        Toast.makeText(PlacesListActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(mContext, "Error Retriveing Data", Toast.LENGTH_LONG).show();
                    mProgressDialog.dismiss();
                } catch (Exception e) {
                    Toast.makeText(mContext, "Error Retriveing Data3", Toast.LENGTH_LONG).show();
                    mProgressDialog.dismiss();
                }
                mProgressDialog.dismiss();

            } else {
                Toast.makeText(mContext, "Error Retriveing Data", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {

            HttpURLConnection url = null;
            JSONObject jObject = null;
            StringBuilder sb = new StringBuilder();
            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {
                String urlStr = "https://taxi-backend.example/taxi_app/WebServices/custapp.php?type=get_google_key&office_name=demooffice";
                Log.d("url", urlStr);
                url = (HttpURLConnection) new URL(urlStr).openConnection();
                // Connect and read each time out after 20 seconds, surfacing as
                // SocketTimeoutException, which is caught below.
                url.setConnectTimeout(20 * 1000);
                url.setReadTimeout(20 * 1000);
                url.setDoOutput(true);
                url.setRequestMethod("GET");
                url.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                // A status other than 200 is only logged; reading continues, and getInputStream
                // throws an IOException for error statuses, which ends in the null return.
                if (url.getResponseCode() != 200) {
                    Log.e("Error", "Wrong Url");
                }
                String url_str = "https://taxi-backend.example/taxi_app/WebServices/custapp.php?type=get_google_key&office_name=demooffice";
                Log.d("url", url_str);
                InputStream in = new BufferedInputStream(url.getInputStream());
                byte[] buffer = new byte[1024];
                int bytesRead = 0;
                String str_ResponseSuccess = "";
                // The body is read in 1024-byte chunks and each chunk is decoded and appended
                // until read returns -1 at end of stream.
                while ((bytesRead = in.read(buffer)) != -1) {
                    str_ResponseSuccess += new String(buffer, 0, bytesRead);
                }
                Log.e("Error", "response length: " + str_ResponseSuccess.length());
                // A body that is not a JSON object leaves jObject null, so null is returned and
                // onPostExecute reports the error.
                try {
                    jObject = new JSONObject(str_ResponseSuccess);
                    mJsonObject = jObject;
                    return jObject;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jObject;

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The connection is closed on every path, including the early returns above,
                // because it is done in finally.
                if (url != null) {
                    url.disconnect();
                }
            }
            return null;
        }
    }
}
