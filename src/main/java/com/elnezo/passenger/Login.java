/*
 * Signs the customer in. login checks both fields and the connection, then sends a customer_login
 * request. On an OK reply it copies the profile from DATA into default shared preferences, under
 * the keys other screens read, including Constants.CITY and Constants.POSTCODE. The remember box
 * decides whether the username and password are stored for onCreate to prefill next time. The
 * screen then returns RESULT_OK to an activity that started it for a result, or opens Home
 * otherwise, and finishes in both cases.
 */
package com.elnezo.passenger;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.elnezo.passenger.HelperClasses.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs the customer in on the backend and keeps the profile in prefs. A caller waiting for a
 * result gets RESULT_OK; otherwise Home opens.
 */
public class Login extends AppCompatActivity implements View.OnClickListener {
    TextInputEditText username, password;
    CheckBox remember;
    SharedPreferences prefs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Login");
        setContentView(R.layout.activity_login);
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        username = findViewById(R.id.login_username);
        password = findViewById(R.id.login_password);
        remember = findViewById(R.id.login_remember);
        // Prefills only when the last successful login was saved with the box ticked; the "Y" test
        // ignores case.
        if (prefs.getString("saveLogin", "").equalsIgnoreCase("Y")) {
            username.setText(prefs.getString("username", ""));
            password.setText(prefs.getString("password", ""));
            remember.setChecked(true);
        }
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.login_forgot).setOnClickListener(this);
        findViewById(R.id.login_signup).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only these three views use this listener, so every click that is not forgot or signup
        // comes from the login button.
        switch (view.getId()) {
            case R.id.login_forgot:
                startActivity(new Intent(this, Forgot.class));
                break;
            case R.id.login_signup:
                startActivity(new Intent(this, Signup.class));
                break;
            default:
                login();
                break;
        }
        // Runs after every branch, including a login stopped by validation or one still waiting on
        // the network.
        overridePendingTransition(R.anim.slide_in_left_m, R.anim.slide_out_right_m);
    }

    private void login() {
        // The username is trimmed but the password is not, so spaces in a password are sent as
        // typed.
        final String user = username.getText().toString().trim();
        final String pass = password.getText().toString();
        // Errors come one at a time: an empty username returns before the password is checked.
        if (user.isEmpty()) {
            username.setError("Enter Username");
            return;
        }
        if (pass.isEmpty()) {
            password.setError("Enter Password");
            return;
        }
        // When Util.checkInternetConnection returns false, login stops here and sends no request.
        if (!Util.checkInternetConnection(this)) return;
        RequestParams params = new RequestParams();
        params.put("type", "customer_login");
        params.put("office_name", "demooffice");
        params.put("username", user);
        params.put("password", pass);
        new AsyncHttpClient().get("https://taxi.example/taxi_app/WebServices/custapp.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONObject result = new JSONObject(new String(response));
                    // On failure DATA is read as a message string; on success it is read as an
                    // object.
                    if (!result.getString("RESULT").equals("OK")) {
                        Toast.makeText(Login.this, result.getString("DATA"), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // getString throws on any missing profile field, so a single absent field
                    // drops to the catch before commit, and nothing is saved.
                    JSONObject data = result.getJSONObject("DATA");
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("customer_id", data.getString("customer_id"));
                    editor.putString("usernamenamet", data.getString("name"));
                    editor.putString("usermailt", data.getString("email"));
                    editor.putString("MOBILE_NOt", data.getString("mobile"));
                    editor.putString("useradresst", data.getString("address"));
                    editor.putString("TITLEt", data.getString("title"));
                    editor.putString("countrycodet", data.getString("countrycode"));
                    editor.putString("COUNTTRY_prefixt", data.getString("countryprefix"));
                    editor.putString(Constants.CITY, data.getString("city"));
                    editor.putString(Constants.POSTCODE, data.getString("postcode"));
                    editor.putString("pay_time", data.getString("pay_time"));
                    editor.putBoolean("loggedt", true);
                    // With the box unticked, the saved username and password are overwritten with
                    // empty strings, so the next onCreate prefills nothing.
                    editor.putString("saveLogin", remember.isChecked() ? "Y" : "N");
                    editor.putString("username", remember.isChecked() ? user : "");
                    editor.putString("password", remember.isChecked() ? pass : "");
                    editor.commit();
                    // getCallingActivity is non-null only when this screen was started with
                    // startActivityForResult. That caller then continues with RESULT_OK, and Home
                    // is not opened.
                    if (getCallingActivity() != null) {
                        setResult(RESULT_OK);
                    } else {
                        startActivity(new Intent(Login.this, Home.class));
                    }
                    finish();
                } catch (JSONException e) {
                    Toast.makeText(Login.this, "Error Retriveing Data", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                Toast.makeText(Login.this, "Error Retriveing Data", Toast.LENGTH_LONG).show();
            }
        });
    }
}
