/*
 * Shows a feedback form with four star ratings and a comment for the job whose id arrives in the
 * "key" extra. Each rating listener keeps its value a whole number of at least 1 and copies it
 * into a field. Done checks connectivity and then runs RequestRating. That task shows a progress
 * dialog, sends a GET request with the comment and ratings, and parses the JSON reply. A reply
 * whose "RESULT" is "OK" sends the user to Home; any other outcome shows a toast and leaves the
 * form open.
 */
package com.elnezo.passenger;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.elnezo.passenger.HelperClasses.Util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etComments;
    private Button btnDone;
    private RatingBar rbDriverRating;
    private RatingBar rbVehicleRating;
    private RatingBar rbServiceRating;
    private RatingBar rbOverAllRating;

    /**
     * Start at 1 to match the minimum the rating listeners enforce, so an untouched bar still
     * sends 1.
     */
    private int driverRatingValue = 1;
    private int serviceRatingValue = 1;
    private int vehicleRatingValue = 1;
    private int overallRatingValue = 1;

    /**
     * Stays "" when the activity is started without extras. If the "key" extra is absent,
     * Bundle.getString returns null.
     */
    private String comingJobId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            comingJobId = bundle.getString("key");
        }

        etComments = (EditText) findViewById(R.id.etComments);

        btnDone = (Button) findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When Util.checkInternetConnection reports no connection, this handler does
                // nothing.
                if (Util.checkInternetConnection(FeedBackActivity.this)) {
                    String comments = etComments.getText().toString();
                    // Ratings are sent as their integer text, such as "4".
                    String driverRating = driverRatingValue + "";
                    String vehicleRating = vehicleRatingValue + "";
                    String serviceRating = serviceRatingValue + "";
                    String overAllRating = overallRatingValue + "";
                    String jobId = comingJobId;
                    new RequestRating(FeedBackActivity.this, comments, driverRating, vehicleRating, serviceRating, overAllRating, jobId).execute();
                }
            }
        });

        rbDriverRating = (RatingBar) findViewById(R.id.rbDriverRating);
        rbDriverRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // A rating below 1 is pushed back to 1. That setRating fires this listener again,
                // this time with 1, which stores the value.
                if (rating < 1) {
                    ratingBar.setRating(1);
                    return;
                }
                // The cast drops any fraction, so 3.5 becomes 3, and the bar is redrawn at 3 to
                // match the value that will be sent.
                driverRatingValue = (int) rating;
                ratingBar.setRating(driverRatingValue);
            }
        });

        rbVehicleRating = (RatingBar) findViewById(R.id.rbVehicleRating);
        rbVehicleRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (rating < 1) {
                    ratingBar.setRating(1);
                    return;
                }
                vehicleRatingValue = (int) rating;
                ratingBar.setRating(vehicleRatingValue);
            }
        });

        rbServiceRating = (RatingBar) findViewById(R.id.rbServiceRating);
        rbServiceRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (rating < 1) {
                    ratingBar.setRating(1);
                    return;
                }
                serviceRatingValue = (int) rating;
                ratingBar.setRating(serviceRatingValue);
            }
        });

        rbOverAllRating = (RatingBar) findViewById(R.id.rbOverAllRating);
        rbOverAllRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (rating < 1) {
                    ratingBar.setRating(1);
                    return;
                }
                overallRatingValue = (int) rating;
                ratingBar.setRating(overallRatingValue);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Raw AsyncTask: its parameters and result are unused. The outcome goes through loginData,
     * which is written in doInBackground and read afterwards in onPostExecute on the UI thread.
     */
    private class RequestRating extends AsyncTask {
        Context context;
        ProgressDialog progressDialog;
        private String comments;
        private String driveRating;
        private String vehicleRating;
        private String serviceRating;
        private String overallRating;
        private String jobId;
        ArrayList<String> vData;
        /**
         * Stays null after any network or parse failure, and onPostExecute treats null as an
         * error.
         */
        JSONObject loginData;

        RequestRating(Context context, String comments, String driveRating, String vehicleRating, String serviceRating, String overallRating, String jobId) {
            this.context = context;
            // Created in the constructor, which runs on the UI thread, so onPreExecute only needs
            // to show it.
            progressDialog = new ProgressDialog(context);
            this.comments = comments;
            this.driveRating = driveRating;
            this.vehicleRating = vehicleRating;
            this.serviceRating = serviceRating;
            this.overallRating = overallRating;
            this.jobId = jobId;
            vData = new ArrayList<String>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            progressDialog.dismiss();
            // A null result means doInBackground failed to connect, read or parse, so only the
            // error toast is shown.
            if (loginData == null) {
                Toast.makeText(context, "Error Retriveing Data", Toast.LENGTH_LONG).show();
                return;
            }
            try {

                // Only "OK" counts as success. A missing "RESULT" or "DATA" key throws
                // JSONException and takes the catch path, showing the same toast.
                if (loginData.getString("RESULT").equals("OK")) {
                    JSONObject DATA = (JSONObject) loginData.get("DATA");

                    // The result is set before finish(), so whichever activity started this one
                    // receives RESULT_OK.
                    setResult(RESULT_OK);
                    startActivity(new Intent(FeedBackActivity.this, Home.class));
                    overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
                    finish();

                } else {
                    Toast toast = Toast.makeText(context, "Error Retriveing Data", Toast.LENGTH_LONG);
                    toast.show();
                }
            } catch (JSONException jE) {
                Toast toast = Toast.makeText(context, "Error Retriveing Data", Toast.LENGTH_LONG);
                toast.show();
            } catch (Exception jE) {
                Toast toast = Toast.makeText(context, "Error Retriveing Data", Toast.LENGTH_LONG);
                toast.show();
            }
            progressDialog.dismiss();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            StringBuilder inputStr = new StringBuilder();
            HttpClient httpClient = new DefaultHttpClient();
            try {
                // The job id and comments go through URLEncoder because they are free text. The
                // ratings are plain digits and are appended as they are.
                String url = "https://taxi-service.example/taxi_app/WebServices/custapp.php?type=driver_rating&office_name=example_office&job_id=" + URLEncoder.encode(String.valueOf(jobId), "UTF-8") + "&comments=" + URLEncoder.encode(comments, "UTF-8") + "&driver_rating=" + driveRating + "&vehicle_rating=" + vehicleRating + "&service_rating=" + serviceRating + "&overall_rating=" + overallRating;
                url = url.replace(" ", "%20");

                URL urll = new URL(url);
                HttpURLConnection con = (HttpURLConnection) urll.openConnection();
                // 20-second connect and read timeouts. A timeout throws an IOException, which is
                // caught below and leaves loginData null.
                con.setConnectTimeout(20000);
                con.setReadTimeout(20000);
                con.setDoOutput(true);
                con.setRequestMethod("GET");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                int responseCode = con.getResponseCode();
                // A non-200 status is only logged. For error statuses getInputStream throws, so
                // control still ends up in the IOException handler.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    Log.e("Error", "Wrong Url");
                }


                Log.d("url", url);
                // Reads the whole body into inputStr in chunks of up to 1024 bytes until read
                // returns -1.
                BufferedInputStream bis = new BufferedInputStream(con.getInputStream());
                int n = 0;
                byte[] buf = new byte[1024];
                while ((n = bis.read(buf)) != -1) {
                    inputStr.append(new String(buf, 0, n));
                }
                bis.close();
                con.disconnect();

                String json = inputStr.toString();
                Log.e("Error", json);

                // A body that is not a JSON object leaves loginData null, and onPostExecute then
                // shows the error toast.
                try {
                    loginData = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            } catch (ClientProtocolException cE) {
                Log.e("Error", cE.toString());
            } catch (IOException iO) {
                Log.e("Error", iO.toString());
            } catch (Exception iO) {
                Log.e("Error", iO.toString());
            }
            return null;
        }
    }
}
