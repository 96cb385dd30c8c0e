/*
 * Lets the customer edit mobile number, address, title, currency and dialing prefix, prefilled
 * from default shared preferences. initialize reads the stored prefix and currency, and readCodes
 * fills the prefix spinner from a raw JSON resource. getIndex and getIndexCountry then select the
 * stored values, so initialize and readCodes must run before those two lookups. Tapping the update
 * button stores the chosen currency at once and, when online, sends all fields to the server
 * through RequestRegistration. The other fields are written back to preferences, and RESULT_OK is
 * set, only after the server's success message arrives and the user dismisses the confirmation
 * dialog.
 */
package com.elnezo.passenger;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProfile extends AppCompatActivity {
    TextInputEditText mobile, address;
    Button signup;
    /**
     * country_code picks the currency by position in countriesCodes, country_prefix picks a
     * dialing code from the raw resource, and gender supplies the title.
     */
    Spinner country_code, gender, country_prefix;
    SharedPreferences prefs;
    /**
     * Stored currency and prefix, read in initialize and used to preselect the spinners.
     */
    String cCode, Prefix;
    private final String TYPE = "customer_profile_updated";
    /**
     * Order matters: the click handler maps position 0 to GBP, position 1 to EUR and any other to
     * USD.
     */
    String[] countriesCodes = {"UK (GBP)", "Europe (EUR)", "USD"};
    /**
     * Spinner labels, each a code and a country name joined by a space.
     */
    ArrayList<String> codes = new ArrayList<>();
    /**
     * Bare codes at the same indices as codes, so a spinner position indexes straight into this
     * list.
     */
    ArrayList<String> items = new ArrayList<>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen is requested before setContentView, as window flags set earlier apply when
        // the content is created.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().setTitle("Update Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setContentView(R.layout.update_profile);
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Must run before the lookups below, because it finds the views and loads Prefix and
        // cCode.
        initialize();
        address.setText(prefs.getString("useradresst", ""));
        mobile.setText(prefs.getString("MOBILE_NOt", ""));
        // Fills codes and items before the adapter is built on codes and before getIndex searches
        // items.
        readCodes();
        ArrayAdapter<String> spinner_dropdown = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, codes);
        country_prefix.setAdapter(spinner_dropdown);
        Log.e("Error", "" + getIndex());
        country_prefix.setSelection(getIndex());
        country_code.setSelection(getIndexCountry());
        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String cc = null;
                    int index = country_prefix.getSelectedItemPosition();
                    // If the spinner has no selection, position is -1 and get throws; the catch
                    // turns any exception into a toast showing it.
                    String prefix = items.get(index);
                    if (country_code.getSelectedItemPosition() == 0)
                        cc = "GBP";
                    else if (country_code.getSelectedItemPosition() == 1)
                        cc = "EUR";
                    else cc = "USD";


                    // The currency is committed now, before and whatever the outcome of the server
                    // request; the other fields wait for a confirmed update.
                    SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
                    ed.putString("countrycodet", cc);
                    ed.commit();

                    // Offline, nothing is sent and a dialog asks the user to check the connection;
                    // the stored currency still stays changed.
                    if (Constants.isNetworkAvailable(UpdateProfile.this))
                        new RequestRegistration(UpdateProfile.this, address.getText().toString().trim(), mobile.getText().toString().trim(),
                                gender.getSelectedItem().toString(), cc, prefix).execute();
                    else {
                        final Dialog dialog = new Dialog(UpdateProfile.this);
                        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
                        dialog.setContentView(R.layout.success);
                        dialog.setTitle("Chauffeurcaller Caller");
                        dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                                R.mipmap.logo);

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
                    }
                } catch (Exception ex) {
                    Toast.makeText(UpdateProfile.this, ex.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Finds the spinner position of the stored prefix, adding a leading "+" first. For example, a
     * stored "44" becomes "+44" and matches an item "+44"; with no match, position 0 is used.
     */
    private int getIndex() {
        if (!Prefix.startsWith("+"))
            Prefix = "+" + Prefix.trim();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(Prefix.trim()))
                return i;
        }
        return 0;
    }

    /**
     * Matches the stored currency by substring. For example, "EUR" is found in "Europe (EUR)" at
     * 1, and "USD" at 2; with no match, position 0.
     */
    private int getIndexCountry() {
        for (int i = 0; i < countriesCodes.length; i++) {
            if (countriesCodes[i].contains(cCode)) return i;
        }
        return 0;
    }

    private void readCodes() {
        try {
            // The resource must hold an object with a "countries" array whose entries have "code"
            // and "name"; on a parse error the lists keep whatever was added before it.
            JSONArray ar = new JSONObject(readFile()).getJSONArray("countries");
            for (int i = 0; i < ar.length(); i++) {
                JSONObject obj = (JSONObject) ar.get(i);
                codes.add(obj.getString("code") + " " + obj.getString("name"));
                items.add(obj.getString("code"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String readFile() {
        // Reads the whole raw resource as text, ending each line with a newline.
        Scanner scanner = new Scanner(getResources().openRawResource(R.raw.countries_codes));
        String str = "";
        while (scanner.hasNextLine()) str += scanner.nextLine() + "\n";
        scanner.close();

        return str;

    }

    /**
     * Besides finding the views, this loads the stored prefix and currency that the index lookups
     * need.
     */
    private void initialize() {
        mobile = (TextInputEditText) findViewById(R.id.update_mobileNo);
        address = (TextInputEditText) findViewById(R.id.update_address);
        signup = (Button) findViewById(R.id.update_update_btn);
        gender = (Spinner) findViewById(R.id.update_gender);
        country_code = (Spinner) findViewById(R.id.update_country_code);
        country_prefix = (Spinner) findViewById(R.id.signup_country_prefix);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        Prefix = pref.getString("COUNTTRY_prefixt", "");
        cCode = pref.getString("countrycodet", "");
        Log.e("Error", Prefix);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home arrow leads back, but true is returned for every item, so no other menu
        // handling runs.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverse slide animation for leaving this screen; it is also used after a confirmed
        // update.
        overridePendingTransition(R.anim.slide_out_left_m, R.anim.slide_in_right_m);
    }

    /**
     * Sends the edited profile in doInBackground and reports the answer in onPostExecute; the
     * parsed response is passed through regData.
     */
    private class RequestRegistration extends AsyncTask {
        Context context;
        ProgressDialog progressDialog;
        String name, address, gender, countryCode, mobileNumber, prefix;
        /**
         * Stays null unless the server answered 200 with a parseable JSON body.
         */
        JSONObject regData;

        RequestRegistration(Context context, String address, String mobile, String gender, String code, String prefix) {
            this.context = context;
            progressDialog = new ProgressDialog(context);
            // The name is not edited here; it is taken from stored preferences when the task is
            // built.
            this.name = prefs.getString("usernamenamet", "");
            this.address = address;
            this.prefix = prefix;
            this.gender = gender;
            this.countryCode = code;
            this.mobileNumber = mobile;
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
                // A null regData after a failed request throws here and ends in the generic catch
                // with the error toast.
                if (regData.getString("RESULT").equals("OK")) {
                    JSONObject data = (JSONObject) regData.get("DATA");
                    // Success is recognized only by this exact message text, ignoring case; any
                    // other message is shown in an error-styled dialog.
                    if (data.getString("msg").equalsIgnoreCase("Your profile updated successfully")) {
                        final Dialog dialog = new Dialog(UpdateProfile.this);
                        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
                        dialog.setContentView(R.layout.success);
                        dialog.setTitle("Chauffeurcaller Caller");
                        dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                                R.mipmap.logo);

                        // set the custom dialog components - text, image and button
                        Button success_back = (Button) dialog.findViewById(R.id.success_back);
                        success_back.setText("Back");
                        TextView msg = (TextView) dialog.findViewById(R.id.dialog_message);
                        msg.setText(data.getString("msg"));
                        ImageView img = (ImageView) dialog.findViewById(R.id.dialog_image);

                        success_back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The new values reach preferences only now, when the user taps
                                // Back on the success dialog, not when the server answers.
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("MOBILE_NOt", mobileNumber);
                                editor.putString("useradresst", address);
                                editor.putString("TITLEt", gender);
                                editor.putString("countrycodet", countryCode);
                                editor.putString("COUNTTRY_prefixt", prefix);
                                Log.e("Error", "values putt");
                                editor.commit();
                                // Tells the caller, if it started this screen for a result, that
                                // the profile changed, before the screen closes.
                                setResult(RESULT_OK);
                                dialog.cancel();
                                progressDialog.dismiss();
                                onBackPressed();
                            }
                        });

                        dialog.show();
                    } else {
                        final Dialog dialog = new Dialog(UpdateProfile.this);
                        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
                        dialog.setContentView(R.layout.success);
                        dialog.setTitle("Chauffeurcaller Caller");
                        dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                                R.mipmap.logo);

                        // set the custom dialog components - text, image and button
                        Button success_back = (Button) dialog.findViewById(R.id.success_back);
                        success_back.setText("OK");
                        TextView msg = (TextView) dialog.findViewById(R.id.dialog_message);
                        // The server's own message is shown so the user sees why the update was
                        // refused.
                        msg.setText(data.getString("msg"));
                        ImageView img = (ImageView) dialog.findViewById(R.id.dialog_image);
                        img.setImageResource(R.drawable.cross);
                        success_back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                } else
                    Toast.makeText(context, "Error Retriveing Data", Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context, "Error Retriveing Data", Toast.LENGTH_LONG).show();
            } catch (Exception ex) {
                Toast.makeText(context, "Error Retriveing Data", Toast.LENGTH_LONG).show();
            }
            // Dismissed on every path; the success dialog's button dismisses it again, which is
            // harmless.
            progressDialog.dismiss();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            StringBuilder builder = new StringBuilder();
            HttpClient client = new DefaultHttpClient();
            try {
                // Free-text fields are URL-encoded; countryCode is appended raw, as it can only be
                // GBP, EUR or USD.
                String url = "https://taxi-backend.example/taxi_app/WebServices/custapp.php?type=" + TYPE + "&mobile=" +
                        URLEncoder.encode(mobileNumber, "UTF-8") + "&address=" + URLEncoder.encode(address, "UTF-8") + "&name=" + URLEncoder.encode(name, "UTF-8") +
                        "&office_name=elnezo" + "&title=" + URLEncoder.encode(gender, "UTF-8") +
                        "&countrycode=" + countryCode + "&username=" + URLEncoder.encode(prefs.getString("usermailt", ""), "UTF-8")
                        + "&countryprefix=" + URLEncoder.encode(prefix, "UTF-8") + "&name=" + URLEncoder.encode(prefs.getString("usernamenamet", ""), "UTF-8");

                // Replaces any literal spaces left in the raw parts, as URLEncoder already turned
                // encoded spaces into "+".
                url = url.replace(" ", "%20");
                Log.e("Error2", url);
                HttpGet httpGet = new HttpGet(url);
                HttpResponse response = client.execute(httpGet);
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                // Only a 200 response is parsed; any other status leaves regData null, which
                // onPostExecute reports as an error.
                if (statusCode == 200) {
                    HttpEntity entity = response.getEntity();
                    InputStream content = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    reader.close();
                    regData = new JSONObject(builder.toString());
                    return builder.toString();
                } else {
                    Log.e("==>", "Failed to download file");
                    Log.v("Error2", builder.toString());
                }
            } catch (ClientProtocolException e) {
                Log.e("Error2", e.toString());
            } catch (IOException e) {
                Log.e("Error2", e.toString());
            } catch (Exception e) {
                Log.e("Error2", e.toString());
            } finally {
                // Runs on every path, so the client's connections are released even after an
                // exception.
                client.getConnectionManager().shutdown();
            }
            return null;
        }
    }
}
