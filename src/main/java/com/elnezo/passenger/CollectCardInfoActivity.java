/*
 * Collects a card's number, expiry month, expiry year and CVC in a dialog with no title bar, and
 * sends them to the backend as a card_add request for the customer_id held in default shared
 * preferences. The constructor builds the views and wires the save button to save(). The backend's
 * reply decides whether the dialog closes. cardAdded is static, so every instance shares it, and
 * only a success reply sets it, just before dismiss().
 */
package com.elnezo.passenger;

import android.app.Activity;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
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
 * Dialog that saves a new card for the logged-in customer on the backend. cardAdded tells the
 * dialog's owner, once it is dismissed, whether a card was saved.
 */
public class CollectCardInfoActivity extends Dialog {
    public static boolean cardAdded = false;
    private Activity activity;
    private EditText number, month, year, cvc;

    public CollectCardInfoActivity(Activity activity) {
        super(activity);
        this.activity = activity;
        // Cleared here so a true left by an earlier dialog is not read as this dialog's result.
        cardAdded = false;
        // requestWindowFeature must run before setContentView; once content is set, the window no
        // longer accepts feature requests.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_collect_card);
        number = findViewById(R.id.card_number);
        month = findViewById(R.id.card_exp_month);
        year = findViewById(R.id.card_exp_year);
        cvc = findViewById(R.id.card_cvc);
        findViewById(R.id.card_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    private void save() {
        RequestParams params = new RequestParams();
        params.put("type", "card_add");
        params.put("office_name", "demooffice");
        // When no customer_id has been stored, an empty id is sent.
        params.put("customer_id", PreferenceManager.getDefaultSharedPreferences(activity).getString("customer_id", ""));
        EditText[] fields = {number, month, year, cvc};
        String[] keys = {"cardnumber", "exp_month", "exp_year", "cvc"};
        // When Util.putRequired returns false, no request is sent and the dialog stays open with
        // what was typed.
        if (!Util.putRequired(params, fields, keys)) return;
        new AsyncHttpClient().get("https://taxi-backend.example/taxi_app/WebServices/custapp.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String message = new JSONObject(new String(response)).getString("message");
                    // Only the exact message "success" closes the dialog; any other message is
                    // shown, and the fields stay for another try.
                    if (message.equals("success")) {
                        cardAdded = true;
                        dismiss();
                    } else {
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON or has no message field ends here, with the same
                    // toast as a network failure.
                    Toast.makeText(activity, "Error Retriveing Data", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                Toast.makeText(activity, "Error Retriveing Data", Toast.LENGTH_LONG).show();
            }
        });
    }
}
