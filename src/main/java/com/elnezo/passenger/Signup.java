/*
 * Registers a customer. register copies name, email, password, mobile and country prefix into a
 * customer_register request, checks the connection, and sends it. An OK reply shows the msg from
 * the DATA object and finishes with RESULT_OK so the caller can continue. Any other reply shows
 * DATA as a string and leaves the form open for correction.
 */
package com.elnezo.passenger;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elnezo.passenger.HelperClasses.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a new customer on the backend and ends with RESULT_OK.
 */
public class Signup extends AppCompatActivity {
    TextInputEditText name, email, password, mobile, prefix;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Sign Up");
        setContentView(R.layout.activity_signup);
        name = findViewById(R.id.signup_name);
        email = findViewById(R.id.signup_email);
        password = findViewById(R.id.signup_password);
        mobile = findViewById(R.id.signup_mobile);
        prefix = findViewById(R.id.signup_prefix);
        findViewById(R.id.signup_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                register();
            }
        });
    }

    private void register() {
        RequestParams params = new RequestParams();
        params.put("type", "customer_register");
        params.put("office_name", "demooffice");
        EditText[] fields = {name, email, password, mobile, prefix};
        // Keys pair with fields by index: the email field is sent as username and prefix as
        // countryprefix, so both arrays must keep the same order and length.
        String[] keys = {"name", "username", "password", "mobile", "countryprefix"};
        // Required fields are checked before the connection, so an incomplete form fails without
        // touching the network.
        if (!Util.putRequired(params, fields, keys)) return;
        if (!Util.checkInternetConnection(this)) return;
        new AsyncHttpClient().get("https://taxi.example/taxi_app/WebServices/custapp.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONObject result = new JSONObject(new String(response));
                    if (result.getString("RESULT").equals("OK")) {
                        Toast.makeText(Signup.this, result.getJSONObject("DATA").getString("msg"), Toast.LENGTH_LONG).show();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(Signup.this, result.getString("DATA"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(Signup.this, "Error Retriveing Data", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                Toast.makeText(Signup.this, "Error Retriveing Data", Toast.LENGTH_LONG).show();
            }
        });
    }
}
