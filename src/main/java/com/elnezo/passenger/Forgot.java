/*
 * Resets a customer password from a form holding a username, a mobile number, a new password and
 * its confirmation. The reset button's handler checks the fields in order and stops at the first
 * failure. If the network is available, it then starts RequestLogin with the entered values.
 * RequestLogin shows a progress dialog and sends the values as one GET request on a background
 * thread. It parses the reply into its loginData field, and back on the UI thread turns that field
 * into a success dialog, a server-message dialog or an error toast.
 */
package com.elnezo.passenger;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class Forgot extends AppCompatActivity{

    /**
     * Bound in onCreate, these fields are read only inside the click listener, so the values sent
     * are the ones present at the moment of the click.
     */
    TextInputEditText username,phoneNumber,password,confirmPassword;
    Button reset;


    /**
     * Sent as the type query parameter; it is the same for every request made from this screen.
     */
    final String TYPE ="customer_forgotpassword";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The up arrow enabled here is routed by onOptionsItemSelected to onBackPressed, so it
        // leaves with the same slide animation as the back key.
        getSupportActionBar().setTitle("Reset Password");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        setContentView(R.layout.forgot_password);

        reset = (Button) findViewById(R.id.forgot_reset_btn);
        username = (TextInputEditText) findViewById(R.id.forgot_username);
        password = (TextInputEditText) findViewById(R.id.forgot_password);
        confirmPassword = (TextInputEditText) findViewById(R.id.forgot_confirm_password);
        // Only the confirmation field is given a password transformation here; how the password
        // field displays is left to the layout.
        confirmPassword.setTransformationMethod(new PasswordTransformationMethod());

        phoneNumber=(TextInputEditText) findViewById(R.id.forgot_mobile);

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Username and mobile are checked after trimming, so whitespace-only input counts
                // as empty, but the untrimmed text is what gets sent. Each failed check marks its
                // own field and returns, so only the first problem is reported per click.
                if (username.getText().toString().trim().isEmpty()) {
                    username.setError("Enter Username");
                    return;
                }
                if (phoneNumber.getText().toString().trim().isEmpty()) {
                    phoneNumber.setError("Enter Mobile Number");
                    return;
                }
                // The password is not trimmed, so a password of spaces passes. The confirmation
                // must match exactly: "abc " against "abc" fails, and the error is put on the
                // confirmation field.
                if (password.getText().toString().isEmpty()){
                    password.setError("Password Cannot be Empty");
                    return;
                }else if (!password.getText().toString().equals(confirmPassword.getText().toString())){
                    confirmPassword.setError("Password Do not Match..");
                    return;
                }

                // Without a connection no task is started. Instead, a dialog built from the
                // success layout with a cross image explains why, and its OK button only dismisses
                // it.
                if (Constants.isNetworkAvailable(Forgot.this)) {
                    String user = username.getText().toString();
                    String phone=phoneNumber.getText().toString();
                    String passwrd=password.getText().toString();
                    // A new task is created for every click, since an AsyncTask instance can be
                    // executed only once.
                    new RequestLogin(Forgot.this, user,phone,passwrd).execute();
                }else{
                    final Dialog dialog=new Dialog(Forgot.this);
                    dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
                    dialog.setContentView(R.layout.success);
                    dialog.setTitle("Taxi Booking");
                    dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.mipmap.logo);
                    Button ok=(Button) dialog.findViewById(R.id.success_back);
                    ok.setText("OK");
                    TextView message=(TextView) dialog.findViewById(R.id.dialog_message);
                    message.setText("Check Internet Connection");
                    ImageView image=(ImageView) dialog.findViewById(R.id.dialog_image);
                    image.setImageResource(R.drawable.cross);
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }

            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out_left_m, R.anim.slide_in_right_m);
    }


    /**
     * Sends the reset request. The loginData field is the only channel from doInBackground to
     * onPostExecute, and it stays null on any network, status or parse failure.
     */
    private class RequestLogin extends AsyncTask
    {
        JSONObject loginData;
        Context context;
        ProgressDialog progressDialog;
        private String username,password;
        String phone;

        RequestLogin(Context context, String username, String phone, String pass)
        {
            this.context = context;
            this.progressDialog = new ProgressDialog(context);
            this.username=username;
            this.password=pass;
            this.phone=phone;
            vData = new ArrayList<>();
        }
        ArrayList<String> vData;
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // Shown on the UI thread before doInBackground starts; every path through
            // onPostExecute dismisses it.
            progressDialog.show();

        }
        @Override
        protected void onPostExecute(Object o)
        {
            super.onPostExecute(o);
            // Null means the request failed or the body was not valid JSON. The dialog is
            // dismissed here because this path returns before the dismiss at the end of the
            // method.
            if (loginData == null) {
                progressDialog.dismiss();
                Toast.makeText(context, "Error Retriveing Data", Toast.LENGTH_LONG).show();
                return;
            }
            try
            {
                Log.e("Error",loginData.toString());
                // Only a RESULT of exactly "OK" counts as success. If RESULT or DATA is missing,
                // getString throws JSONException, which lands in the catch and shows the generic
                // toast.
                if (loginData.getString("RESULT").equals("OK")) {
                        String data=loginData.getString("DATA");

                    // Success is recognised only by an exact text match on DATA. Any other DATA,
                    // even with RESULT "OK", goes to the else branch and is shown to the user as
                    // given.
                    if (data.equals("Your password changed successfully")){
                        final Dialog dialog=new Dialog(Forgot.this);
                        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
                        dialog.setContentView(R.layout.success);
                        dialog.setTitle("Taxi Booking");
                        dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.mipmap.logo);
                        Button ok=(Button) dialog.findViewById(R.id.success_back);
                        ok.setText("Back");
                        TextView message=(TextView) dialog.findViewById(R.id.dialog_message);
                        message.setText("Your Password Changed Successfully");
                        ImageView image=(ImageView) dialog.findViewById(R.id.dialog_image);
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                // Dismissing and then calling onBackPressed closes this screen,
                                // with its slide animation, once the user acknowledges the change.
                                onBackPressed();
                            }
                        });
                        dialog.show();

                    }else {
                        final Dialog dialog = new Dialog(Forgot.this);
                        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
                        dialog.setContentView(R.layout.success);
                        dialog.setTitle("Taxi Booking");
                        dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.mipmap.logo);
                        Button ok = (Button) dialog.findViewById(R.id.success_back);
                        ok.setText("OK");
                        TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
                        // The server's DATA text is shown verbatim beside the cross image. OK only
                        // dismisses the dialog, so the form stays filled in for another attempt.
                        message.setText(data);
                        ImageView image = (ImageView) dialog.findViewById(R.id.dialog_image);
                        image.setImageResource(R.drawable.cross);
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
                else
                {
                    Toast.makeText(context, "Error Retriveing Data", Toast.LENGTH_LONG).show();
                }

            }
            catch(JSONException e)
            {
                Toast.makeText(context, "Error Retriveing Data", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(context, "Error Retriveing Data", Toast.LENGTH_LONG).show();
            }
            // Runs after either catch as well, so the progress dialog is closed on every path
            // except the early null return, which closes it itself.
            progressDialog.dismiss();
        }

        @Override
        protected Object doInBackground(Object[] params)
        {


            StringBuilder content = new StringBuilder();

            HttpClient client = new DefaultHttpClient();
            HttpGet httpGet = null;
            try
            {

                // Each user value is URL-encoded as UTF-8 before it is appended, so a username
                // such as "a b&c" becomes "a+b%26c" and cannot split the query. TYPE and the
                // office name are appended as literals.
                String url="https://taxi.example/taxi_app/WebServices/custapp.php?" +
                        "type="+TYPE+""
                        + "&username="+URLEncoder.encode(username, "UTF-8")+""
                        + "&office_name=demooffice"
                        + "&newpassword="+URLEncoder.encode(password, "UTF-8")+""
                        + "&mobile="+URLEncoder.encode(phone, "UTF-8")+"";
                url=url.replace(" ","%20");
                httpGet = new HttpGet(url);
                HttpResponse response = client.execute(httpGet);
                // Only a 200 status is read. Any other status falls through to return null and
                // leaves loginData unset.
                int statusCode = response.getStatusLine().getStatusCode();

                if (statusCode == 200) { // download started

                    HttpEntity entity = response.getEntity();
                    InputStream stream = entity.getContent();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                    String line = null;
                    // Lines are joined without separators, which is harmless for JSON because line
                    // breaks between tokens carry no meaning.
                    while ((line = reader.readLine()) != null)
                    {
                        content.append(line);
                    }
                    reader.close();
                    // onPostExecute inspects this field, not the returned string. If the body is
                    // not valid JSON, the constructor throws, the general catch logs it, and
                    // loginData stays null.
                    loginData = new JSONObject(content.toString());
                    return content.toString();
                }
                else
                {
                    Log.e("==>", "Failed to download file");
                    Log.v("Error",content.toString());
                }
            }
            catch (ClientProtocolException e)
            {
                Log.e("Error",e.toString());
            }
            catch (IOException e)
            {
                Log.e("Error",e.toString());
            }
            catch (Exception e) {
                Log.e("Error",e.toString());
            }
            finally
            {
                // Shuts down the client's connection manager whether the request succeeded or
                // threw; the client is created per task and never reused.
                client.getConnectionManager().shutdown();
            }
            return null;
        }
    }
}
