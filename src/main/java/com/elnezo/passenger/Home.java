/*
 * Hosts the main screen: a bottom navigation bar that swaps fragments in one container. The
 * profile, payment and rides tabs are gated behind a login flag kept in default shared
 * preferences. Tapping a gated tab while logged out records the requested tab and offers sign in
 * or sign up. A successful login result reselects that tab, while cancelling restores the previous
 * one. On creation GoogleKey fetches a key from the web service, stores it in preferences and then
 * requests coarse location permission. Logout clears preferences and restarts Login in a cleared
 * task.
 */
package com.elnezo.passenger;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.elnezo.passenger.HelperClasses.BottomNavigationViewHelper;
import com.elnezo.passenger.HelperClasses.Util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends AppCompatActivity {
    BottomNavigationView navigation;
    FragmentTransaction fragmentTransaction;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private final int LOGGING =999;
    private final int REGISTERING =888;
    /**
     * tabPostition is the tab to fall back to when a login prompt is cancelled; loginTab is the
     * gated tab to reopen after a successful login.
     */
    int tabPostition=R.id.tab_home_check;
    int loginTab=R.id.tab_home_check;
    SharedPreferences prefs;

    /**
     * Request code for the coarse location permission prompt, matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION_LOCATION = 255;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_LOCATION:

                if (grantResults.length > 0) {
                    int lock = grantResults[0];
                }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void locationPermission(){
      // The permission is requested only while it is not yet granted, so calls after a grant do
      // nothing.
      if ( ContextCompat.checkSelfPermission( this, Manifest.permission.ACCESS_COARSE_LOCATION  )
              != PackageManager.PERMISSION_GRANTED ) {
          requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                  REQUEST_PERMISSION_LOCATION );
      }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home);
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Its progress dialog cannot be cancelled, so the screen stays covered until the key fetch
        // finishes.
        new GoogleKey(this).execute();


        navigation=(BottomNavigationView) findViewById(R.id.bottomBar);

        // Called before the listener is attached, so this selection pushes no fragment. The first
        // HomeFragment is shown by setView below instead.
        navigation.setSelectedItemId(tabPostition);
        BottomNavigationViewHelper.disableShiftMode(navigation);
        // setView commits this field's transaction, so the transaction must be begun before
        // setView is called.
        fragmentTransaction=getSupportFragmentManager().beginTransaction();
        setView(new HomeFragment());


        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

    }
    /**
     * selectFragment marks the item checked itself before deciding what to show, so the bar's own
     * handling of the return value is not relied on.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            selectFragment(item);
            return false;
        }

    };
    protected void selectFragment(MenuItem item){
        item.setChecked(true);
        int id=item.getItemId();
        // Home and support open for everyone. Profile, payment and rides need isLogged; otherwise
        // logged shows a prompt, and the tab name passed to it picks the message.
        switch (id){
            case R.id.tab_home_check:
                pushFragment(new HomeFragment());
                break;
            case R.id.tab_profile:
                if(isLogged()){
                    pushFragment(new ProfileFragment());
                }else {
                    logged("profile");
                }
                break;
            case R.id.tab_payment:
                if(isLogged()){
                    pushFragment(new PaymentFragment());
                }else {
                    logged("payment");
                }
                break;
            case R.id.tab_rides:
                if(isLogged()){
                    pushFragment(new RidesFragment());
                }else {
                    logged("rides");
                }
                break;
            case R.id.tab_support:
                pushFragment(new SupportFragment());
                break;
            default:
                break;
        }
    }
    protected void pushFragment(Fragment fragment) {
        if (fragment == null)
            return;
            // Records the bar's selected id at push time. logged's cancel handler reselects it,
            // which runs the listener again and pushes that tab's fragment.
            tabPostition = navigation.getSelectedItemId();
            // A fresh transaction is begun for each push, since a committed transaction cannot be
            // committed again.
            fragmentTransaction = getSupportFragmentManager().beginTransaction();

            fragmentTransaction.setCustomAnimations(  R.anim.push_down_in, R.anim.push_down_out);


                fragmentTransaction.replace(R.id.contentContainer, fragment);

            fragmentTransaction.commit();

    }
    private void setView(Fragment fragment){
        // Commits the transaction begun in onCreate, without custom animations; this is used only
        // for the first fragment.
        fragmentTransaction.replace(R.id.contentContainer, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile_menu,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id=item.getItemId();
        switch (id){

            case R.id.logout:
                doLogout();
                break;
            case R.id.update:
                // Both menu entries come from the profile_menu resource. The method returns true
                // for every item, including items that are not handled.
                startActivity(new Intent(Home.this,UpdateProfile.class));
                break;
            default:
                break;
        }


        return true;
    }
    private void doLogout(){
        logout();
    }
    private void logout() {
        // The stored preferences, including the login flag, are cleared before Login starts, so
        // Login opens in a logged-out state.
        Util.clearPreferences(prefs);
        Intent intent = new Intent(this, Login.class);
        // Closing all the Activities
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        setResult(RESULT_CANCELED);
        // Staring Login Activity
        startActivity(intent);
        // finishAffinity also finishes the activities below this one in the task, so pressing back
        // from Login does not return to Home.
        finishAffinity();
        this.overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    }
    private boolean isLogged(){
        // Login state is the "loggedt" boolean in default preferences; a missing key counts as
        // logged out.
        return prefs.getBoolean("loggedt",false);
    }
    private void logged(String tab) {
        // Remembers the gated tab the user tapped, so onActivityResult can reselect it after a
        // successful login.
        loginTab = navigation.getSelectedItemId();

        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                startActivityForResult(new Intent(Home.this,Login.class),LOGGING);
                Home.this.overridePendingTransition(R.anim.slide_in_left_m, R.anim.slide_out_right_m);
                // cancel, unlike dismiss, fires the cancel listener below. The bar therefore
                // reverts to tabPostition while Login or Signup is open, and a successful login
                // later moves it to loginTab.
                dialogInterface.cancel();
            }

        });
        builder.setNegativeButton("Sign Up", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startActivityForResult(new Intent(Home.this,Signup.class),REGISTERING);
                Home.this.overridePendingTransition(R.anim.slide_in_left_m, R.anim.slide_out_right_m);
                dialogInterface.cancel();
            }
        });
        // A tab name other than these three leaves the dialog without a message; only the profile
        // prompt gets an icon.
        if (tab.equals("profile")){
            builder.setMessage("Please log in or Sign Up to view and edit your profile.");

        }else if (tab.equals("rides")){
            builder.setMessage("Please login or sign up to view and manage your rides.");
        }else if (tab.equals("payment")){
            builder.setMessage("Please login or sign up to manage payment options.");

        }

        final AlertDialog alertDialog=builder.create();
        if (tab.equals("profile")){
            alertDialog.setIcon(R.drawable.ic_profile);
        }

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // The flag is checked again because the dialog can be cancelled after a login has
                // already set it.
                if (!isLogged()){
                    navigation.setSelectedItemId(tabPostition);
                }

            }
        });
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call lets the support library pass results of startActivityForResult calls
        // made by fragments, such as HomeFragment's login, on to those fragments.
        super.onActivityResult(requestCode, resultCode, data);
        // Reselecting loginTab runs selectFragment again; it now passes isLogged and pushes the
        // requested fragment. If the flag is still false, the prompt appears again.
        if (resultCode == RESULT_OK && requestCode == LOGGING) {
            if (isLogged()){
                navigation.setSelectedItemId(loginTab);
            }
        } else if (resultCode == RESULT_OK && requestCode == REGISTERING) {
            startActivityForResult(new Intent(this,Login.class),LOGGING);
            this.overridePendingTransition(R.anim.slide_in_left_m, R.anim.slide_out_right_m);
        }

    }

    /**
     * Public with a single View parameter, the form used by click handlers declared in layout XML.
     */
    public void update(View view) {
        startActivity(new Intent(Home.this,UpdateProfile.class));

    }

    public void logout(View view) {
        doLogout();
    }


    /**
     * Fetches a key for a fixed office from the web service. The parsed reply reaches
     * onPostExecute through loginData, which stays null on any network or parse failure.
     */
    private class GoogleKey extends AsyncTask {
        JSONObject loginData;
        Context context;
        ProgressDialog progressDialog;

        GoogleKey(Context context)
        {
            this.context = context;
            this.progressDialog = new ProgressDialog(context);
            // Not cancellable, so the user cannot dismiss it while the request runs; onPostExecute
            // always dismisses it.
            this.progressDialog.setCancelable(false);
            this.progressDialog.setMessage("Fetching data");
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            progressDialog.show();

        }
        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Object o)
        {
            super.onPostExecute(o);
            progressDialog.dismiss();
            if (loginData == null) {
                Toast.makeText(context, "Error Retriveing Data", Toast.LENGTH_LONG).show();
                return;
            }
            try
            {
                // Both msg and link must be present. If either is missing, getString throws and a
                // generic toast is shown. A non-empty link is the success case.
                String res=loginData.getString("msg");
               String link=loginData.getString("link");
               if (!link.equals("")){

                   SharedPreferences.Editor editor=prefs.edit();
                   // Saved under "key" with commit, which writes synchronously before the
                   // permission prompt appears.
                   editor.putString("key",link);
                   editor.commit();

                   // This sets Home's own activity result to OK.
                   setResult(Activity.RESULT_OK);
                   // Location permission is requested only after a key has been obtained; an empty
                   // link shows the server's msg instead.
                   locationPermission();
               }else {
                   Toast.makeText(Home.this, res, Toast.LENGTH_SHORT).show();
               }
            }
            catch(JSONException e)
            {
                Toast.makeText(context, "Error Retriveing Data", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            } catch (Exception e) {
                Toast.makeText(context, "Error Retriveing Data3", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
            progressDialog.dismiss();
        }

        @Override
        protected Object doInBackground(Object[] params)
        {


            StringBuilder content = new StringBuilder();

            DefaultHttpClient client = new DefaultHttpClient();

            HttpURLConnection urlConnection = null;

            try {
                Log.d("url","https://taxi.example/taxi_app/WebServices/custapp.php?" +
                        "type=get_google_key"
                        + "&office_name=demooffice");
                URL url = new URL("https://taxi.example/taxi_app/WebServices/custapp.php?" +
                        "type=get_google_key"
                        + "&office_name=demooffice");
                urlConnection = (HttpURLConnection)url.openConnection()   ;
                // Both limits are 20000 ms, so connecting and reading each give up after 20
                // seconds with a SocketTimeoutException, which is caught below.
                urlConnection.setConnectTimeout(20000);
                urlConnection.setReadTimeout(20000);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");

                // A non-200 status is only logged; the code still goes on to read the response.
                if (urlConnection.getResponseCode()!=200) {
                    Log.e("Error","Wrong Url");
                }

                Log.d("url","https://taxi.example/taxi_app/WebServices/custapp.php?" +
                        "type=get_google_key"
                        + "&office_name=demooffice");

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                // Reads chunks of up to 1024 bytes and converts exactly bytesRead bytes of each,
                // so a short final read adds no stale bytes. A 1500-byte body, for example, is
                // read as 1024 and then 476.
                byte[] contents = new byte[1024];
                int bytesRead=0;
                String strContent = "";
                while((bytesRead = in.read(contents)) != -1)
                {

                    strContent += new String(contents, 0, bytesRead);
                }
                try {
                    // The parsed object is kept in loginData for onPostExecute. A parse failure is
                    // printed and falls through to return null with loginData unset.
                    loginData = new JSONObject(strContent);
                    return loginData;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Disconnects on every path, including after an exception.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return null;


        }
    }

}
