/*
 * Lets the rider either continue to BookingFinal or pay by card through the Braintree Drop-in UI.
 * Tapping pay runs getClientToken, which shows a blocking dialog, fetches a client token with an
 * HTTP GET off the main thread, and stores it in clienToken. Back on the UI thread, onPostExecute
 * starts Drop-in with that token. If the token is empty, it falls back to a fixed token built into
 * the code. onActivityResult receives the Drop-in outcome and shows the payment nonce or the error
 * in a toast. The price of the selected vehicle is read into amount when the screen is created.
 */
package com.elnezo.passenger;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.braintreepayments.api.dropin.DropInRequest;
import com.braintreepayments.api.dropin.DropInResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class SelectPaymentMethod extends AppCompatActivity {

    TextView toContinue;
    Button pay;
    String amount;
    String clienToken="";
    ProgressDialog mProgress;

    private final int REQUEST_CODE_BRAINTREE = 2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle("Select Payment Method");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setContentView(R.layout.select_payment_method);
        toContinue=findViewById(R.id.continue_payment_method);
        pay=findViewById(R.id.pay_card_button);
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task object is needed on every tap, because an AsyncTask instance can be
                // executed only once.
                new getClientToken().execute();
            }
        });
        // Requires Constants.bundle to hold a serializable Vehicle under "selectedVehiclet" before
        // this screen opens, since the value is cast and read without a check.
        amount = ((Vehicle)Constants.bundle.getSerializable("selectedVehiclet")).getPrice();
        toContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SelectPaymentMethod.this, BookingFinal.class));
                overridePendingTransition(R.anim.slide_in_left_m, R.anim.slide_out_right_m);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the action bar's up arrow, is handled as Back.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the slide animation used when moving forward to BookingFinal.
        overridePendingTransition(R.anim.slide_out_left_m, R.anim.slide_in_right_m);
    }

    private void braintreePayment(){
        // Uses whatever token getClientToken stored; it is called only after that token was found
        // non-empty.
        DropInRequest dropInRequest = new DropInRequest()
                .clientToken(clienToken)
                ;
        startActivityForResult(dropInRequest.getIntent(this), REQUEST_CODE_BRAINTREE);
    }

    private void braintreePaymentDemo(){
        // Starts the same Drop-in flow with a fixed built-in token, and is called only when no
        // token came back from the server.
        DropInRequest dropInRequest = new DropInRequest()
                .clientToken("eyJ2ZXJzaW9uIjoyLCJhdXRob3JpemF0aW9uRmluZ2VycHJpbnQiOiIyMzI4YzBhZDhjM2Y5MTkxN2IxNzAzOWE4MzQzOTRhNjkyN2IwNTBjNzE3ODJmYWU2YjVlZmZiNjNjOGIzZjBmfGNyZWF0ZWRfYXQ9MjAxNi0xMi0xNVQwNzo0NzoyNC40MTkyNTgyNjMrMDAwMFx1MDAyNm1lcmNoYW50X2lkPTM0OHBrOWNnZjNiZ3l3MmJcdTAwMjZwdWJsaWNfa2V5PTJuMjQ3ZHY4OWJxOXZtcHIiLCJjb25maWdVcmwiOiJodHRwczovL2FwaS5zYW5kYm94LmJyYWludHJlZWdhdGV3YXkuY29tOjQ0My9tZXJjaGFudHMvMzQ4cGs5Y2dmM2JneXcyYi9jbGllbnRfYXBpL3YxL2NvbmZpZ3VyYXRpb24iLCJjaGFsbGVuZ2VzIjpbXSwiZW52aXJvbm1lbnQiOiJzYW5kYm94IiwiY2xpZW50QXBpVXJsIjoiaHR0cHM6Ly9hcGkuc2FuZGJveC5icmFpbnRyZWVnYXRld2F5LmNvbTo0NDMvbWVyY2hhbnRzLzM0OHBrOWNnZjNiZ3l3MmIvY2xpZW50X2FwaSIsImFzc2V0c1VybCI6Imh0dHBzOi8vYXNzZXRzLmJyYWludHJlZWdhdGV3YXkuY29tIiwiYXV0aFVybCI6Imh0dHBzOi8vYXV0aC52ZW5tby5zYW5kYm94LmJyYWludHJlZWdhdGV3YXkuY29tIiwiYW5hbHl0aWNzIjp7InVybCI6Imh0dHBzOi8vY2xpZW50LWFuYWx5dGljcy5zYW5kYm94LmJyYWludHJlZWdhdGV3YXkuY29tLzM0OHBrOWNnZjNiZ3l3MmIifSwidGhyZWVEU2VjdXJlRW5hYmxlZCI6dHJ1ZSwicGF5cGFsRW5hYmxlZCI6dHJ1ZSwicGF5cGFsIjp7ImRpc3BsYXlOYW1lIjoiQWNtZSBXaWRnZXRzLCBMdGQuIChTYW5kYm94KSIsImNsaWVudElkIjpudWxsLCJwcml2YWN5VXJsIjoiaHR0cDovL2V4YW1wbGUuY29tL3BwIiwidXNlckFncmVlbWVudFVybCI6Imh0dHA6Ly9leGFtcGxlLmNvbS90b3MiLCJiYXNlVXJsIjoiaHR0cHM6Ly9hc3NldHMuYnJhaW50cmVlZ2F0ZXdheS5jb20iLCJhc3NldHNVcmwiOiJodHRwczovL2NoZWNrb3V0LnBheXBhbC5jb20iLCJkaXJlY3RCYXNlVXJsIjpudWxsLCJhbGxvd0h0dHAiOnRydWUsImVudmlyb25tZW50Tm9OZXR3b3JrIjp0cnVlLCJlbnZpcm9ubWVudCI6Im9mZmxpbmUiLCJ1bnZldHRlZE1lcmNoYW50IjpmYWxzZSwiYnJhaW50cmVlQ2xpZW50SWQiOiJtYXN0ZXJjbGllbnQzIiwiYmlsbGluZ0FncmVlbWVudHNFbmFibGVkIjp0cnVlLCJtZXJjaGFudEFjY291bnRJZCI6ImFjbWV3aWRnZXRzbHRkc2FuZGJveCIsImN1cnJlbmN5SXNvQ29kZSI6IlVTRCJ9LCJjb2luYmFzZUVuYWJsZWQiOmZhbHNlLCJtZXJjaGFudElkIjoiMzQ4cGs5Y2dmM2JneXcyYiIsInZlbm1vIjoib2ZmIn0=")
                ;
        startActivityForResult(dropInRequest.getIntent(this), REQUEST_CODE_BRAINTREE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_BRAINTREE) {
            if (resultCode == RESULT_OK) {
                // On success, the Drop-in result travels in the returned intent's extras, and its
                // payment method nonce is shown in a toast.
                DropInResult result = data.getParcelableExtra("com.braintreepayments.api.dropin.EXTRA_DROP_IN_RESULT");
                Toast.makeText(this, ""+result.getPaymentMethodNonce().getNonce(),Toast.LENGTH_SHORT).show();
                System.out.print("");

            } else if (resultCode == RESULT_CANCELED) {
                // the user canceled
                Log.i("","The user canceled.");
            } else {
                // Any result other than OK or CANCELED is read as a failure, whose exception is
                // carried in the intent's error extra.
                Exception error = (Exception) data.getSerializableExtra("com.braintreepayments.api.dropin.EXTRA_ERROR");
                Toast.makeText(this, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs one token request. onPreExecute shows a dialog that cannot be cancelled, doInBackground
     * does the network call, and onPostExecute starts Drop-in and then closes the dialog.
     */
    class getClientToken extends AsyncTask<String, String, String> {

        JSONObject vehicleData;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress = new ProgressDialog(SelectPaymentMethod.this);
            mProgress.setMessage("Please wait...");
            mProgress.setIndeterminate(false);
            mProgress.setCancelable(false);
            mProgress.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                StringBuilder builder = new StringBuilder();
                HttpClient client = new DefaultHttpClient();
                try {
                    String nUrl = "https://taxi-service.example/taxi_app/WebServices/custapp.php?" + "type=generate_token&" + "office_name=elnezo";
                    // Spaces are encoded as %20 so the query string forms a valid URL for HttpGet.
                    String url = nUrl.replace(" ", "%20");
                    Log.e("Error", url);
                    HttpGet getReq = new HttpGet(url);
                    HttpResponse httpResponse = client.execute(getReq);
                    int code = httpResponse.getStatusLine().getStatusCode();
                    // Only a 200 response is read. Any other status leaves clienToken as it was,
                    // and the method returns null.
                    if (code == 200) {
                        // Pull content stream from response
                        InputStream content = httpResponse.getEntity().getContent();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            builder.append(line);
                        }
                        reader.close();

                        // The whole body must be one JSON object. optString yields an empty string
                        // when "token" is absent, which later sends the flow to the fallback
                        // token.
                        vehicleData = new JSONObject(builder.toString());
                        clienToken = vehicleData.optString("token");
                        return builder.toString();
                    } else {
                        Log.e("==>", "Failed to download file");
                        Log.v("Error", builder.toString());
                    }

                } catch (ClientProtocolException ce) {
                    Log.e("Error", ce.toString());
                } catch (IOException ie) {
                    Log.e("Error", ie.toString());
                } catch (Exception e) {
                    Log.e("Error", e.toString());
                } finally {
                    // The connection manager is shut down on every path, including after an
                    // exception.
                    client.getConnectionManager().shutdown();
                }
            } catch (Throwable t) {

            }
            // Null signals failure, but onPostExecute ignores this value and decides only from
            // clienToken.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                Toast.makeText(SelectPaymentMethod.this, "onPostExecute", Toast.LENGTH_SHORT).show();
                // clienToken is a field of the activity, so a token fetched on an earlier tap is
                // still used if a later fetch fails.
                if (clienToken.equals("")) {
                    Toast.makeText(SelectPaymentMethod.this, "could not find the token", Toast.LENGTH_SHORT).show();
                    braintreePaymentDemo();
                } else {
                    Toast.makeText(SelectPaymentMethod.this, clienToken, Toast.LENGTH_SHORT).show();
                    braintreePayment();
                }



            } catch (NullPointerException ne) {
                Toast.makeText(SelectPaymentMethod.this, "Error nullpointer"+ne.toString(), Toast.LENGTH_SHORT).show();
                ne.printStackTrace();
            } catch (Throwable t) {
                Toast.makeText(SelectPaymentMethod.this, "Error throwable"+t.toString(), Toast.LENGTH_SHORT).show();
                t.printStackTrace();
            }
            // Placed after both catch blocks, so the dialog is dismissed even when starting
            // Drop-in throws.
            mProgress.dismiss();
        }
    }

}
