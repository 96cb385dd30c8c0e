/*
 * Lets the user pick one location and hands it back to the caller. Every source ends in lookUp. A
 * list row's text goes through setSelectedAddress to a geocode by address; the place search
 * returns a place id for a place-details request; and the centre button geocodes the map's current
 * target by latlng. lookUp turns Google's reply into the result extras, adds the address to the
 * history through remember, and finishes. history() and remember() share one prefs string of
 * addresses joined by newlines.
 */
package com.elnezo.passenger;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.elnezo.passenger.adapter.AirportAdapter;
import com.elnezo.passenger.adapter.HistoryAdapter;
import com.elnezo.passenger.adapter.OthersAdapter;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Picks a location: from the airport, other-place or history lists, from the place search, or the
 * map's centre. Ends with RESULT_OK and latitude, longitude, addressLine and placeId.
 */
public class FullScreenMapActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Request code that lets onActivityResult recognise the place search's reply.
     */
    private static final int PLACE_SEARCH = 1;
    private static final String GOOGLE = "https://maps.googleapis.com/maps/api/";
    GoogleMap mMap;
    SharedPreferences prefs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Select Location");
        setContentView(R.layout.activity_full_screen_map);
        // prefs holds both the address history and the key sent with every Google request.
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        setList(R.id.rvAirports, new AirportAdapter(this, Arrays.asList(getResources().getStringArray(R.array.airports))));
        setList(R.id.rvOthers, new OthersAdapter(this, Arrays.asList(getResources().getStringArray(R.array.other_places))));
        // History is read only once here, so an address remembered later appears the next time
        // this screen opens.
        setList(R.id.rvHistory, new HistoryAdapter(this, history()));
        findViewById(R.id.txtSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(FullScreenMapActivity.this, PlacesListActivity.class), PLACE_SEARCH);
            }
        });
        findViewById(R.id.btnMapCentre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera target is the point under the map's centre; mMap is assigned in
                // onMapReady.
                LatLng centre = mMap.getCameraPosition().target;
                // Latitude and longitude go as one comma-joined latlng value, for example
                // 51.5,-0.12. The address is passed as null, so Google's formatted address is
                // used.
                lookUp("geocode/json", "latlng", centre.latitude + "," + centre.longitude, null);
            }
        });
    }

    private void setList(int id, RecyclerView.Adapter adapter) {
        RecyclerView list = findViewById(id);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    // addresses picked before, newest first
    private List<String> history() {
        String saved = prefs.getString("history", "");
        // Splitting an empty string would give one empty entry, so the empty case returns an empty
        // list instead. Arrays.asList is fixed-size, which is why remember copies the list before
        // changing it.
        return saved.isEmpty() ? new ArrayList<String>() : Arrays.asList(saved.split("\n"));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        Intent intent = getIntent();
        // Missing extras default to 0.0; zoom 16 gives a close street view.
        LatLng start = new LatLng(intent.getDoubleExtra("latitude", 0.0), intent.getDoubleExtra("longitude", 0.0));
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(start, 16f));
    }

    /**
     * Geocodes a free-text address and is public so that code holding this activity can call it.
     */
    public void setSelectedAddress(String address) {
        lookUp("geocode/json", "address", address, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful place-search result with a non-empty place id is looked up, and the
        // address the search returned is kept as the address shown.
        if (requestCode == PLACE_SEARCH && resultCode == RESULT_OK && !data.getStringExtra("placeid").isEmpty()) {
            lookUp("place/details/json", "placeid", data.getStringExtra("placeid"), data.getStringExtra("address"));
        }
    }

    /**
     * Asks Google's geocode or place details for the place and ends with it. The address shown is
     * Google's, unless the caller already has one.
     */
    private void lookUp(String service, String param, String value, final String address) {
        RequestParams params = new RequestParams();
        params.put(param, value);
        params.put("key", prefs.getString("key", ""));
        new AsyncHttpClient().get(this, GOOGLE + service, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Place details returns a single result object, while geocode returns a results
                // array whose first entry is taken. Either way, place is null when nothing came
                // back.
                JSONObject place = response.has("result") ? response.optJSONObject("result")
                        : response.optJSONArray("results") == null ? null : response.optJSONArray("results").optJSONObject(0);
                // Google's status must be exactly OK. Any other status, such as ZERO_RESULTS,
                // shows a toast and leaves the screen open.
                if (!response.optString("status").equals("OK") || place == null) {
                    Toast.makeText(FullScreenMapActivity.this, "Location not found", Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject location = place.optJSONObject("geometry").optJSONObject("location");
                // A non-empty address from the caller wins; otherwise Google's formatted_address
                // is used.
                String addressLine = address != null && !address.isEmpty() ? address : place.optString("formatted_address");
                // Saved to history before the result is set, so an address that is returned is
                // always in the list.
                remember(addressLine);
                Intent result = new Intent();
                result.putExtra("latitude", location.optDouble("lat"));
                result.putExtra("longitude", location.optDouble("lng"));
                result.putExtra("addressLine", addressLine);
                result.putExtra("placeId", place.optString("place_id"));
                setResult(RESULT_OK, result);
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(FullScreenMapActivity.this, "Error Retriveing Data", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void remember(String address) {
        List<String> addresses = new ArrayList<>(history());
        // Removing first moves a repeated address to the front instead of listing it twice: with
        // history [B, A], picking A gives [A, B].
        addresses.remove(address);
        addresses.add(0, address);
        // commit writes synchronously, so the history is stored before finish() closes the screen.
        prefs.edit().putString("history", android.text.TextUtils.join("\n", addresses)).commit();
    }
}
